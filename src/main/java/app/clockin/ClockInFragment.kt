package app.clockin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BaseFragment
import app.helpers.AppPreferences
import app.helpers.CoordinatesStore
import app.helpers.DateUtils
import app.helpers.NetworkUtils
import app.helpers.NotificationDismisser
import app.helpers.SafeClickListener.Companion.setSafeOnClickListener
import app.network.ApiService
import app.network.RetrofitProvider
import com.valtevel.lupe.R
import com.valtevel.lupe.models.Punch
import com.valtevel.lupe.ui.activities.MarcajeConIncidenciaActivity
import com.valtevel.lupe.utils.MarcajeUtil
import com.valtevel.lupe.utils.PunchType
import com.valtevel.lupe.widget.CustomTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * The ClockInFragment is responsible for allowing
 * the user to clock in or out.
 */
class ClockInFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_fichar

    /**
     * Permission request codes map back to the punch type in onRequestPermissionsResult: 10
     * resumes a clock-in and 11 a clock-out.
     */
    private val requestCodeEntrada = 10
    private val requestCodeSalida = 11

    private var apiService: ApiService? = null
    private var lastMarcaje: Punch? = null

    private val pendingRequests = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered for the whole fragment lifetime, not just the view's, so
        // broadcasts can arrive while no view exists.
        registerMarcajeReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterMarcajeReceiver()
    }

    /**
     * Handles the result from requesting location permissions:
     *
     * If permission is granted, proceed with clocking in or out.
     * Otherwise, show an error message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == requestCodeEntrada || requestCode == requestCodeSalida) {
            // Only the first result is checked. An empty array, as when the request is
            // interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ficharWithLocation(if (requestCode == requestCodeEntrada) PunchType.ENTRADA else PunchType.SALIDA)
            } else {
                Toast.makeText(context!!, R.string.permission_location_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sets up the view elements:
     *
     * Loads the user's name and company.
     * Disables clock in/out card views.
     * Initializes click listeners for clocking in and out with network checks.
     * Loads and updates the timestamps and UI for the last recorded clock-in or clock-out.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnJustificarMarcaje = requireView().findViewById<CustomTextView>(R.id.btn_justificar_marcaje)
        btnJustificarMarcaje.setSafeOnClickListener {
            if (NetworkUtils.checkNetworkAndToast(context!!)) {
                val intent = Intent(context, MarcajeConIncidenciaActivity::class.java)
                intent.putExtra(Punch.ARG_MARCAJE, lastMarcaje)
                startActivity(intent)
            }
        }

        // createMarcaje and loadLastMarcajes dereference apiService with !!, so they must run only
        // after this assignment.
        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        // The two-argument Html.fromHtml exists only from API 24. Older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<CustomTextView>(R.id.tv_name_user).text =
                Html.fromHtml(getString(R.string.info_user_name, AppPreferences.getPersonalName()), Html.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<CustomTextView>(R.id.tv_company_user).text =
                Html.fromHtml(getString(R.string.info_user_company, AppPreferences.getCompanyName()), Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<CustomTextView>(R.id.tv_name_user).text =
                Html.fromHtml(getString(R.string.info_user_name, AppPreferences.getPersonalName()))
            requireView().findViewById<CustomTextView>(R.id.tv_company_user).text =
                Html.fromHtml(getString(R.string.info_user_company, AppPreferences.getCompanyName()))
        }

        // Both punch cards start disabled and are enabled only once the last punch is known, so
        // the user cannot punch against an unknown state.
        requireView().findViewById<CardView>(R.id.button_fichar_entrada)
            .apply {
                isEnabled = false
            }
        requireView().findViewById<CardView>(R.id.button_fichar_salida)
            .apply {
                isEnabled = false
            }

        /**
         * Click listener for the clock-out button:
         *
         * Checks for network connectivity and initiates the clock-out process.
         */
        requireView().findViewById<CardView>(R.id.button_fichar_salida)
            .setSafeOnClickListener {
                if (NetworkUtils.checkNetworkAndToast(context!!)) {
                    ficharWithLocation(PunchType.SALIDA)
                }
            }
        /**
         * Click listener for the clock-in button:
         *
         * Checks for network connectivity and initiates the clock-in process.
         */
        requireView().findViewById<CardView>(R.id.button_fichar_entrada)
            .setSafeOnClickListener {
                if (NetworkUtils.checkNetworkAndToast(context!!)) {
                    ficharWithLocation(PunchType.ENTRADA)
                }
            }

        // Loading the last punch is what enables the right card. Until it answers, both stay
        // disabled.
        loadLastMarcajes()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pendingRequests.clear()
    }

    private fun unregisterMarcajeReceiver() {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(marcajeReceiver)
    }

    private fun sendMarcajeBroadcast() {
        val intent = Intent("BROADCAST_SEND_MARCAJE")
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    /**
     * Registers a BroadcastReceiver to listen
     * for BROADCAST_SEND_MARCAJE intents.
     *
     * Reloads the last recorded clock-in/out when a marcaje is completed
     */
    private fun registerMarcajeReceiver() {
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
            marcajeReceiver, IntentFilter("BROADCAST_SEND_MARCAJE")
        )
    }

    /**
     * Reloads the last punch on BROADCAST_SEND_MARCAJE. Broadcasts carrying FROM_BACKGROUND are
     * ignored, and the view check skips reloads while the fragment has no view, since
     * loadLastMarcajes needs requireView. onViewCreated reloads when the view comes back.
     */
    private val marcajeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (view != null && !intent.hasExtra("FROM_BACKGROUND")) {
                loadLastMarcajes()
            }
        }
    }

    /**
     * Initiates the clock-in or clock-out process with location data:
     *
     * Checks if location is required for clocking in and if the location is available.
     * Shows a toast error if required location is not available.
     * If location is available (or not required), it shows a loading indicator and proceeds to
     * create a new clock-in or clock-out record.
     */
    private fun ficharWithLocation(type: PunchType) {
        // When geolocation is required and no fix is stored, no request is sent and no loading
        // indicator is shown.
        if (AppPreferences.isMarcajeWithGeolocation()) {
            if (CoordinatesStore.hasLocation()) {
                showLoading()
                createMarcaje(
                    type,
                    CoordinatesStore.getLatitude().toString(),
                    CoordinatesStore.getLongitude().toString()
                )
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.error_get_location),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else {
            showLoading()
            createMarcaje(type, null, null)
        }
    }

    /**
     * Creates a clock-in or clock-out record using the provided location data:
     *
     * Makes a network request to save the marcaje record.
     * Handles success and error cases:
     *
     * On success, updates the UI and dismisses any notifications.
     * If an error occurs (e.g., network issues or duplicate entries), it shows an appropriate toast.
     * After the network call is done (successful or not), the 'hideLoading' function is called
     * to hide the loading indicator.
     */
    private fun createMarcaje(type: PunchType, latitud: String?, longitud: String?) {
        val requestObservable = MarcajeUtil.saveMarcaje(apiService!!, type, null, latitud, longitud)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<Punch>>() {
                override fun onError(e: Throwable) {
                    Log.e("CREAR_MARCAJE", "Error al crear marcaje", e)
                    if (e is MarcajeUtil.MarcajeDuplicadoException) {
                        Toast.makeText(
                            context, getString(R.string.error_marcaje_duplicado),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            context, getString(R.string.error_something_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // After a failure the server state may differ from the cards, for example on a
                    // duplicate punch, so it is reloaded to resync them.
                    loadLastMarcajes()
                    hideLoading()
                }

                override fun onSuccess(response: Response<Punch>) {
                    // Hidden before branching so the indicator clears on both the success and the
                    // error-status path.
                    hideLoading()
                    if (response.isSuccessful) {
                        lastMarcaje = response.body()
                        updateMarcajeViews()
                        // LocalBroadcastManager picks its receivers when the broadcast is sent.
                        // Leaving this fragment out avoids a redundant reload, since lastMarcaje
                        // already holds the response body. Other listeners are still notified.
                        unregisterMarcajeReceiver()
                        sendMarcajeBroadcast()
                        registerMarcajeReceiver()
                        NotificationDismisser.dismiss()
                    } else {
                        Toast.makeText(
                            context, getString(R.string.error_something_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                        // A non-2xx response may still have been stored server-side, so the last
                        // punch is re-fetched rather than assumed.
                        loadLastMarcajes()
                    }
                }
            })
        pendingRequests.add(requestObservable)
    }

    /**
     * After loading a marcaje or saving a new one,
     * must update the state of the clock-in/out cards
     * and the dates and times.
     */
    private fun updateMarcajeViews() {
        // With no punch known, the cards are left as they are.
        if (lastMarcaje != null) {
            // The cards alternate: after a clock-in only clock-out is enabled, and after a
            // clock-out only clock-in.
            if (lastMarcaje!!.isEntrada) {
                requireView().findViewById<CardView>(R.id.button_fichar_entrada).apply {
                    isEnabled = false
                }
                requireView().findViewById<CardView>(R.id.button_fichar_salida).apply {
                    isEnabled = true
                }
            } else {
                requireView().findViewById<CardView>(R.id.button_fichar_entrada).apply {
                    isEnabled = true
                }
                requireView().findViewById<CardView>(R.id.button_fichar_salida).apply {
                    isEnabled = false
                }
            }
            requireView().findViewById<CustomTextView>(R.id.tv_date).text =
                DateUtils.convertDate(lastMarcaje?.fecha, "yyy-MM-dd'T'HH:mm:ssZ", "dd/MM/yyyy")
            requireView().findViewById<CustomTextView>(R.id.tv_hour).text =
                DateUtils.convertDate(lastMarcaje?.fecha, "yyy-MM-dd'T'HH:mm:ssZ", "HH:mm")
            requireView().findViewById<CustomTextView>(R.id.tv_last_sentido_marcaje).text =
                lastMarcaje?.sentido
        }
    }

    /**
     * Loads the user's last clock-in or clock-out time
     * and updates the cardViews accordingly.
     */
    fun loadLastMarcajes() {
        showLoading()
        // Page 0 with size 1 sorted by fecha descending returns at most the single most recent
        // punch.
        val requestObservable = apiService?.getTimeMarks(
            0, 1, "fecha,desc"
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())!!
            .subscribeWith(object : DisposableSingleObserver<List<Punch>>() {
                override fun onError(e: Throwable) {
                    Toast.makeText(
                        context, getString(R.string.error_network), Toast.LENGTH_SHORT
                    ).show()
                    // On a network failure the cards fall back to the same state as having no
                    // history: only clock-in is allowed.
                    requireView().findViewById<CardView>(R.id.button_fichar_entrada).apply {
                        isEnabled = true
                    }
                    requireView().findViewById<CardView>(R.id.button_fichar_salida).apply {
                        isEnabled = false
                    }
                    requireView().findViewById<CustomTextView>(R.id.tv_last_sentido_marcaje).text =
                        getString(R.string.without_last_marcaje)
                    hideLoading()
                }

                override fun onSuccess(marcajes: List<Punch>) {
                    hideLoading()
                    // An empty list means the user has never punched, so only clock-in is offered.
                    if (marcajes.isNotEmpty()) {
                        lastMarcaje = marcajes.first()
                        updateMarcajeViews()
                    } else {
                        requireView().findViewById<CardView>(R.id.button_fichar_entrada)
                            .apply {
                                isEnabled = true
                            }
                        requireView().findViewById<CardView>(R.id.button_fichar_salida)
                            .apply {
                                isEnabled = false
                            }
                        requireView().findViewById<CustomTextView>(R.id.tv_last_sentido_marcaje).text =
                            getString(R.string.without_last_marcaje)
                    }
                }
            })

        pendingRequests.add(requestObservable)
    }
}
