/*
 * Shows the settings screen with an alerts row and, when the device supports biometrics, a switch
 * bound to the biometric-access preference. The switch writes straight to AppPreferences. A local
 * broadcast receiver, registered from onCreate to onDestroy, re-reads that preference into the
 * switch whenever "BROADCAST_SET_BIOMETRIC_ACCESS" is sent. Without biometric support the row is
 * hidden and the preference is forced to false.
 */
package app.clockin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import base.BaseFragment
import com.valtevel.lupe.R
import com.valtevel.lupe.ui.activities.AlertsActivity
import com.valtevel.lupe.widget.SettingsItemView
import kotlinx.android.synthetic.main.fragment_settings.*
import app.helpers.AppPreferences
import app.helpers.BiometricAuth
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class SettingsFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_settings

    /**
     * A single instance, so the object registered in onCreate is the same one unregistered in
     * onDestroy.
     */
    private val receiver = BiometricReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context!!.let {
            // Registered for the whole fragment lifetime rather than the view's, so broadcasts can
            // arrive while no view exists.
            LocalBroadcastManager.getInstance(it).registerReceiver(receiver, IntentFilter("BROADCAST_SET_BIOMETRIC_ACCESS"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        context!!.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SettingsItemView>(R.id.activity_settings_alerts).setSettingsItemViewListenerClickListener(object: SettingsItemView.ClickListener{
            override fun onItemClick(v: View) = openAlerts()
        })

        val context = context!!
        if (BiometricAuth.isAvailable(context)) {
            layout_access_biometric.visibility = View.VISIBLE
            // The switch takes the stored value before its listener is attached on the next line,
            // so this initial set does not write back to preferences.
            view.findViewById<SettingsItemView>(R.id.activity_settings_personal_security_biometric).setCheckSwitch(AppPreferences.isBiometricAccess())
            activity_settings_personal_security_biometric.setSettingsItemViewListenerSwitchCheckedListener(BiometricSwitchListener)
        } else {
            layout_access_biometric.visibility = View.GONE
            // Forces the preference off so an earlier stored true does not stay on a device
            // without biometrics.
            AppPreferences.setBiometricAccess(false)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class BiometricReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Skips broadcasts while the fragment is not added; the switch is refreshed from the
            // preference, and any extras on the intent are ignored.
            if (isAdded) {
                (view?.findViewById<View>(R.id.activity_settings_personal_security_biometric) as SettingsItemView).setCheckSwitch(AppPreferences.isBiometricAccess())
            }
        }
    }

    /**
     * Stateless object shared across view recreations; each toggle is saved at once, with no
     * confirmation.
     */
    private object BiometricSwitchListener : SettingsItemView.CheckedListener {
        override fun onCheckedChange(v: View, isChecked: Boolean) {
            AppPreferences.setBiometricAccess(isChecked)
        }
    }

    private fun openAlerts() {
        startActivity(Intent(context, AlertsActivity::class.java))
    }

}
