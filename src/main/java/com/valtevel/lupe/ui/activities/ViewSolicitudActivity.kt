/*
 * Shows one request (Solicitud) read-only and lets the user cancel it through the API. onCreate
 * deserializes the request from a JSON intent extra and builds the ApiService. It then fills and
 * locks every field, and picks which field groups show from the request's system type id. It also
 * wires the delete button to a confirmation dialog. Confirming calls cancelSolicitud, which
 * returns RESULT_OK and closes on a 2xx response. The solicitud and service fields are set only in
 * onCreate and read later by updateFabVisibility and cancelSolicitud, so those must run after
 * onCreate has assigned them.
 */
package com.valtevel.lupe.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import base.BaseActivity
import retrofit2.Call
import retrofit2.Callback
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.valtevel.lupe.R
import com.valtevel.lupe.models.Solicitud
import com.valtevel.lupe.utils.ApproverScope
import com.valtevel.lupe.utils.RecordType
import com.valtevel.lupe.utils.RequestStatus
import app.helpers.DateUtils
import app.network.ApiService
import app.network.RetrofitProvider
import retrofit2.Response

class ViewSolicitudActivity : BaseActivity() {

    /**
     * Parsed request, null until onCreate runs. It stays null when the extra is absent, because
     * Gson returns null for a null JSON string. Every later read goes through safe calls, so a
     * null here yields empty fields rather than a crash.
     */
    private var solicitud: Solicitud? = null

    /**
     * API client built in onCreate. Because cancelSolicitud calls it through a safe call, a null
     * service means tapping cancel silently sends nothing.
     */
    private var service: ApiService? = null

    /**
     * Everything happens here in one pass: parse, validate, fill, lock, choose visibility by type,
     * and attach the cancel action. A request without an id never reaches the UI code and closes
     * the screen instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_solicitud)
        setupToolbar()
        // Built before the cancel listener is attached further down, so the button can never fire
        // while service is still unset.
        service = RetrofitProvider.getRetrofit().create(ApiService::class.java)
        // Reads the JSON stored under EXTRA_SOLICITUD, which callers obtain through the public key
        // property. A string that is not valid JSON for Solicitud makes Gson throw here, before
        // any view is touched.
        solicitud = Gson().fromJson(intent.getStringExtra(EXTRA_SOLICITUD), Solicitud::class.java)
        intent.getIntExtra(EXTRA_POSITION, -1)

        setToolbarTitle(getString(R.string.info_solicitud))

        // The id check is the only validity gate. An object that parses but has no id takes the
        // finish branch, exactly like a missing extra.
        if (solicitud?.id != null) {
            // The button's visibility is settled first, from scope and status alone. Nothing in
            // the field filling below changes it.
            updateFabVisibility()

            // Enum values are shown by their constant name. A null status passes null to setText,
            // which a TextView displays as empty.
            findViewById<TextInputEditText>(R.id.tiet_estado_solicitud).setText(solicitud?.estadoSolicitud?.name)
            // Each value is locked twice, on the edit text and on its wrapping TextInputLayout, so
            // both the input and its label render disabled.
            findViewById<TextInputEditText>(R.id.tiet_estado_solicitud).isEnabled = false
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_estado_solicitud).isEnabled = false
            findViewById<TextInputEditText>(R.id.atv_tipo_solicitud).setText(solicitud?.solicitudTipoNombre)
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_tipo_solicitud).isEnabled = false
            findViewById<TextInputEditText>(R.id.atv_tipo_solicitud).isEnabled = false
            // The pattern gives day/month/four-digit year and 24-hour time. The other date fields
            // below use the date-only pattern.
            findViewById<TextInputEditText>(R.id.iet_solicitud_fecha_hora).setText(DateUtils.formatIsoDate(solicitud?.fechaHoraCreacion, "dd/MM/yyyy HH:mm"))
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_fecha_hora).isEnabled = false
            findViewById<TextInputEditText>(R.id.iet_solicitud_fecha_hora).isEnabled = false
            findViewById<TextInputEditText>(R.id.iet_solicitud_asunto).setText(solicitud?.asunto)
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_asunto).isEnabled = false
            findViewById<TextInputEditText>(R.id.iet_solicitud_asunto).isEnabled = false
            findViewById<TextInputEditText>(R.id.iet_solicitud_observaciones_aprobador).setText(solicitud?.observacionesAprobador)
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_observaciones_aprobador).isEnabled = false
            findViewById<TextInputEditText>(R.id.iet_solicitud_observaciones_aprobador).isEnabled = false
            findViewById<TextInputEditText>(R.id.iet_solicitud_cuerpo).setText(solicitud?.cuerpo)
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_cuerpo).isEnabled = false
            findViewById<TextInputEditText>(R.id.iet_solicitud_cuerpo).isEnabled = false

            // The schedule field is filled and locked for every type, but whether it appears is
            // decided later by the type branches.
            findViewById<TextInputEditText>(R.id.atv_horario_solicitud).setText(solicitud?.horarioSolicitadoTitulo)
            findViewById<TextInputEditText>(R.id.atv_horario_solicitud).isEnabled = false
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_horario_solicitud).isEnabled = false
            findViewById<TextInputEditText>(R.id.atv_tipo_correccion_solicitud).setText(solicitud?.tipoCorreccion?.name)
            findViewById<TextInputEditText>(R.id.atv_tipo_correccion_solicitud).isEnabled = false

            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_tipo_correccion_solicitud).isEnabled = false
            findViewById<TextInputEditText>(R.id.atv_causa_solicitud).setText(solicitud?.causaSolicitadaNombre)
            findViewById<TextInputEditText>(R.id.atv_causa_solicitud).isEnabled = false

            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_causa_solicitud).isEnabled = false
            findViewById<TextInputEditText>(R.id.atv_contador_solicitud).setText(solicitud?.contadorSolicitadoNombre)
            findViewById<TextInputEditText>(R.id.atv_contador_solicitud).isEnabled = false

            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_solicitud).isEnabled = false
            findViewById<TextInputEditText>(R.id.atv_contador_operacion).setText(solicitud?.operacion?.name)
            findViewById<TextInputEditText>(R.id.atv_contador_operacion).isEnabled = false
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_operacion).isEnabled = false
            // The quantity arrives already formatted as text on the model, so no number formatting
            // happens in this screen.
            findViewById<TextInputEditText>(R.id.atv_cantidad).setText(solicitud?.cantidadFormatted)
            findViewById<TextInputEditText>(R.id.atv_cantidad).isEnabled = false
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_cantidad).isEnabled = false
            // The day type is shown by its enum constant name, like the other enum fields. Its
            // visibility is also chosen per type below.
            findViewById<TextInputEditText>(R.id.iet_solicitud_tipo_dia).setText(solicitud?.tipoDia?.name)
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_tipo_dia).isEnabled = false
            findViewById<TextInputEditText>(R.id.iet_solicitud_tipo_dia).isEnabled = false

            // The date and time pair is locked here but left empty. Only the type branches below
            // give it a value and a hint, because its meaning changes by type.
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_fecha_solicitud).isEnabled = false
            findViewById<TextInputEditText>(R.id.atv_fecha_solicitud).isEnabled = false
            findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).isEnabled = false
            findViewById<TextInputEditText>(R.id.atv_hora_solicitud).isEnabled = false

            // Show only the fields that apply to this request type
            val tipoSolicitudRecord = solicitud?.solicitudTipoSolicitudTipoSistemaId!!
            // Each branch sets visibility on the same group of layouts. An id that matches no
            // branch leaves the layout defaults and leaves the date and time fields empty.
            if (tipoSolicitudRecord == RecordType.Causas.id) {
                // Cause requests show cause and day type and hide the schedule, correction and
                // counter groups. The time layout is reused as an end-date field.
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_causa_solicitud).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_horario_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_tipo_correccion_solicitud).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.atv_horario_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_tipo_dia).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).visibility = View.VISIBLE

                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_operacion).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_cantidad).visibility = View.GONE

                // For range types, the fecha/hora pair is relabelled as start and end, so both
                // inputs hold dates.
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_fecha_solicitud).hint = getString(R.string.fecha_inicio)
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).hint = getString(R.string.fecha_fin)

                // Both values go through the date-only pattern. fechaFin is written into the field
                // whose id says hora, to match the end-date hint set just above.
                findViewById<TextInputEditText>(R.id.atv_fecha_solicitud).setText(DateUtils.formatIsoDate(solicitud?.fecha, "dd/MM/yyyy"))
                findViewById<TextInputEditText>(R.id.atv_hora_solicitud).setText(DateUtils.formatIsoDate(solicitud?.fechaFin, "dd/MM/yyyy"))
            } else if (tipoSolicitudRecord == RecordType.Horarios.id) {
                // Schedule requests differ from cause requests only in showing the requested
                // schedule instead of the cause.
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_causa_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_horario_solicitud).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_tipo_correccion_solicitud).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.atv_horario_solicitud).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_tipo_dia).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).visibility = View.VISIBLE

                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_operacion).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_cantidad).visibility = View.GONE

                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_fecha_solicitud).hint = getString(R.string.fecha_inicio)
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).hint = getString(R.string.fecha_fin)

                findViewById<TextInputEditText>(R.id.atv_fecha_solicitud).setText(DateUtils.formatIsoDate(solicitud?.fecha, "dd/MM/yyyy"))
                findViewById<TextInputEditText>(R.id.atv_hora_solicitud).setText(DateUtils.formatIsoDate(solicitud?.fechaFin, "dd/MM/yyyy"))
            } else if (tipoSolicitudRecord == RecordType.Vacaciones.id || tipoSolicitudRecord == RecordType.VacacionesAnoAnterior.id) {
                // Both vacation ids, current year and previous year, share one layout, identical
                // to the schedule branch: schedule, day type and a start/end date range.
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_causa_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_horario_solicitud).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_tipo_correccion_solicitud).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.atv_horario_solicitud).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_tipo_dia).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).visibility = View.VISIBLE

                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_operacion).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_cantidad).visibility = View.GONE

                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_fecha_solicitud).hint = getString(R.string.fecha_inicio)
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).hint = getString(R.string.fecha_fin)

                findViewById<TextInputEditText>(R.id.atv_fecha_solicitud).setText(DateUtils.formatIsoDate(solicitud?.fecha, "dd/MM/yyyy"))
                findViewById<TextInputEditText>(R.id.atv_hora_solicitud).setText(DateUtils.formatIsoDate(solicitud?.fechaFin, "dd/MM/yyyy"))
            } else if (tipoSolicitudRecord == RecordType.Marcajes.id) {
                // Punch-record requests show the correction type, hide the day type, and keep the
                // pair as a real date plus a time.
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_causa_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_horario_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_tipo_correccion_solicitud).visibility = View.VISIBLE
                findViewById<TextInputEditText>(R.id.atv_horario_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_tipo_dia).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).visibility = View.VISIBLE

                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_operacion).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_cantidad).visibility = View.GONE

                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_fecha_solicitud).hint = getString(R.string.fecha)
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).hint = getString(R.string.hora)

                findViewById<TextInputEditText>(R.id.atv_fecha_solicitud).setText(DateUtils.formatIsoDate(solicitud?.fecha, "dd/MM/yyyy"))
                // hora is shown as stored, without DateUtils. Whatever text the model holds
                // appears unchanged.
                findViewById<TextInputEditText>(R.id.atv_hora_solicitud).setText(solicitud?.hora)
            } else if (tipoSolicitudRecord == RecordType.IncrementoContador.id) {
                // Counter-increment requests hide every other group, including the time field, and
                // show counter, operation and quantity. The date field's visibility is not set
                // here, so it keeps its layout default.
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_causa_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_horario_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_tipo_correccion_solicitud).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.atv_horario_solicitud).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_solicitud_tipo_dia).visibility = View.GONE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).visibility = View.GONE

                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_solicitud).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_contador_operacion).visibility = View.VISIBLE
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_cantidad).visibility = View.VISIBLE

                // The labels are set as in the punch-record branch, so the date field reads as a
                // plain date. The time layout gets a hint too, though it is hidden in this branch.
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_fecha_solicitud).hint = getString(R.string.fecha)
                findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_hora_solicitud).hint = getString(R.string.hora)

                // Only the date carries meaning for this type. The time text is still written into
                // the hidden field.
                findViewById<TextInputEditText>(R.id.atv_fecha_solicitud).setText(DateUtils.formatIsoDate(solicitud?.fecha, "dd/MM/yyyy"))
                findViewById<TextInputEditText>(R.id.atv_hora_solicitud).setText(solicitud?.hora)
            }

            // The listener is attached whatever updateFabVisibility decided. A hidden button
            // cannot be tapped, so the listener only matters for the states where the button
            // shows.
            val cancelButton = findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fab_delete_solicitud)
            cancelButton.setOnClickListener {
               showCancelConfirmation()
            }
        } else {
            // Closing without setResult leaves the caller with the default canceled result, so it
            // can tell this apart from a completed cancellation.
            finish()
        }
    }


    /**
     * Sends the cancel request asynchronously with the current id. On Android, Retrofit delivers
     * the callbacks on the main thread, so the toasts and finish run safely on the UI thread. The
     * id is non-null here, because the only caller path comes from the button set up inside the id
     * check.
     */
    private fun cancelSolicitud() {
        service?.cancelRequest(solicitud?.id)?.enqueue(object : Callback<Void> {
            // Called when no HTTP response was obtained, such as a network or I/O error. The user
            // sees the same message as for a rejected request, and the screen stays open so they
            // can retry.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Toast.makeText(this@ViewSolicitudActivity, getString(R.string.error_cancel_solicitud), Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // isSuccessful covers HTTP status codes 200 to 299 only. Any other code, such as
                // 400 or 500, falls to the error toast and leaves the activity open.
                if (response.isSuccessful) {
                    // The intent carries no extras. RESULT_OK alone tells the caller that the
                    // request was cancelled and its data may need reloading.
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    Toast.makeText(this@ViewSolicitudActivity, getString(R.string.error_cancel_solicitud), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }

    /**
     * Decides whether the cancel button appears. Requests whose process scope is SIN_PROCESO never
     * show it. Otherwise it shows only for PENDIENTE_APROBACION and APROBADA, and any other
     * status, including null, hides it.
     */
    private fun updateFabVisibility() {
        if (solicitud?.tipoDeProceso == ApproverScope.SIN_PROCESO) {
            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fab_delete_solicitud).visibility = View.GONE
        } else {
            if (solicitud?.estadoSolicitud == RequestStatus.PENDIENTE_APROBACION) {
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fab_delete_solicitud).visibility = View.VISIBLE
            } else if (solicitud?.estadoSolicitud == RequestStatus.APROBADA) {
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fab_delete_solicitud).visibility = View.VISIBLE
            } else {
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fab_delete_solicitud).visibility = View.GONE
            }
        }
    }

    /**
     * Puts a yes/cancel dialog between the tap and the network call. Only the positive button
     * leads to cancelSolicitud, so dismissing or choosing cancel sends nothing.
     */
    private fun showCancelConfirmation() {
        // The dialog is themed with the app's CustomAlertDialogStyle rather than the activity's
        // default dialog theme.
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        builder.setMessage(this.getString(R.string.confirmation_cancel_solicitud))
        builder.setPositiveButton(
            R.string.yes
        ) { _, _ ->
            this.cancelSolicitud()
        }
        // The negative button gets NoOpClickListener, using the platform's cancel label. The
        // confirming yes button is the only one that triggers the API call.
        builder.setNegativeButton(
            android.R.string.cancel,
            NoOpClickListener
        )
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Holds the intent extra names. They are private, so callers reach the request name through
     * key, and the position name is not exposed at all.
     */
    companion object {
        private val EXTRA_SOLICITUD = "solicitud"
        private val EXTRA_POSITION = "position"

        /**
         * Exposes EXTRA_SOLICITUD so a launching screen stores the JSON under the same name that
         * onCreate reads back. A mismatch there would send every launch into the finish branch.
         */
        val key: String
            get() = EXTRA_SOLICITUD
    }
}
