/*
 * Checks whether the GPS provider is on, asks the user about it through a dialog and opens the
 * system location settings. The dialog only reports which button was pressed to the optional
 * listener. openLocationSettings is a separate call whose result comes back to the activity's
 * onActivityResult under the given requestCode.
 */
package app.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.valtevel.lupe.R

class GpsHelper {
    interface GpsDialogListener {
        fun onAccept()
        fun onCancel()
    }

    fun openLocationSettings(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }

    fun isGpsEnabled(context: Context): Boolean {
        var isEnabled = false

        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isEnabled
    }

    fun showGpsDialog(context: Context, listener: GpsDialogListener?) {
        val builder = AlertDialog.Builder(context, R.style.CustomAlertDialogStyle)

        builder.setMessage(context.getString(R.string.gps_error))
        // With back and outside taps disabled, the dialog closes only through one of its two
        // buttons. With a null listener, the buttons simply dismiss it.
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.accept) { _, _ -> listener?.onAccept() }
        builder.setNegativeButton(R.string.cancel) { _, _ -> listener?.onCancel() }

        val alertDialog = builder.create()
        alertDialog.show()
    }
}
