/*
 * Collects and sends a new request (Solicitud) from one form whose visible page depends on the
 * chosen request type. On start, seven server lists (request types, two cause lists, three
 * schedule lists and counters) are fetched in parallel and stored in fields. The type, cause,
 * correction cause and operation/correction/day-type drop-downs get their adapters at once, while
 * the schedule and counter drop-downs are rebuilt whenever a type is picked. Each drop-down
 * selection is kept as an index into its backing list (-1 = none), and picked dates and times go
 * into nullable Calendar and Int fields. On save, validateForm checks the fields of the current
 * type before sendSolicitud builds the request with buildSolicitud and posts it, so both of them
 * can assume the indexes and dates it checked are set.
 */
package com.valtevel.lupe.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Toast
import android.widget.ViewFlipper

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.google.gson.Gson
import com.valtevel.lupe.R
import com.valtevel.lupe.ViewIds
import com.valtevel.lupe.models.CalendarEvent
import com.valtevel.lupe.models.Counter
import com.valtevel.lupe.models.Operation
import com.valtevel.lupe.models.PeriodUnit
import com.valtevel.lupe.models.Process
import com.valtevel.lupe.models.Solicitud
import com.valtevel.lupe.models.SolicitudTipo
import com.valtevel.lupe.utils.ApproverScope
import com.valtevel.lupe.utils.DayCountType
import com.valtevel.lupe.utils.DurationType
import com.valtevel.lupe.utils.MarkType
import com.valtevel.lupe.utils.RecordType
import com.valtevel.lupe.utils.RequestStatus
import com.valtevel.lupe.utils.RoleType

import io.reactivex.observers.DisposableSingleObserver
import base.BaseActivity
import retrofit2.Call
import retrofit2.Callback
import app.helpers.AppPreferences
import app.helpers.DateUtils
import app.helpers.ErrorMessages
import app.helpers.NetworkUtils
import app.network.ApiService
import app.network.RetrofitProvider
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.LinkedList

class CreateOrEditSolicitudActivity : BaseActivity() {

    /**
     * Created in onCreate before loadInitialData runs, because every load in loadInitialData
     * dereferences it with !!; sendSolicitud skips the request if it is still null.
     */
    private var apiService: ApiService? = null

    //SOLICITUD QUE VIENE POR PARAMETRO PARA EDITAR
    private var solicitud: Solicitud? = null

    /**
     * Index space of tipoPosition: setupSolicitudTiposAdapter adds the names in this list's order,
     * so a drop-down position maps straight to an element here. Holds the server list minus any
     * previous-year vacation type when carry-over is off.
     */
    private var solicitudTipos : List<SolicitudTipo> = arrayListOf()
    /**
     * Full-day causes backing atv_causa; causaPosition indexes this list in buildSolicitud.
     */
    private var causas : List<Process> = arrayListOf()
    /**
     * Hourly causes backing atv_causa_correccion for punch corrections; picking one is optional.
     */
    private var causasCorreccion : List<Process> = arrayListOf()
    /**
     * Fixed, variable and shift schedule lists. Only one of them feeds atv_horario at a time:
     * Horarios uses horariosFijos, Vacaciones uses horariosVariables and VacacionesAnoAnterior
     * uses horariosTurno. horarioPosition indexes whichever list was last put in the adapter.
     */
    private var horariosFijos : List<CalendarEvent> = arrayListOf()
    private var horariosVariables : List<CalendarEvent> = arrayListOf()
    private var horariosTurno : List<CalendarEvent> = arrayListOf()
    /**
     * Counters from the server. The periodo of the chosen counter decides whether the amount is
     * typed as days or picked as hours and minutes.
     */
    private var contadores : List<Counter> = arrayListOf()

    /**
     * Every position starts at -1, meaning nothing picked. validateForm compares against -1 before
     * buildSolicitud uses the value as a list or enum index.
     */
    private var tipoPosition: Int = -1
    private var causaPosition: Int = -1
    /**
     * Index into DayCountType.values(), matching the order in which setupTipoDiaAdapters lists the
     * enum names.
     */
    private var tipoDiaPosition: Int = -1
    private var horarioPosition: Int = -1
    /**
     * Same index space as tipoDiaPosition, but it belongs to the schedule page's day-type field.
     */
    private var horarioDiaPosition: Int = -1
    /**
     * Index into MarkType.values(), in the order setupCorreccionTipoAdapter lists the names.
     */
    private var correccionPosition: Int = -1
    private var causaCorreccionPosition: Int = -1
    private var contadorPosition: Int = -1

    /**
     * Set only by the date picker's positive button and null until then. validateForm requires the
     * ones of the current type, so buildSolicitud can force-unwrap them.
     */
    private var causaStart:Calendar? = null
    private var causaEnd:Calendar? = null
    /**
     * Shared by all three schedule-based types (Horarios, Vacaciones, VacacionesAnoAnterior), so a
     * date picked under one type stays set after switching to another.
     */
    private var horarioStart:Calendar? = null
    private var horarioEnd:Calendar? = null
    /**
     * Single date of the punch correction; the picker only offers dates up to today for it.
     */
    private var marcajeDate:Calendar? = null
    /**
     * Single date of the counter change.
     */
    private var contadorDate:Calendar? = null

    /**
     * Time of the punch, from showStartTimePicker. Hour and minute are always assigned together.
     */
    private var startHour:Int? = null
    private var startMinute:Int? = null
    /**
     * Hour-based counter amount, from showEndTimePicker. buildSolicitud turns it into decimal
     * hours, e.g. 1 h 30 min becomes 1.5.
     */
    private var endHour:Int? = null
    private var endMinute:Int? = null

    /**
     * Intent extra keys: SOLICITUD_EXTRA carries a Solicitud as a JSON string, and POSITION_EXTRA
     * an Int.
     */
    companion object {
        val SOLICITUD_EXTRA = "solicitud"
        val POSITION_EXTRA = "position"
    }


    /**
     * Wires the form. Only the type listener changes what is shown; the other drop-down listeners
     * just record the picked index.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_or_edit_solicitud)
        setupToolbar()

        // Must come before loadInitialData, which uses apiService with !!.
        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        val gson = Gson()
        // Gson returns null for a null JSON string, so a missing extra leaves solicitud null and
        // the screen opens as a new request.
        solicitud = gson.fromJson(intent.getStringExtra(SOLICITUD_EXTRA), Solicitud::class.java)
        intent.getIntExtra(POSITION_EXTRA, -1)

        // The parsed request only picks the toolbar title here; its fields are not copied into the
        // form.
        val title = if (solicitud != null) R.string.edit_solicitud else R.string.new_solicitud
        setToolbarTitle(getString(title))

        // The loads complete asynchronously, so the type, cause and correction-cause adapters
        // appear later. The enum-based adapters below are set at once.
        loadInitialData()
        setupTipoDiaAdapters()
        setupCorreccionTipoAdapter()

        findViewById<AutoCompleteTextView>(ViewIds.atv_causa).setOnItemClickListener { _, _, position, _ ->
            causaPosition = position
        }
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setOnItemClickListener { _, _, position, _ ->
            horarioPosition = position
        }
        findViewById<AutoCompleteTextView>(ViewIds.atv_causa_correccion).setOnItemClickListener { _, _, position, _ ->
            causaCorreccionPosition = position
        }
        findViewById<AutoCompleteTextView>(ViewIds.atv_tipo_correccion).setOnItemClickListener { _, _, position, _ ->
            correccionPosition = position
        }
        findViewById<AutoCompleteTextView>(ViewIds.atv_tipo_dia_causa).setOnItemClickListener { _, _, position, _ ->
            tipoDiaPosition = position
        }
        findViewById<AutoCompleteTextView>(ViewIds.atv_tipo_dia_horario).setOnItemClickListener { _, _, position, _ ->
            horarioDiaPosition = position
        }
        findViewById<AutoCompleteTextView>(ViewIds.atv_tipo_solicitud).setOnItemClickListener { _, _, position, _ ->

            tipoPosition = position
            // The system id decides which form page is shown and which schedule list feeds the
            // horario field. A type without one gets the empty page.
            val id = solicitudTipos[position].solicitudTipoSistemaId
            // Each case shows the save button and body field and flips to that type's page; a type
            // with an unknown or null id hides both, so nothing can be sent for it. Schedule and
            // counter cases reset their index to -1 because the adapter is replaced, and an old
            // index would point into a different list.
            when {
                id == RecordType.Causas.id -> {
                    findViewById<Button>(ViewIds.button_save_solicitud).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(ViewIds.til_solicitud_cuerpo).visibility = View.VISIBLE
                    findViewById<ViewFlipper>(ViewIds.view_flipper_create_edit_solicitud).displayedChild = causaPage
                }
                id == RecordType.Horarios.id -> {
                    // Switching between the three schedule types swaps the list behind
                    // atv_horario, so the earlier pick must be chosen again.
                    horarioPosition = -1
                    findViewById<Button>(ViewIds.button_save_solicitud).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(ViewIds.til_solicitud_cuerpo).visibility = View.VISIBLE
                    findViewById<ViewFlipper>(ViewIds.view_flipper_create_edit_solicitud).displayedChild = horarioPage
                    // Clears the field text and rebuilds the adapter from horariosFijos, which
                    // must already have loaded to offer any entries.
                    setupHorariosFijosAdapter()
                }
                id== RecordType.Vacaciones.id -> {
                    horarioPosition = -1
                    findViewById<Button>(ViewIds.button_save_solicitud).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(ViewIds.til_solicitud_cuerpo).visibility = View.VISIBLE
                    findViewById<ViewFlipper>(ViewIds.view_flipper_create_edit_solicitud).displayedChild = horarioPage
                    setupHorariosVariablesAdapter()
                }
                id== RecordType.VacacionesAnoAnterior.id -> {
                    horarioPosition = -1
                    findViewById<Button>(ViewIds.button_save_solicitud).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(ViewIds.til_solicitud_cuerpo).visibility = View.VISIBLE
                    findViewById<ViewFlipper>(ViewIds.view_flipper_create_edit_solicitud).displayedChild = horarioPage
                    setupHorariosTurnoAdapter()
                }
                id== RecordType.Marcajes.id -> {
                    findViewById<Button>(ViewIds.button_save_solicitud).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(ViewIds.til_solicitud_cuerpo).visibility = View.VISIBLE
                    findViewById<ViewFlipper>(ViewIds.view_flipper_create_edit_solicitud).displayedChild = marcajePage
                }
                id== RecordType.IncrementoContador.id -> {
                    // Counters are reloaded into a fresh adapter, so the earlier pick is cleared
                    // along with the field text.
                    contadorPosition = -1
                    findViewById<Button>(ViewIds.button_save_solicitud).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(ViewIds.til_solicitud_cuerpo).visibility = View.VISIBLE
                    findViewById<ViewFlipper>(ViewIds.view_flipper_create_edit_solicitud).displayedChild = contadorPage
                    setupContadoresAdapter()
                    setupOperacionAdapter()
                    // With contadorPosition just reset to -1, both amount fields end up hidden
                    // until a counter is picked.
                    updateCounterVisibility()
                }
                else -> {
                    //TIPO SOLICITUD VACIO
                    findViewById<Button>(ViewIds.button_save_solicitud).visibility = View.GONE
                    findViewById<TextInputLayout>(ViewIds.til_solicitud_cuerpo).visibility = View.GONE
                    findViewById<ViewFlipper>(ViewIds.view_flipper_create_edit_solicitud).displayedChild = emptyPage
                }
            }
        }

        // validateForm runs first because sendSolicitud and buildSolicitud index lists and unwrap
        // dates without checking them.
        findViewById<Button>(ViewIds.button_save_solicitud).setOnClickListener {
            if (validateForm()){
                sendSolicitud()
            }
        }

        // Causes need both start and end dates, each stored in its own field by showDatePicker.
        findViewById<TextInputEditText>(ViewIds.iet_fecha_inicio_causa).setOnClickListener {
            showDatePicker(RecordType.Causas, Boundary.INICIO)
        }

        findViewById<TextInputEditText>(ViewIds.iet_fecha_fin_causa).setOnClickListener {
            showDatePicker(RecordType.Causas, Boundary.FIN)
        }

        // Used by all three schedule-based types; the Horarios argument only selects the
        // horarioStart/horarioEnd branch in showDatePicker.
        findViewById<TextInputEditText>(ViewIds.iet_fecha_inicio_horario).setOnClickListener {
            showDatePicker(RecordType.Horarios, Boundary.INICIO)
        }

        findViewById<TextInputEditText>(ViewIds.iet_fecha_fin_horario).setOnClickListener {
            showDatePicker(RecordType.Horarios, Boundary.FIN)
        }

        // Punch and counter dates are single dates and use the INICIO boundary only.
        findViewById<TextInputEditText>(ViewIds.iet_fecha_marcaje).setOnClickListener {
            showDatePicker(RecordType.Marcajes, Boundary.INICIO)
        }

        // Opens the picker for the punch time (startHour/startMinute).
        findViewById<TextInputEditText>(ViewIds.iet_hora_marcaje).setOnClickListener {
            showStartTimePicker()
        }

        findViewById<TextInputEditText>(ViewIds.iet_fecha_contador).setOnClickListener {
            showDatePicker(RecordType.IncrementoContador, Boundary.INICIO)
        }

        // The hour-based counter amount is entered as a clock time through the end-time picker,
        // not typed.
        findViewById<TextInputEditText>(ViewIds.atv_cantidad_contador_hora).setOnClickListener {
            showEndTimePicker()
        }

        findViewById<AutoCompleteTextView>(ViewIds.atv_contador).setOnItemClickListener { _, _, position, _ ->
            contadorPosition = position
            // Picking a counter switches between the days field and the hours field for its
            // amount.
            updateCounterVisibility()
        }
    }

    /**
     * Shows the amount field that fits the chosen counter: days for PeriodUnit.DIAS, hours for any
     * other period. With no counter chosen the hours field is INVISIBLE, so it keeps its space,
     * and the days field is GONE.
     */
    private fun updateCounterVisibility(){
        if (contadorPosition != -1) {
            if (PeriodUnit.DIAS == contadores[contadorPosition].periodo) {
                findViewById<TextInputLayout>(ViewIds.til_cantidad_contador_hora).visibility = View.GONE
                findViewById<TextInputLayout>(ViewIds.til_cantidad_contador_dias).visibility = View.VISIBLE
            } else {
                findViewById<TextInputLayout>(ViewIds.til_cantidad_contador_hora).visibility = View.VISIBLE
                findViewById<TextInputLayout>(ViewIds.til_cantidad_contador_dias).visibility = View.GONE
            }
        } else {
            findViewById<TextInputLayout>(ViewIds.til_cantidad_contador_hora).visibility = View.INVISIBLE
            findViewById<TextInputLayout>(ViewIds.til_cantidad_contador_dias).visibility = View.GONE
        }
    }

    /**
     * Builds the request for the chosen type and posts it through Retrofit. On a successful
     * response it returns RESULT_OK with an empty Intent and closes. An error response shows the
     * server message when ErrorMessages yields one, and a generic toast otherwise.
     */
    private fun sendSolicitud() {
        // Stops before showLoading when there is no network, so the loading state is never
        // entered.
        if (!NetworkUtils.checkNetworkAndToast(this)) return
        showLoading()
        var resultCall: Call<Solicitud>? = null

        // Relies on the chosen type having a system id, as validateForm also assumes.
        val id = solicitudTipos[tipoPosition].solicitudTipoSistemaId!!
        // The branches differ only in the RecordType passed to buildSolicitud. An id that matches
        // none of them leaves resultCall null.
        when {
            id == RecordType.Causas.id -> apiService?.let {
                resultCall = it.createRequest(buildSolicitud(RecordType.Causas))
            }
            id  == RecordType.Horarios.id -> apiService?.let {
                resultCall = it.createRequest(buildSolicitud(RecordType.Horarios))
            }
            id  == RecordType.Vacaciones.id ->apiService?.let {
                resultCall = it.createRequest(buildSolicitud(RecordType.Vacaciones))
            }
            id  == RecordType.VacacionesAnoAnterior.id -> apiService?.let {
                resultCall = it.createRequest(buildSolicitud(RecordType.VacacionesAnoAnterior))
            }
            id  == RecordType.Marcajes.id -> apiService?.let {
                resultCall = it.createRequest(buildSolicitud(RecordType.Marcajes))
            }
            id  == RecordType.IncrementoContador.id -> apiService?.let {
                resultCall = it.createRequest(buildSolicitud(RecordType.IncrementoContador))
            }
        }

        // A null resultCall sends nothing, so neither callback runs.
        resultCall?.enqueue(object : Callback<Solicitud> {
            override fun onFailure(call: Call<Solicitud>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error_create_solicitud), Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<Solicitud>, response: Response<Solicitud>) {
                hideLoading()
                // Control flow: a successful response finishes and returns, and an error with a
                // resolvable message shows it and returns. Only an error without a message falls
                // through to the run block's generic toast.
                response.let{
                    if (it.isSuccessful) {
                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        return@onResponse
                    } else {
                        val errorMessage = ErrorMessages.getErrorMessage(applicationContext, it)
                        if (errorMessage != null ) {
                            Toast.makeText(this@CreateOrEditSolicitudActivity, errorMessage, Toast.LENGTH_LONG).show()
                            return@onResponse
                        }
                    }
                }.run {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error_create_solicitud), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Names are added in list order, so a drop-down position indexes causas directly.
     */
    private fun setupCausasAdapter() {
        val list = arrayListOf<String>().apply {
            for (causa in causas) {
                add(causa.nombre)
            }
        }
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_causa).setAdapter(adapter)
    }

    /**
     * Same order-preserving mapping for the optional correction cause list.
     */
    private fun setupCausasCorreccionAdapter() {
        val list = arrayListOf<String>().apply {
            for (causa in causasCorreccion) {
                add(causa.nombre)
            }
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_causa_correccion).setAdapter(adapter)
    }
    /**
     * The adapter and text are cleared first so the name of a counter picked earlier does not stay
     * in the field after contadorPosition is reset.
     */
    private fun setupContadoresAdapter() {
        findViewById<AutoCompleteTextView>(ViewIds.atv_contador).setAdapter(null)
        findViewById<AutoCompleteTextView>(ViewIds.atv_contador).setText(null)

        val list = arrayListOf<String>().apply {
            for (contador in contadores) {
                // Every counter must carry a name, because nombre is force-unwrapped.
                add(contador.nombre!!)
            }
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_contador).setAdapter(adapter)
    }

    /**
     * Replaces the schedule drop-down with the fixed schedules; the cleared text matches the
     * horarioPosition reset done by the caller.
     */
    private fun setupHorariosFijosAdapter() {
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setAdapter(null)
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setText(null)

        val list = arrayListOf<String>().apply {
            for (horario in horariosFijos) {
                add(horario.titulo)
            }
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setAdapter(adapter)
    }

    /**
     * Same as setupHorariosFijosAdapter, but for the Vacaciones type.
     */
    private fun setupHorariosVariablesAdapter() {
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setAdapter(null)
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setText(null)

        val list: MutableList<String> = arrayListOf()
        for (horario in horariosVariables) {
            list.add(horario.titulo)
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setAdapter(adapter)
    }

    /**
     * Same replacement with the shift schedule list, for VacacionesAnoAnterior.
     */
    private fun setupHorariosTurnoAdapter() {
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setAdapter(null)
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setText(null)
        val list: MutableList<String> = arrayListOf()
        for (horario in horariosTurno) {
            list.add(horario.titulo)
        }
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_horario).setAdapter(adapter)
    }

    /**
     * Shows the raw enum names because buildSolicitud turns the field text back with
     * Operation.valueOf, which only accepts an exact name.
     */
    private fun setupOperacionAdapter() {

        val list = arrayListOf<String>().apply {
            for (operacion in Operation.values()) {
                add(operacion.name)
            }
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_contador_operacion).setAdapter(adapter)
    }

    /**
     * Every request type must have a name, because nombre is force-unwrapped.
     */
    private fun setupSolicitudTiposAdapter() {
        val list = arrayListOf<String>().apply {
            for (tipo in solicitudTipos) {
                add(tipo.nombre!!)
            }
        }
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_tipo_solicitud).setAdapter(adapter)
    }

    /**
     * The listed order equals MarkType.values(), which buildSolicitud indexes with
     * correccionPosition.
     */
    private fun setupCorreccionTipoAdapter() {
        val list = arrayListOf<String>().apply {
            for (tipoCorreccion in MarkType.values()) {
                add(tipoCorreccion.name)
            }
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(ViewIds.atv_tipo_correccion).setAdapter(adapter)
    }

    /**
     * ViewFlipper child indexes for each form page. Index 0 is the empty page shown for types
     * without a known system id.
     */
    private val causaPage = 1
    private val horarioPage = 2
    private val marcajePage = 3
    private val contadorPage = 4
    private var emptyPage = 0

    /**
     * Also clears the counter operation field. The same list of DayCountType names backs both
     * day-type drop-downs, each through its own adapter, so their indexes line up with
     * DayCountType.values().
     */
    private fun setupTipoDiaAdapters() {
        var operacion = findViewById<AutoCompleteTextView>(ViewIds.atv_contador_operacion)
        operacion.setText(null)
        var tipos = arrayListOf<String>()
        for (tipo in DayCountType.values()) {
            tipos.add(tipo.name)
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tipos)
        findViewById<AutoCompleteTextView>(ViewIds.atv_tipo_dia_causa).setAdapter(adapter)
        val horarioAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tipos)
        findViewById<AutoCompleteTextView>(ViewIds.atv_tipo_dia_horario).setAdapter(horarioAdapter)

    }

    /**
     * Starts seven independent requests, each run on the io scheduler and delivered on the main
     * thread, and registers them in the disposables from BaseActivity. Any failure hides loading
     * and shows a generic error without retrying, and the other lists still load. Schedule and
     * counter results are only stored; their adapters are built when a type is chosen.
     */
    private fun loadInitialData(){
        disposables.addAll(
            apiService!!.getActiveRequestTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<SolicitudTipo>>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(result: List<SolicitudTipo>) {
                        solicitudTipos = result
                        // With carry-over off, types whose system id equals the previous-year
                        // vacation id are dropped, and types with a null id are kept. For example,
                        // ids [Causas, VacacionesAnoAnterior, null] become [Causas, null].
                        if (!AppPreferences.isVacationCarryOver()) {
                            val temp = LinkedList<SolicitudTipo>()
                            for (item in solicitudTipos) {
                                if (item.solicitudTipoSistemaId == null ||
                                    item.solicitudTipoSistemaId != RecordType.VacacionesAnoAnterior.id){
                                    temp.add(item)
                                }
                            }
                            solicitudTipos = temp
                        }
                        // The type adapter is built only after filtering, so positions in the
                        // drop-down match the filtered list.
                        setupSolicitudTiposAdapter()
                    }
                }),
            apiService!!.getRequestCauses(true, DurationType.DIA_COMPLETO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Process>>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(result: List<Process>) {
                        causas = result
                        setupCausasAdapter()
                    }
                }),

            apiService!!.getCauses(true, DurationType.HORAS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Process>>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(result: List<Process>) {
                        causasCorreccion = result
                        setupCausasCorreccionAdapter()
                    }
                }),

            apiService!!.getVacationSchedules(true, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<CalendarEvent>>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(result: List<CalendarEvent>) {
                        horariosFijos = result
                    }
                }),
            apiService!!.getVacationSchedules(true, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<CalendarEvent>>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(result: List<CalendarEvent>) {
                        horariosVariables = result
                    }
                }),

            apiService!!.getScheduleOptions(true, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<CalendarEvent>>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(result: List<CalendarEvent>) {
                        horariosTurno = result
                    }
                }),
            apiService!!.getSelectableCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Counter>>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(result: List<Counter>) {
                        contadores = result
                    }
                })
        )
    }

    /**
     * Fills the fields common to every type, then the type-specific ones, and last derives the
     * request and process state from tipoDeProceso. All indexes and dates used here must have
     * passed validateForm.
     */
    private fun buildSolicitud(type:RecordType) : Solicitud {
        val solicitud = Solicitud()

        val calendar = DateUtils.getCalendar()
        // Creation time stamped now, in the same pattern used for the cause and schedule dates.
        solicitud.fechaHoraCreacion = DateUtils.formatUtc(calendar!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        solicitud.solicitudTipoId =  solicitudTipos[tipoPosition].id
        solicitud.solicitudTipoSolicitudTipoSistemaId =  solicitudTipos[tipoPosition].solicitudTipoSistemaId
        solicitud.cuerpo = findViewById<TextInputEditText>(ViewIds.iet_solicitud_cuerpo).text.toString()
        solicitud.solicitanteId = AppPreferences.getPersonalId()
        solicitud.creadoPorId = AppPreferences.getUserId()

        when(type){
            RecordType.Causas -> {
                solicitud.asunto = findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_causa).text.toString()
                // Enum index works only because the day-type adapter lists DayCountType.values()
                // in order; e.g. position 1 gives the second constant.
                solicitud.tipoDia = DayCountType.values()[tipoDiaPosition]
                solicitud.causaSolicitadaId = causas[causaPosition].id
                solicitud.fecha = DateUtils.formatUtc(causaStart!!,"yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                solicitud.fechaFin = DateUtils.formatUtc(causaEnd!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                // For causes and schedules the process type comes from the picked cause or
                // schedule, not from the request type.
                solicitud.tipoDeProceso = causas[causaPosition].tipoDeProceso
            }
            RecordType.Horarios -> {
                solicitud.asunto = findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_horario_vacaciones).text.toString()
                solicitud.tipoDia = DayCountType.values()[horarioDiaPosition]
                // The three schedule branches read the same horarioPosition from different lists,
                // which matches the list put in the adapter when the type was chosen.
                solicitud.horarioSolicitadoId = horariosFijos[horarioPosition].id
                solicitud.fecha = DateUtils.formatUtc(horarioStart!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                solicitud.fechaFin = DateUtils.formatUtc(horarioEnd!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                solicitud.tipoDeProceso = horariosFijos[horarioPosition].tipoDeProceso
            }
            RecordType.Vacaciones-> {
                solicitud.asunto = findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_horario_vacaciones).text.toString()
                solicitud.tipoDia = DayCountType.values()[horarioDiaPosition]
                solicitud.horarioSolicitadoId = horariosVariables[horarioPosition].id
                solicitud.fecha = DateUtils.formatUtc(horarioStart!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                solicitud.fechaFin = DateUtils.formatUtc(horarioEnd!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                solicitud.tipoDeProceso = horariosVariables[horarioPosition].tipoDeProceso
            }
            RecordType.VacacionesAnoAnterior -> {
                solicitud.asunto = findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_horario_vacaciones).text.toString()
                solicitud.tipoDia = DayCountType.values()[horarioDiaPosition]
                solicitud.horarioSolicitadoId = horariosTurno[horarioPosition].id
                solicitud.fecha = DateUtils.formatUtc(horarioStart!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                solicitud.fechaFin = DateUtils.formatUtc(horarioEnd!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                solicitud.tipoDeProceso = horariosTurno[horarioPosition].tipoDeProceso
            }
            RecordType.Marcajes -> {
                solicitud.asunto = findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_marcaje).text.toString()
                solicitud.tipoCorreccion = MarkType.values()[correccionPosition]
                solicitud.fecha = DateUtils.formatUtc(marcajeDate!!, "yyy-MM-dd'T'HH:mm:ssZ")
                // Hour and minute are joined without padding, so 9 and 5 give "9:5".
                solicitud.hora = "$startHour:$startMinute"
                // No cause or schedule is picked for a punch, so the process type comes from the
                // request type.
                solicitud.tipoDeProceso = solicitudTipos[tipoPosition].tipoDeProceso
                // The correction cause is optional and is only set when one was picked.
                if (causaCorreccionPosition != -1) {
                    solicitud.causaMarcajeIncidenciaId = causasCorreccion[causaCorreccionPosition].id
                }
            }
            RecordType.IncrementoContador -> {
                solicitud.asunto = findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_contador).text.toString()
                solicitud.contadorSolicitadoId = contadores[contadorPosition].id
                solicitud.fecha = DateUtils.formatUtc(contadorDate!!, "yyy-MM-dd'T'HH:mm:ssZ")
                // Reads the operation back from the field text, which must be one of the enum
                // names listed by setupOperacionAdapter.
                solicitud.operacion = Operation.valueOf(findViewById<AutoCompleteTextView>(ViewIds.atv_contador_operacion).text.toString())
                // Day counters parse the typed amount as a float. Other counters use hours plus
                // minutes/60, e.g. 2 h 45 min gives 2.75.
                if (PeriodUnit.DIAS == contadores[contadorPosition].periodo) {
                    solicitud.cantidad = findViewById<TextInputEditText>(ViewIds.atv_cantidad_contador_dias).text.toString().toFloat()
                } else {
                    solicitud.cantidad = endHour!!.toFloat() + (endMinute!!/60f)
                }
                solicitud.tipoDeProceso = contadores[contadorPosition].tipoDeProceso
            }
        }

        // Process type to state: ADMINISTRADOR waits for approval by an administrator, and AMBOS
        // and RESPONSABLE wait for a manager. SIN_PROCESO is approved and finished at once. Any
        // other value, including null, leaves both states unset.
        if (solicitud.tipoDeProceso == ApproverScope.ADMINISTRADOR) {
            solicitud.estadoSolicitud = RequestStatus.PENDIENTE_APROBACION
            solicitud.estadoProceso = RoleType.ADMINISTRADOR
        } else if (solicitud.tipoDeProceso == ApproverScope.AMBOS) {
            solicitud.estadoSolicitud = RequestStatus.PENDIENTE_APROBACION
            solicitud.estadoProceso = RoleType.RESPONSABLE
        } else if (solicitud.tipoDeProceso == ApproverScope.RESPONSABLE) {
            solicitud.estadoSolicitud = RequestStatus.PENDIENTE_APROBACION
            solicitud.estadoProceso = RoleType.RESPONSABLE
        } else if (solicitud.tipoDeProceso == ApproverScope.SIN_PROCESO) {
            solicitud.estadoSolicitud = RequestStatus.APROBADA
            solicitud.estadoProceso = RoleType.FINALIZADO
        }

        return solicitud
    }

    /**
     * Opens a Material date picker for one date field, preselected with its stored value when
     * there is one. On confirm it stores the picked day in the matching Calendar field and shows
     * it as dd/MM/yyyy.
     */
    private fun showDatePicker(type: RecordType, boundary: Boundary) {
        val constraintsBuilder =
            CalendarConstraints.Builder()

        val validators = ArrayList<CalendarConstraints.DateValidator>()

        val builder: MaterialDatePicker.Builder<Long> = MaterialDatePicker.Builder.datePicker()

        // A null stored date leaves the picker without a preselection.
        if (type == RecordType.Causas) {
            if (boundary == Boundary.INICIO) {
                builder.setSelection(causaStart?.timeInMillis)
            } else {
                builder.setSelection(causaEnd?.timeInMillis)
            }
        } else if (type == RecordType.Horarios || type == RecordType.Vacaciones) {
            if (boundary == Boundary.INICIO) {
                builder.setSelection(horarioStart?.timeInMillis)
            } else {
                builder.setSelection(horarioEnd?.timeInMillis)
            }
        } else if (type == RecordType.Marcajes) {
            if (boundary == Boundary.INICIO) {
                builder.setSelection(marcajeDate?.timeInMillis)
            }
            // A punch to correct has already happened: only dates up to the current date can be
            // picked for a Marcajes date.
            validators.add(DateValidatorPointBackward.before(DateUtils.getCurrentDate()?.time!!))
        } else if (type == RecordType.IncrementoContador) {
            if (boundary == Boundary.INICIO) {
                builder.setSelection(contadorDate?.timeInMillis)
            }
        }

        // When no validator was added, the composite has nothing to check and every date stays
        // selectable.
        constraintsBuilder.setValidator(CompositeDateValidator.allOf(validators))

        builder.setCalendarConstraints(constraintsBuilder.build())
        val picker = builder.build()

        // The confirm listener is attached right after show. It only runs on the later positive
        // click, so no selection is lost.
        picker.show(supportFragmentManager, picker.toString())

        picker.addOnPositiveButtonClickListener {
            // The picker returns epoch millis, which are copied as-is into a new Calendar that
            // then replaces the stored field.
            val date = Calendar.getInstance()

            date.timeInMillis = it
            if (type == RecordType.Causas) {
                if (boundary == Boundary.INICIO) {
                    causaStart = date
                    findViewById<TextInputEditText>(ViewIds.iet_fecha_inicio_causa).setText(causaStart?.let{ f -> DateUtils.formatUtc(f,"dd/MM/yyyy") })
                } else {
                    causaEnd = date
                    findViewById<TextInputEditText>(ViewIds.iet_fecha_fin_causa).setText(causaEnd?.let {  f -> DateUtils.formatUtc(f,"dd/MM/yyyy") })
                }
            } else if (type == RecordType.Horarios || type == RecordType.Vacaciones || type == RecordType.VacacionesAnoAnterior) {
                if (boundary == Boundary.INICIO) {
                    horarioStart = date
                    findViewById<TextInputEditText>(ViewIds.iet_fecha_inicio_horario).setText(horarioStart?.let { f -> DateUtils.formatUtc(f,"dd/MM/yyyy") })
                } else {
                    horarioEnd = date
                    findViewById<TextInputEditText>(ViewIds.iet_fecha_fin_horario).setText(horarioEnd?.let { f -> DateUtils.formatUtc(f,"dd/MM/yyyy") })
                }
            } else if (type == RecordType.Marcajes) {
                if (boundary == Boundary.INICIO) {
                    marcajeDate = date
                    findViewById<TextInputEditText>(ViewIds.iet_fecha_marcaje).setText(marcajeDate?.let { f -> DateUtils.formatUtc(f,"dd/MM/yyyy") })
                }
            } else if (type == RecordType.IncrementoContador) {
                if (boundary == Boundary.INICIO) {
                    contadorDate = date
                    findViewById<TextInputEditText>(ViewIds.iet_fecha_contador).setText(contadorDate?.let { f -> DateUtils.formatUtc(f,"dd/MM/yyyy") })
                }
            }
        }
    }

    /**
     * Opens a 24-hour time picker starting at the last punch time, or 00:00. On confirm it stores
     * hour and minute and shows them zero-padded, e.g. 7 and 5 as "07:05".
     */
    private fun showStartTimePicker() {
        val timePicker =  MaterialTimePicker
            .Builder()
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setHour(startHour ?: 0)
            .setMinute(startMinute ?: 0)
            .build()

        timePicker.addOnPositiveButtonClickListener {
            startHour = timePicker.hour
            startMinute = timePicker.minute
            if (startHour != null && startMinute != null){
                findViewById<TextInputEditText>(ViewIds.iet_hora_marcaje).setText("${formatTwoDigits(startHour!!)}:${formatTwoDigits(startMinute!!)}")
            }
        }

        timePicker.show(supportFragmentManager, timePicker.toString())
    }

    /**
     * Same picker for the hour-based counter amount. It starts at the last value or 00:00 and
     * writes HH:mm into the amount field.
     */
    private fun showEndTimePicker() {
        val timePicker =  MaterialTimePicker
            .Builder()
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setHour(endHour ?: 0)
            .setMinute(endMinute ?: 0)
            .build()

        timePicker.addOnPositiveButtonClickListener {
            endHour = timePicker.hour
            endMinute = timePicker.minute
            if (endHour != null && endMinute != null){
                findViewById<TextInputEditText>(ViewIds.atv_cantidad_contador_hora).setText("${formatTwoDigits(endHour!!)}:${formatTwoDigits(endMinute!!)}")
            }
        }

        timePicker.show(supportFragmentManager, timePicker.toString())
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07" and 12 stays "12".
     */
    private fun formatTwoDigits(value: Int): String {
        return if (value < 10) {
            "0$value"
        } else {
            "$value"
        }
    }

    /**
     * Checks the required fields of the chosen type in a fixed order and toasts the first one
     * missing. Returns true only when every check of a known type passes; an unknown type id
     * returns false.
     */
    private fun validateForm(): Boolean {
        when {
            tipoPosition == -1 -> {
                Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.tipo_solicitud_obligatory), Toast.LENGTH_SHORT).show()
                return false
            }
            // The system id is force-unwrapped in each branch, so the chosen type needs one.
            solicitudTipos[tipoPosition].solicitudTipoSistemaId!! == RecordType.Causas.id -> {
                if (findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_causa).text.isNullOrBlank()) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.asunto_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (causaPosition == -1){
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.causa_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (causaStart == null) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.fecha_inicio_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (causaEnd == null) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.fecha_fin_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if(tipoDiaPosition == -1){
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.tipo_dia_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                }
                return true
            }
            solicitudTipos[tipoPosition].solicitudTipoSistemaId!! == RecordType.Horarios.id
            || solicitudTipos[tipoPosition].solicitudTipoSistemaId!! == RecordType.Vacaciones.id
            || solicitudTipos[tipoPosition].solicitudTipoSistemaId!! == RecordType.VacacionesAnoAnterior.id -> {      //Horario
                if (findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_horario_vacaciones).text.isNullOrBlank()) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.asunto_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (horarioPosition == -1){
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.horario_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (horarioStart == null) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.fecha_inicio_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (horarioEnd == null) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.fecha_fin_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if(horarioDiaPosition == -1){
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.tipo_dia_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                }

                // For previous-year vacation, the end date must not pass the stored deadline. The
                // deadline is a day/month string, completed with the year of horarioStart and
                // converted to yyyy-MM-dd. Both sides are zero-padded yyyy-MM-dd strings, so
                // comparing them as text follows calendar order. A blank or missing deadline skips
                // the check.
                if(solicitudTipos[tipoPosition].solicitudTipoSistemaId!! == RecordType.VacacionesAnoAnterior.id) {
                    val deadline = AppPreferences.getVacationDeadline()
                    if(deadline != null && deadline.isNotEmpty()) {
                        val dateDeadline = DateUtils.convertDate(
                            deadline + "/" + DateUtils.formatUtc(horarioStart!!, "yyyy"),
                            "dd/MM/yyyy",
                            "yyyy-MM-dd")
                        val dateEnd = DateUtils.formatUtc(horarioEnd!!, "yyyy-MM-dd")
                        // The converted deadline is force-unwrapped, so the stored value must
                        // parse in the dd/MM/yyyy pattern.
                        if(dateEnd > dateDeadline!!) {
                            Toast.makeText(this@CreateOrEditSolicitudActivity,
                                getString(R.string.fecha_tope_vacaciones_anyo_anterior) + " " +
                                        deadline, Toast.LENGTH_SHORT).show()
                            return false
                        }
                    }
                }

                return true
            }
            solicitudTipos[tipoPosition].solicitudTipoSistemaId!! == RecordType.Marcajes.id -> {    //marcaje
                if (findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_marcaje).text.isNullOrBlank()) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.asunto_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (marcajeDate == null) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.fecha_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if ((startMinute == null && startHour ==  null)) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.hora_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (correccionPosition == -1) {
                    // The correction cause is not checked here because buildSolicitud treats it as
                    // optional.
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.tipo_correcion_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                }
                return true
            }

            solicitudTipos[tipoPosition].solicitudTipoSistemaId!! == RecordType.IncrementoContador.id -> {      //Contador
                if (findViewById<TextInputEditText>(ViewIds.iet_solicitud_asunto_contador).text.isNullOrBlank()) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.asunto_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (contadorPosition == -1){
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.contador_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                }
                // A day counter needs a typed amount and an hour counter needs a picked time. Any
                // other period needs neither, and the operation and date are checked afterwards.
                if (PeriodUnit.DIAS == contadores[contadorPosition].periodo) {
                    if (findViewById<TextInputEditText>(ViewIds.atv_cantidad_contador_dias).text.isNullOrBlank()) {
                        Toast.makeText(
                            this@CreateOrEditSolicitudActivity,
                            getString(R.string.cantidad_obligatory),
                            Toast.LENGTH_SHORT
                        ).show()
                        return false
                    }
                }
                if (PeriodUnit.HORAS == contadores[contadorPosition].periodo && (endMinute == null || endHour == null)) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.cantidad_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (findViewById<AutoCompleteTextView>(ViewIds.atv_contador_operacion).text.isNullOrBlank()) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.operacion_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                } else if (contadorDate == null ) {
                    Toast.makeText(this@CreateOrEditSolicitudActivity, getString(R.string.fecha_obligatory), Toast.LENGTH_SHORT).show()
                    return false
                }
                return true
            }
            else -> return false
        }
    }
}
