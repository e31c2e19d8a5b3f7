/*
 * Screen for recording a clock punch together with an incidence cause chosen from a server list.
 * onCreate builds the API service, then initSentidoFromIntent preselects a direction from the
 * punch passed in the intent and loads that direction's causes. Only after that does it attach
 * checkedListener, so later toggle changes reload the list. On submit, ficharConIncidencia
 * validates the input, adds stored coordinates if geolocation is on, and hands off to
 * submitMarcaje. submitMarcaje broadcasts the saved punch, or null on failure, and closes the
 * screen. The callbacks share selectedCausa, causas, sentido and causasRequest.
 */
package com.valtevel.lupe.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BaseActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.valtevel.lupe.R
import com.valtevel.lupe.models.Punch
import com.valtevel.lupe.models.Process
import com.valtevel.lupe.utils.MarcajeUtil
import com.valtevel.lupe.utils.PunchType
import app.helpers.AppPreferences
import app.helpers.CoordinatesStore
import app.helpers.NetworkUtils
import app.helpers.SafeClickListener.Companion.setSafeOnClickListener
import app.helpers.VibrationHelper
import java.util.Locale
import app.network.ApiService
import app.network.RetrofitProvider
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class MarcajeConIncidenciaActivity : BaseActivity() {

    /**
     * Assigned in onCreate and dereferenced with !! by loadCausas and submitMarcaje, so neither
     * may run before onCreate sets it.
     */
    private var apiService: ApiService? = null
    /**
     * Last list received for the shown direction; the item click handler indexes into it by list
     * position.
     */
    private var causas: List<Process>? = null
    /**
     * Reset on every loadCausas so a cause from the other direction is never submitted; null is
     * passed on as a null cause id.
     */
    private var selectedCausa: Process? = null
    /**
     * Handle of the latest causes request, kept so the next loadCausas can drop it from
     * disposables.
     */
    private var causasRequest: Disposable? = null

    /**
     * Request codes matched in onRequestPermissionsResult.
     */
    private val locationRequestFine = 14
    private val locationRequestCoarse = 15

    /**
     * Direction of the punch received in the intent, or empty when none came; validateSentido
     * compares it with the checked button to decide whether a cause is mandatory.
     */
    private var sentido: String? = ""

    /**
     * Reacts only to the button that became checked; the unchecked event fired for the other
     * button is ignored, so one toggle triggers one load.
     */
    private val checkedListener =
        MaterialButtonToggleGroup.OnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) {
                when (checkedId) {
                    R.id.btn_incidencia_entrada ->
                        loadCausas(PunchType.ENTRADA.toString())
                    R.id.btn_incidencia_salida ->
                        loadCausas(PunchType.SALIDA.toString())
                }
            }
        }

    /**
     * Replaces the causes list with the one for the given direction and clears the current
     * selection.
     */
    private fun loadCausas(sentido: String) {
        selectedCausa = null

        // Without network the list is emptied so causes of the previous direction cannot still be
        // tapped.
        if (!NetworkUtils.checkNetworkAndToast(this)) {
            val emptyAdapter = ArrayAdapter<String>(applicationContext, R.layout.simple_list_item_single_choice, arrayOfNulls(0))
            findViewById<ListView>(R.id.listview_causas).adapter = emptyAdapter
            return
        }

        // Each callback below calls hideLoading, so the spinner ends on success and on error.
        showLoading()
        // A list still loading for the other direction is dropped, so it cannot replace this one.
        causasRequest?.let { disposables.remove(it) }

        disposables.add(
            apiService!!.getCausesByDirection(sentido.lowercase(Locale.getDefault()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Process>>() {
                    override fun onError(e: Throwable) {
                        // On failure the list is emptied and causas keeps its previous value, but
                        // no row exists to click.
                        val emptyAdapter = ArrayAdapter<String>(applicationContext, R.layout.simple_list_item_single_choice, arrayOfNulls(0))
                        findViewById<ListView>(R.id.listview_causas).adapter = emptyAdapter
                        Toast.makeText(applicationContext, getString(R.string.error_get_causas), Toast.LENGTH_SHORT).show()
                        hideLoading()
                    }

                    override fun onSuccess(result: List<Process>) {
                        // Stored before the adapter is built; the click handler reads causas at
                        // click time, so a row's position maps to this same list.
                        causas = result
                        val names = buildCausaNames(causas!!)
                        val adapter = ArrayAdapter<String>(applicationContext, R.layout.simple_list_item_single_choice, names)
                        findViewById<ListView>(R.id.listview_causas).adapter = adapter
                        findViewById<ListView>(R.id.listview_causas).onItemClickListener = object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                                // Valid because buildCausaNames keeps the order and size of
                                // causas, so row 2 is causas[2].
                                selectedCausa = causas!![position]
                            }
                        }
                        hideLoading()
                    }
                }).also { causasRequest = it }
        )
    }

    /**
     * Sends the punch under a local action string; a null extra tells receivers the punch was not
     * saved.
     */
    private fun sendMarcajeBroadcast(marcaje: Punch?) {
        val manager = LocalBroadcastManager.getInstance(this)
        val intent = Intent("BROADCAST_SEND_MARCAJE")
        intent.putExtra(Punch.ARG_MARCAJE, marcaje)
        manager.sendBroadcast(intent)
    }

    private fun initSentidoFromIntent() {
        val hasMarcajeExtra = intent?.hasExtra(Punch.ARG_MARCAJE)!!
        // True only when the extra is present and deserializes to a non-null value.
        val hasMarcaje = hasMarcajeExtra && intent?.getSerializableExtra(Punch.ARG_MARCAJE) != null

        // Runs the decision through io and back to the main thread, so restoreSentido runs after
        // onCreate has returned and can touch views.
        Single.just(hasMarcaje)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : DisposableSingleObserver<Boolean>() {
                // Preselects the direction opposite to the punch passed in the intent
                fun restoreSentido(hasMarcaje: Boolean) {
                    if (hasMarcaje) {
                        val marcaje = intent?.getSerializableExtra(Punch.ARG_MARCAJE) as Punch
                        sentido = marcaje.sentido
                        // Preselects the opposite direction: ENTRADA leads to SALIDA, and SALIDA
                        // or AUTOMATICO lead to ENTRADA. Any other direction preselects nothing.
                        when (PunchType.fromName(marcaje.sentido)) {
                            PunchType.ENTRADA -> {
                                findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido)
                                    .check(findViewById<MaterialButton>(R.id.btn_incidencia_salida).id)
                                loadCausas(PunchType.SALIDA.toString())
                            }
                            PunchType.SALIDA, PunchType.AUTOMATICO -> {
                                findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido)
                                    .check(findViewById<MaterialButton>(R.id.btn_incidencia_entrada).id)
                                loadCausas(PunchType.ENTRADA.toString())
                            }
                            else -> {}
                        }
                    } else {
                        // With no punch passed, ENTRADA is checked by default and its causes are
                        // loaded.
                        findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido)
                            .check(findViewById<MaterialButton>(R.id.btn_incidencia_entrada).id)
                        loadCausas(PunchType.ENTRADA.toString())
                    }
                    // Added only after the programmatic check above; adding it first would make
                    // that check fire checkedListener and load the causes a second time.
                    findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido)
                        .addOnButtonCheckedListener(checkedListener)
                }

                override fun onSuccess(result: Boolean) {
                    restoreSentido(result)
                }

                // Fallback checks ENTRADA and attaches the listener, but loads no causes until the
                // user toggles.
                override fun onError(e: Throwable) {
                    findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido)
                        .check(findViewById<MaterialButton>(R.id.btn_incidencia_entrada).id)
                    findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido)
                        .addOnButtonCheckedListener(checkedListener)
                }
            })
    }

    /**
     * Saves the punch with the selected cause id, which may be null when validation let it pass
     * without a cause. Every outcome re-enables the button, broadcasts and finishes.
     */
    private fun submitMarcaje(sentido: PunchType, latitud: String?, longitud: String?) {
        disposables.add(
            MarcajeUtil.saveMarcaje(apiService!!, sentido, selectedCausa?.id, latitud, longitud)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Response<Punch>>() {
                    override fun onError(e: Throwable) {
                        findViewById<Button>(R.id.button_fichar_incidencia).isEnabled = true
                        sendMarcajeBroadcast(null)
                        // A duplicate punch gets its own message; any other error gets the generic
                        // one.
                        if (e is MarcajeUtil.MarcajeDuplicadoException) {
                            Toast.makeText(applicationContext, getString(R.string.error_marcaje_duplicado), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(applicationContext, getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show()
                        }
                        hideLoading()
                        finish()
                    }

                    override fun onSuccess(response: Response<Punch>) {
                        findViewById<Button>(R.id.button_fichar_incidencia).isEnabled = true
                        hideLoading()
                        // Only a successful HTTP status counts as saved; the body is then expected
                        // to be non-null.
                        if (response.isSuccessful) {
                            VibrationHelper.vibrate()
                            sendMarcajeBroadcast(response.body()!!)
                            finish()
                        } else {
                            sendMarcajeBroadcast(null)
                            Toast.makeText(applicationContext, getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show()
                            hideLoading()
                            finish()
                        }
                    }
                })
        )
    }

    /**
     * Maps each cause to its nombre by index, e.g. three causes give a three-element array with
     * names at 0..2; entries may be null.
     */
    private fun buildCausaNames(causas: List<Process>): Array<String?> {
        val names = arrayOfNulls<String>(causas.size)
        for (i in causas.indices) {
            names[i] = causas[i].nombre
        }
        return names
    }

    /**
     * Returns false with a toast when no direction is checked. A chosen cause always passes.
     * Without a cause it fails only when the checked button is opposite the intent's direction.
     * For example, an intent direction of "entrada " uppercases and trims to "ENTRADA", and with
     * SALIDA checked the check fails. An empty sentido, AUTOMATICO or a matching direction passes
     * without a cause.
     */
    private fun validateSentido(): Boolean {
        val checkedId = findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido).checkedButtonId
        return when {
            checkedId == View.NO_ID -> {
                Toast.makeText(this, getString(R.string.sentido_empty), Toast.LENGTH_SHORT).show()
                false
            }
            selectedCausa != null -> true
            sentido?.uppercase(Locale.getDefault())?.trim() == PunchType.ENTRADA.name && findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido).checkedButtonId == R.id.btn_incidencia_salida -> {
                Toast.makeText(this, getString(R.string.incidencia_empty), Toast.LENGTH_SHORT).show()
                false
            }
            sentido?.uppercase(Locale.getDefault())?.trim() == PunchType.SALIDA.name && findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido).checkedButtonId == R.id.btn_incidencia_entrada -> {
                Toast.makeText(this, getString(R.string.incidencia_empty), Toast.LENGTH_SHORT).show()
                false
            }
            else -> true
        }
    }

    /**
     * Validation runs before the network check, so a missing direction or cause is reported even
     * offline.
     */
    fun ficharConIncidencia() {
        if (validateSentido() && NetworkUtils.checkNetworkAndToast(this)) {
            val buttonMarcar = findViewById<Button>(R.id.button_fichar_incidencia)
            // Disabled to block a second submit; every exit path below re-enables it.
            buttonMarcar.isEnabled = false

            val checkedId = findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido).checkedButtonId
            // Any checked id other than the ENTRADA button is treated as SALIDA.
            val sentido = if (checkedId == R.id.btn_incidencia_entrada) PunchType.ENTRADA else PunchType.SALIDA

            if (AppPreferences.isMarcajeWithGeolocation()) {
                // With geolocation required and no stored fix, nothing is sent and the button is
                // re-enabled.
                if (!CoordinatesStore.hasLocation()) {
                    Toast.makeText(applicationContext, getString(R.string.error_get_location), Toast.LENGTH_SHORT).show()
                    buttonMarcar.isEnabled = true
                    return
                }

                showLoading()
                submitMarcaje(
                    sentido,
                    CoordinatesStore.getLatitude().toString(),
                    CoordinatesStore.getLongitude().toString()
                )
            } else {
                showLoading()
                submitMarcaje(sentido, null, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marcaje_con_incidencia)
        setupToolbar()
        setToolbarTitle(getString(R.string.incidence))

        // Created before initSentidoFromIntent, whose deferred callback calls loadCausas and
        // dereferences this service.
        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        initSentidoFromIntent()

        findViewById<Button>(R.id.button_fichar_incidencia).setSafeOnClickListener {
            ficharConIncidencia()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener so a late toggle event cannot start a load after destruction.
        findViewById<MaterialButtonToggleGroup>(R.id.toggleButton_incidencia_sentido)
            .removeOnButtonCheckedListener(checkedListener)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked; on grant the whole submit flow, including
        // validation, runs again.
        if (requestCode == locationRequestFine || requestCode == locationRequestCoarse) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ficharConIncidencia()
            } else {
                Toast.makeText(this, R.string.permission_location_error, Toast.LENGTH_SHORT).show()
                findViewById<Button>(R.id.button_fichar_incidencia).isEnabled = true
            }
        }
    }
}
