/*
 * Runs the main screen, which switches between four tab fragments from a bottom navigation bar,
 * and obtains one device location fix when geolocation clock-ins are enabled in preferences.
 * onCreate adds the fragments, then runs the biometric prompt, which leads into the permission,
 * GPS and location-update chain. The flags permissionRequested, locationUpdating and wasPaused are
 * shared by that chain and by onResume, which restarts updates only after a pause while no request
 * is pending or running. Minute ticks and returns from background are relayed to the fragments as
 * local broadcasts.
 */
package com.valtevel.lupe.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valtevel.lupe.R
import base.BaseActivity
import app.clockin.ClockInFragment
import app.clockin.MarcajesFragment
import app.clockin.ProfileFragment
import app.clockin.SettingsFragment
import app.helpers.AppPreferences
import app.helpers.BiometricAuth
import app.helpers.CoordinatesStore
import app.helpers.GpsHelper
import kotlinx.android.synthetic.main.activity_main.*
import app.network.ApiService
import app.network.RetrofitProvider
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class MainActivity : BaseActivity() {
    /**
     * These three fragments are created once with the activity and are shown or hidden by the
     * navigation listener, so they must stay the instances added in onCreate.
     */
    private val clockInFragment = ClockInFragment()
    private val markingsFragment = MarcajesFragment()
    private val settingsFragment = SettingsFragment()
    private val fragmentManager: FragmentManager = supportFragmentManager
    /**
     * Must always match the fragment on screen, because each tab switch hides it before showing
     * the target. It starts as clock-in because onCreate leaves only that one visible.
     */
    private var currentFragment: Fragment = clockInFragment
    /**
     * The profile tab is created on its first selection rather than in onCreate, under tag "4".
     */
    private var profileFragment: Fragment? = null

    private lateinit var apiService: ApiService

    /**
     * Created on the first call to startLocationUpdates and reused afterwards, so the same client
     * removes the callback later.
     */
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * The two request codes let onRequestPermissionsResult and onActivityResult tell this
     * activity's own requests apart from others.
     */
    private val permissionRequestCode = 14
    private val gpsRequestCode = 15
    /**
     * True while a permission request or the GPS dialog and settings flow is pending. onResume
     * skips renewing updates while it is set.
     */
    private var permissionRequested = false
    /**
     * Set when updates start and cleared only by removeLocationUpdates, so a running or starting
     * request is never duplicated from onResume.
     */
    private var locationUpdating = false
    /**
     * Makes onResume renew location only after a real pause, not on the first resume that follows
     * onCreate.
     */
    private var wasPaused = false

    override fun onReturnFromBackground() {
        super.onReturnFromBackground()
        this.sendMarcajeBroadcast()
    }

    /**
     * Each branch hides the current fragment and shows the target, then records it. Returning true
     * lets the bar mark the item as selected, and false for any other id leaves the selection
     * unchanged.
     */
    private val navigationListener = object: BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean = when (item.itemId) {
            R.id.action_fichar -> {
                fragmentManager.beginTransaction().hide(currentFragment).show(clockInFragment).commit()
                currentFragment = clockInFragment
                true
            }
            R.id.action_marcajes -> {
                fragmentManager.beginTransaction().hide(currentFragment).show(markingsFragment).commit()
                currentFragment = markingsFragment
                true
            }
            R.id.action_profile -> {
                // On first use the profile fragment is added already hidden, and the next
                // transaction shows it like any other tab. The two commits run in that order.
                if ((profileFragment == null)) {
                    profileFragment = ProfileFragment()
                    fragmentManager.beginTransaction().add(R.id.main_container, profileFragment!!, "4").hide(profileFragment!!).commit()
                }
                fragmentManager.beginTransaction().hide(currentFragment).show(profileFragment!!).commit()
                currentFragment = profileFragment!!
                true
            }
            R.id.action_settings -> {
                fragmentManager.beginTransaction().hide(currentFragment).show(settingsFragment).commit()
                currentFragment = settingsFragment
                true
            }
            else -> false
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and is relayed as a local broadcast. The receiver is
     * registered in onStart and unregistered in onStop, so ticks arrive only while the activity is
     * visible.
     */
    private val timeTickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                when (action) {
                    Intent.ACTION_TIME_TICK -> this@MainActivity.sendTimeUpdatedBroadcast()
                }
            }
        }
    }

    /**
     * Both intervals are 1000 ms.
     */
    fun createLocationRequest(): LocationRequest {
        val request = LocationRequest.create()
        request.setInterval(1000L)
        request.setFastestInterval(1000L)
        // With a one-second interval, fixes keep coming until the first result stops the updates.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        return request
    }

    /**
     * With geolocation off, this only clears permissionRequested. Without the permission it asks
     * for it and returns, and onRequestPermissionsResult calls back here after a grant. With GPS
     * off it shows the dialog; accepting opens settings, which are handled in onActivityResult.
     * When both are ready it starts updates, and the flag is cleared below.
     */
    private fun requestLocationPermission() {
        if (AppPreferences.isMarcajeWithGeolocation()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        permissionRequestCode)

                permissionRequested = true
                return

            }else {
                if (!GpsHelper().isGpsEnabled(this)) {
                    permissionRequested = true

                    GpsHelper().showGpsDialog(this, object: GpsHelper.GpsDialogListener {
                        override fun onAccept() {
                            GpsHelper().openLocationSettings(this@MainActivity, gpsRequestCode)
                        }

                        // Cancelling ends the pending flow, so onResume may try again later.
                        override fun onCancel() {
                            permissionRequested = false

                            Toast.makeText(applicationContext, getString(R.string.gps_message),
                                    Toast.LENGTH_SHORT).show()
                        }
                    })
                    return

                }else {
                    startLocationUpdates()
                }
            }
        }

        permissionRequested = false
    }

    /**
     * True only when the fine location permission is granted and GPS is on.
     */
    private fun hasLocationAccess(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return GpsHelper().isGpsEnabled(this)
        }

        return false
    }

    /**
     * Sent after either biometric choice so listeners can read the new preference.
     */
    private fun sendBiometricAccessBroadcast() {
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.sendBroadcast(Intent("BROADCAST_SET_BIOMETRIC_ACCESS"))
    }

    private fun sendTimeUpdatedBroadcast() {
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.sendBroadcast(Intent("BROADCAST_HORA_ACTUALIZADA"))
    }

    /**
     * The action taken depends on the selected tab. The clock-in tab reloads its last entries and
     * marks the broadcast with FROM_BACKGROUND. The markings tab reloads its list. The broadcast
     * is sent in every case, without the extra for other tabs or when the bar is null.
     */
    private fun sendMarcajeBroadcast() {
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        val intent = Intent("BROADCAST_SEND_MARCAJE")

        if (main_navigation != null && main_navigation.selectedItemId == R.id.action_fichar) {
            clockInFragment.loadLastMarcajes()
            intent.putExtra("FROM_BACKGROUND", true)
        }else if (main_navigation != null && main_navigation.selectedItemId == R.id.action_marcajes) {
            markingsFragment.reloadMarcajes()
        }

        broadcastManager.sendBroadcast(intent)
    }

    /**
     * Asks only once: when biometric access is off, available, and not yet asked. The dialog
     * cannot be cancelled, so one of the two buttons runs, and each records the answer, broadcasts
     * it, then continues to the location flow. In every other case the location flow starts at
     * once.
     */
    private fun showBiometricPrompt() {
        if (!AppPreferences.isBiometricAccess() && BiometricAuth.isAvailable(this) && !AppPreferences.isBiometricAsked()) {

            val dialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
            dialogBuilder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_fingerprint))
            dialogBuilder.setMessage(getString(R.string.access_biometric))
            dialogBuilder.setCancelable(false)

            dialogBuilder.setPositiveButton(R.string.yes, object: DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    AppPreferences.setBiometricAsked(true)
                    AppPreferences.setBiometricAccess(true)

                    sendBiometricAccessBroadcast()

                    requestLocationPermission()
                }
            })

            dialogBuilder.setNegativeButton(R.string.no, object: DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    AppPreferences.setBiometricAsked(true)
                    AppPreferences.setBiometricAccess(false)

                    sendBiometricAccessBroadcast()

                    requestLocationPermission()
                }
            })

            val dialog = dialogBuilder.create()
            dialog.show()

        }else {
            requestLocationPermission()
        }
    }

    /**
     * Every caller reaches this only after the permission has been checked: directly in
     * requestLocationPermission, through hasLocationAccess in onResume, or after the GPS settings
     * flow, which starts only once permission is granted.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Set before the task completes so that a resume in the meantime does not start a second
        // request.
        locationUpdating = true

        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(this)
        }

        // Results are delivered on the main looper. The same callback object is passed to
        // removeLocationUpdates to stop them.
        val task = locationClient?.requestLocationUpdates(createLocationRequest(), locationCallback, Looper.getMainLooper())
        if (task != null) {
            task.addOnSuccessListener(object: OnSuccessListener<Void?> {
                override fun onSuccess(aVoid: Void?) {
                    locationUpdating = true
                    Log.d("Location", "Start request location")
                }
            }).addOnFailureListener(object: OnFailureListener {
                override fun onFailure(exception: Exception) {
                    Log.d("Location", "Fail to request location. Stopping the updating...")
                    // Clearing locationUpdating here lets a later resume try again.
                    removeLocationUpdates()
                }
            })
        }
    }

    private fun removeLocationUpdates() {
        // Acts when geolocation clock-ins are enabled in preferences or updates are still running.
        if (AppPreferences.isMarcajeWithGeolocation() || locationUpdating) {
            locationUpdating = false

            locationClient?.removeLocationUpdates(locationCallback)
            Log.d("Location", "Request location is stopped")
        }
    }

    // A single location fix is enough: updates stop after the first result
    private val locationCallback = object: LocationCallback() {
        // A result without a location is ignored and updates keep running until one arrives.
        override fun onLocationResult(result: LocationResult?) {
            if (result != null && result.lastLocation != null) {
                Log.d("Location", "Location received. Latitude: ${result.lastLocation.latitude}" +
                        " Longitude: ${result.lastLocation.longitude}")

                // The stored coordinates persist after updates stop and are cleared in onDestroy.
                CoordinatesStore.setLatitude(result.lastLocation.latitude)
                CoordinatesStore.setLongitude(result.lastLocation.longitude)

                removeLocationUpdates()
            }
        }
    }

    // region OVERRIDE
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The settings screen's result code is ignored and the GPS state is read again instead.
        // Permission was already granted before the GPS dialog, so only GPS is rechecked.
        if (requestCode == gpsRequestCode)  {
            permissionRequested =  false

            val isGpsEnabled: Boolean = GpsHelper().isGpsEnabled(this)
            if (isGpsEnabled)  {
                startLocationUpdates()
            }else {
                Toast.makeText(this, getString(R.string.gps_message),
                        Toast.LENGTH_SHORT).show()
            }

        }else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back from any other tab returns to clock-in, and only from clock-in does the activity handle
     * back normally.
     */
    override fun onBackPressed() {
        val item = this.main_navigation!!.selectedItemId

        if (item != R.id.action_fichar) {
            // Setting the item runs the navigation listener, which swaps the fragments.
            this.main_navigation!!.selectedItemId = R.id.action_fichar

        }else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // All tabs stay added and are only hidden or shown, so each keeps its state. Clock-in is
        // added last and left visible to match the initial currentFragment. Fragments restored from
        // a saved state are removed first, since these fields hold the new ones.
        if (savedInstanceState != null) {
            // commitNow applies the removals immediately, before the add transactions below are
            // queued.
            val restored = fragmentManager.beginTransaction()
            fragmentManager.fragments.forEach { restored.remove(it) }
            restored.commitNow()
        }
        fragmentManager.beginTransaction().add(R.id.main_container, settingsFragment, "3").hide(settingsFragment).commit()
        fragmentManager.beginTransaction().add(R.id.main_container, markingsFragment, "2").hide(markingsFragment).commit()
        fragmentManager.beginTransaction().add(R.id.main_container, clockInFragment, "1").commit()

        this.main_navigation!!.setOnNavigationItemSelectedListener(navigationListener)
        // Reselecting the markings tab scrolls it to the top, and reselecting any other tab does
        // nothing.
        this.main_navigation!!.setOnNavigationItemReselectedListener(object : BottomNavigationView.OnNavigationItemReselectedListener {
            override fun onNavigationItemReselected(item: MenuItem) {
                if ((item.itemId == R.id.action_marcajes)) {
                    this@MainActivity.markingsFragment.scrollToTop()
                }
            }
        })

        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        // The shortcut extra defaults to "" when missing, which matches neither action. Because
        // the result is observed on the main thread scheduler, the tab switch runs in a later
        // main-thread message, not inside onCreate.
        if (this.intent != null && intent.extras != null && intent.hasExtra("ACTION_SHORTCUT")) {
            var action = ""
            if (intent != null && intent.extras != null) {
                action = intent.getExtras().getString("ACTION_SHORTCUT", "")
            }

            val actionSingle = Single.just(action).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            if (actionSingle != null) {
                actionSingle.subscribe(object: DisposableSingleObserver<String>() {
                    override fun onError(e: Throwable) {
                        this.dispose()
                    }

                    override fun onSuccess(action: String) {
                        when {
                            (action == "MARCAJES") -> {
                                // Only switch tabs when another is selected. Setting the current
                                // item again would fire the reselected listener, and for the
                                // markings tab that calls scrollToTop.
                                if (this@MainActivity.main_navigation!!.selectedItemId != R.id.action_marcajes) {
                                    this@MainActivity.main_navigation!!.selectedItemId = R.id.action_marcajes
                                }
                            }
                            (action == "ALERTAS") -> {
                                // ALERTAS opens the settings tab, with the same guard against
                                // reselection.
                                if (this@MainActivity.main_navigation!!.selectedItemId != R.id.action_settings) {
                                    this@MainActivity.main_navigation!!.selectedItemId = R.id.action_settings
                                }
                            }
                        }

                        // Disposing after handling means the observer holds nothing once the
                        // single value is used.
                        this.dispose()
                    }
                })
            }
        }

        // Runs on every onCreate, including recreations. The prompt itself shows only until
        // answered, and the location flow follows either way.
        showBiometricPrompt()
    }

    /**
     * Stored coordinates are discarded with the activity, and any running updates are stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        CoordinatesStore.clear()

        removeLocationUpdates()
    }

    override fun onPause() {
        wasPaused = true
        super.onPause()
    }

    /**
     * A grant calls requestLocationPermission again, which now passes the permission check and
     * moves on to the GPS check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            permissionRequested = false

            // An empty grantResults means the request was interrupted, so it is handled as a
            // denial.
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_location_error, Toast.LENGTH_SHORT).show()

            }else {
                requestLocationPermission()
            }
        }
    }

    /**
     * Example: after a pause with geolocation on, no update running and no request pending,
     * updates restart only if both permission and GPS are on; otherwise nothing is asked here.
     */
    override fun onResume() {
        super.onResume()
        if (AppPreferences.isMarcajeWithGeolocation() && !locationUpdating && !permissionRequested && wasPaused) {
            if (hasLocationAccess()) {
                Log.d("Location", "Renew location")
                startLocationUpdates()
            }
        }

        // Reset so that another resume without a pause does not renew again.
        wasPaused = false
    }

    /**
     * Time ticks are registered in code here and paired with the unregister in onStop.
     */
    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        registerReceiver(timeTickReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(timeTickReceiver)
    }
    // endregion

    companion object
}
