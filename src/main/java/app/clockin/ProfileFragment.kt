/*
 * Builds the profile menu screen, wiring each settings row to open its activity, and shows or
 * hides rows from stored preferences and a server lookup. On view creation it creates an API
 * service, then starts an asynchronous fetch of the current agenda whose result alone decides
 * whether the calendar row is shown. That subscription lives in a CompositeDisposable cleared in
 * onDestroyView, so no callback reaches views that are gone. Logout runs through a confirmation
 * dialog that deletes alarms, clears preferences and restarts at the splash screen in a fresh
 * task.
 */
package app.clockin

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.network.ApiService
import app.network.RetrofitProvider
import base.BaseFragment
import com.valtevel.lupe.R
import com.valtevel.lupe.models.Year
import com.valtevel.lupe.ui.activities.CalendarActivity
import com.valtevel.lupe.ui.activities.ContadoresActivity
import com.valtevel.lupe.ui.activities.InfoPersonalDataActivity
import com.valtevel.lupe.ui.activities.NotificationsActivity
import com.valtevel.lupe.ui.activities.SaldoVacacionesActivity
import com.valtevel.lupe.ui.activities.SolicitudesActivity
import com.valtevel.lupe.ui.activities.SplashActivity
import com.valtevel.lupe.widget.SettingsItemView
import kotlinx.android.synthetic.main.fragment_profile.*
import app.helpers.AlarmScheduler
import app.helpers.AppPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ProfileFragment : BaseFragment() {

    /**
     * Cleared rather than disposed in onDestroyView, so the same container keeps accepting
     * subscriptions when the view is created again.
     */
    private val disposables = CompositeDisposable()
    /**
     * Assigned in onViewCreated before loadCalendarVisibility reads it; a new instance is made
     * each time the view is created.
     */
    private var profileService: ApiService? = null

    override fun getLayoutId(): Int = R.layout.fragment_profile

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before loadCalendarVisibility, which reads this service to start the agenda
        // request.
        profileService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        // The calendar row keeps its layout default until the request answers, then is set by the
        // callbacks below.
        loadCalendarVisibility()

        view.findViewById<SettingsItemView>(R.id.activity_settings_profile)
            .setSettingsItemViewListenerClickListener(object : SettingsItemView.ClickListener {
                override fun onItemClick(v: View) = openPersonalData()
            })

        view.findViewById<SettingsItemView>(R.id.activity_settings_logout)
            .setSettingsItemViewListenerClickListener(object : SettingsItemView.ClickListener {
                override fun onItemClick(v: View) = confirmLogout()
            })

        view.findViewById<SettingsItemView>(R.id.activity_settings_calendar)
            .setSettingsItemViewListenerClickListener(object : SettingsItemView.ClickListener {
                override fun onItemClick(v: View) = openCalendar()
            })

        view.findViewById<SettingsItemView>(R.id.activity_settings_notifications)
            .setSettingsItemViewListenerClickListener(object : SettingsItemView.ClickListener {
                override fun onItemClick(v: View) = openNotifications()
            })

        view.findViewById<SettingsItemView>(R.id.activity_settings_solicitudes)
            .setSettingsItemViewListenerClickListener(object : SettingsItemView.ClickListener {
                override fun onItemClick(v: View) = openSolicitudes()
            })

        view.findViewById<SettingsItemView>(R.id.activity_settings_saldos_vacaciones)
            .setSettingsItemViewListenerClickListener(object : SettingsItemView.ClickListener {
                override fun onItemClick(v: View) = openSaldoVacaciones()
            })

        view.findViewById<SettingsItemView>(R.id.activity_settings_contadores)
            .setSettingsItemViewListenerClickListener(object : SettingsItemView.ClickListener {
                override fun onItemClick(v: View) = openContadores()
            })

        // Read once per view creation, so a change to these flags shows only when the view is
        // rebuilt.
        activity_settings_solicitudes
            .visibility = if (AppPreferences.isRequestsAvailable()) View.VISIBLE else View.GONE

        // Here the wrapping layout is hidden, while the requests toggle above hides the item
        // itself.
        ly_saldos_vacaciones_option
            .visibility = if (AppPreferences.isShowVacationBalance()) View.VISIBLE else View.GONE

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending agenda request so onSuccess or onError never touch ly_calendar_option
        // after the view is destroyed.
        disposables.clear()
    }

    /**
     * Shows the calendar row only when the server returns at least one Year, for example an empty
     * list gives GONE, one year gives VISIBLE, and a network failure gives GONE.
     */
    private fun loadCalendarVisibility() {
        val agendasFetch = profileService?.currentAgenda

        disposables.add(
            agendasFetch!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Year>>() {

                    override fun onSuccess(agendas: List<Year>) {
                        if (agendas.isNotEmpty())
                            ly_calendar_option
                                .visibility = View.VISIBLE
                        else
                            ly_calendar_option
                                .visibility = View.GONE
                    }

                    // The failure is not shown to the user; it only hides the calendar row.
                    override fun onError(e: Throwable) {
                        ly_calendar_option
                            .visibility = View.GONE
                    }
                })
        )
    }

    private fun openContadores() {
        val intent = Intent(context, ContadoresActivity::class.java)
        startActivity(intent)
    }

    private fun openPersonalData() {
        val infoPersonalData = Intent(context, InfoPersonalDataActivity::class.java)
        startActivity(infoPersonalData)
    }

    private fun openNotifications() {
        val notifications = Intent(context, NotificationsActivity::class.java)
        startActivity(notifications)
    }

    private fun openSaldoVacaciones() {
        val saldoVacaciones = Intent(context, SaldoVacacionesActivity::class.java)
        startActivity(saldoVacaciones)
    }

    private fun openSolicitudes() {
        val solicitudes = Intent(context, SolicitudesActivity::class.java)
        startActivity(solicitudes)
    }

    /**
     * Nothing is removed until the user confirms; Cancel uses a listener that does nothing, so the
     * dialog just closes.
     */
    private fun confirmLogout() {
        val context = context!!
        val alertDialog = AlertDialog.Builder(context, R.style.CustomAlertDialogStyle)
            .setMessage(getString(R.string.confirmation_logout))
            .setPositiveButton(R.string.yes) { _, _ ->
                AlarmScheduler.deleteAllAlarms(this@ProfileFragment.context)
                AppPreferences.clear()
                val intent = Intent(this@ProfileFragment.context, SplashActivity::class.java)
                // Marks this launch of SplashActivity as coming from logout under the key
                // FROM_LOGOUT.
                intent.putExtra("FROM_LOGOUT", true)
                // CLEAR_TASK together with NEW_TASK removes every activity of the current task, so
                // Back cannot return to the logged-in screens.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                // The host activity is also finished explicitly after the new task starts.
                activity!!.finish()
            }
            .setNegativeButton(android.R.string.cancel, NoOpDialogListener)
            .create()

        alertDialog.show()
    }

    private fun openCalendar(){
        val intent = Intent(context, CalendarActivity::class.java)
        startActivity(intent)

    }

    /**
     * Stateless listener for the Cancel button; as an object it holds no reference to the
     * fragment.
     */
    private object NoOpDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) = Unit
    }
}
