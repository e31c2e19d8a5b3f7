package kotlinx.android.synthetic.main.activity_saldo_vacaciones

import android.app.Activity
import android.widget.ListView
import androidx.core.app.ActivityCompat
import com.valtevel.lupe.R

// Views of layout activity_saldo_vacaciones read by SaldoVacacionesActivity, looked up on each
// access.

val Activity.lista_saldos_vacaciones: ListView
    get() = ActivityCompat.requireViewById<ListView>(this, R.id.lista_saldos_vacaciones)
