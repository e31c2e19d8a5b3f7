/*
 * Loads the stored person's vacation balance once, when the screen is created, and shows it as a
 * plain text list. The request runs on the io scheduler and its result is delivered on the main
 * thread. Success goes to showBalance; failure goes to showError, which only shows a toast.
 * showBalance always lists the four current-year figures and adds four previous-year figures when
 * the carry-over preference is on.
 */
package com.valtevel.lupe.ui.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import base.BaseActivity
import app.helpers.AppPreferences
import app.network.ApiService
import app.network.RetrofitProvider
import com.valtevel.lupe.R
import com.valtevel.lupe.models.VacationBalance
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_saldo_vacaciones.*
import java.util.LinkedList

/**
 * Pantalla para mostrar los saldos de vacaciones.
 */
class SaldoVacacionesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saldo_vacaciones)
        setupToolbar()
        setToolbarTitle(getString(R.string.title_saldo_vacaciones))

        val api = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        // The subscription is kept in the inherited disposables container. There is no retry, so
        // after a failure no adapter is set and the list stays blank.
        disposables.add(
            api.getPersonVacationAgenda(AppPreferences.getPersonalId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<VacationBalance>() {
                    override fun onError(e: Throwable) {
                        showError(e)
                    }

                    override fun onSuccess(saldosVacaciones: VacationBalance) {
                        showBalance(saldosVacaciones)
                    }
                })
        )
    }

    private fun showError(e: Throwable) {
        Toast.makeText(this, R.string.error_saldos_vacaciones, Toast.LENGTH_SHORT).show()
    }

    private fun showBalance(saldosVacaciones: VacationBalance) {
        // Each entry joins the localized label and the raw field value with a colon, and insertion
        // order is display order.
        val list: LinkedList<String> = LinkedList()
        list.add("${getString(R.string.item_dias_vacaciones)}: ${saldosVacaciones.diasVacaciones}")
        list.add("${getString(R.string.item_dias_asignados)}: ${saldosVacaciones.diasAsignados}")
        list.add("${getString(R.string.item_dias_disfrutados)}: ${saldosVacaciones.diasDisfrutados}")
        list.add("${getString(R.string.item_dias_pendientes)}: ${saldosVacaciones.diasPendientes}")

        // With carry-over on, the list has 8 rows; otherwise it has 4.
        if (AppPreferences.isVacationCarryOver()) {
            list.apply {
                add("${getString(R.string.item_dias_vacaciones_anyo_anterior)}: ${saldosVacaciones.diasVacacionesAnyoAnterior}")
                add("${getString(R.string.item_dias_asignados_anyo_anterior)}: ${saldosVacaciones.diasAsignadosAnyoAnterior}")
                add("${getString(R.string.item_dias_disfrutados_anyo_anterior)}: ${saldosVacaciones.diasDisfrutadosAnyoAnterior}")
                add("${getString(R.string.item_dias_pendientes_anyo_anterior)}: ${saldosVacaciones.diasPendientesAnyoAnterior}")
            }
        }

        // A new adapter replaces any earlier content, and simple_list_item_1 shows each string as
        // a single text row.
        lista_saldos_vacaciones.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
    }
}
