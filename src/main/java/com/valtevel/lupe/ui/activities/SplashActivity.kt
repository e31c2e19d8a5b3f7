/*
 * Splash screen that asks the Play in-app update service for update info and only then moves on to
 * LoginActivity, staying visible for at least minSplashDuration milliseconds. onCreate records the
 * start time and requests update info. If an immediate update is available, it starts the update
 * flow with request code 200. Otherwise, unless a developer-triggered update is in progress, or if
 * the check fails, it calls waitForMinDuration, which either posts navigateRunnable for the
 * remaining time or navigates at once. onResume restarts an update that is already in progress,
 * and onActivityResult closes the splash when the update is cancelled or fails.
 */
package com.valtevel.lupe.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import base.BaseActivity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.valtevel.lupe.LupeApplication
import com.valtevel.lupe.R
import app.helpers.NotificationHelper

class SplashActivity : BaseActivity() {

    private var startTime: Long = 0
    private var currentTime: Long = 0
    private var shortcutAction: String? = null
    private var fromLogout = false
    var appUpdateManager: AppUpdateManager? = null
        private set
    private var handler: Handler? = null
    /**
     * Example: if the check answers after 500 ms, navigation is posted 1200 ms later; if it
     * answers after 2000 ms, navigation happens at once.
     */
    private val minSplashDuration = 1700L
    /**
     * The isFinishing check stops a delayed run from launching login after the splash has begun
     * closing; onDestroy also removes the pending callback.
     */
    private val navigateRunnable = Runnable {
        if (!isFinishing) proceedToLogin()
    }

    private fun waitForMinDuration() {
        // A check that answers after this splash was destroyed (rotated or closed) starts nothing.
        if (isDestroyed) return
        currentTime = System.currentTimeMillis()
        val elapsed = currentTime - startTime
        if (elapsed < minSplashDuration) {
            // Handler() binds to the looper of the calling thread, the one the update-check
            // listener runs on.
            handler = Handler()
            handler?.postDelayed(navigateRunnable, minSplashDuration - elapsed)
        } else {
            proceedToLogin()
        }
    }

    private fun proceedToLogin() {
        if (intent != null) {
            // Only these three action names are forwarded; any other action leaves shortcutAction
            // empty.
            if (intent.action != null && listOf("ALERTAS", "MARCAJES", "FICHAR").contains(intent.action!!)) {
                shortcutAction = intent.action
            }
            // Opening from a notification clears every notification shown by the app.
            if (intent.getBooleanExtra("ACCESS_FROM_PUSH", false)) {
                NotificationHelper.cancelAllNotifications(this)
            }
        }
        // Login always receives a non-null string, which is empty when there is no shortcut.
        if (shortcutAction == null) shortcutAction = ""
        launchLogin()
    }

    private fun launchLogin() {
        startActivity(Intent(applicationContext, LoginActivity::class.java).apply {
            putExtra("FROM_LOGOUT", fromLogout)
            putExtra("ARG_ACTION_SHORTCUT", shortcutAction)
        })
        // The splash finishes right after starting login, so Back does not return to it.
        finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 200 is the request code passed to both update-flow starts. Only cancel and failure are
        // handled; each shows a toast and closes the splash without navigating.
        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this@SplashActivity, getString(R.string.in_app_update_result_canceled), Toast.LENGTH_SHORT).show()
                finish()
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                Toast.makeText(this@SplashActivity, getString(R.string.in_app_update_result_failed), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Read once here and passed unchanged to LoginActivity.
        fromLogout = intent.getBooleanExtra("FROM_LOGOUT", false)
        if (intent.getBooleanExtra("ARG_AUTHENTICATION_REQUIRED", false)) {
            Toast.makeText(this, getString(R.string.authentication_required), Toast.LENGTH_SHORT).show()
        }
        // Taken before the update check, so time spent waiting for the check counts toward the
        // minimum duration.
        startTime = System.currentTimeMillis()
        appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfo = appUpdateManager?.appUpdateInfo
        // Navigation waits for the update check. It continues only when no immediate update
        // applies or the check fails. An update already in progress is resumed by onResume.
        appUpdateInfo?.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // This path never navigates; the outcome of the update flow arrives in
                // onActivityResult.
                appUpdateManager?.startUpdateFlowForResult(
                    info,
                    AppUpdateType.IMMEDIATE,
                    this@SplashActivity,
                    200
                )
            } else if (info.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                waitForMinDuration()
            }
        }?.addOnFailureListener { waitForMinDuration() }
    }

    public override fun onDestroy() {
        handler?.removeCallbacks(navigateRunnable)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // This runs on the first resume as well, right after onCreate, so update info is requested
        // twice. Here only an update already in progress starts the flow. The !! relies on
        // onCreate having set appUpdateManager.
        appUpdateManager!!.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this@SplashActivity,
                    200
                )
            }
        }
    }

    companion object {
        /**
         * The intent is built from the application context, not from the caller's context.
         */
        fun createIntent() = Intent(LupeApplication.getAppContext(), SplashActivity::class.java)
    }
}
