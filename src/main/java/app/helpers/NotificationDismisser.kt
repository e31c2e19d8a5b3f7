/*
 * Cancels all of the app's notifications through NotificationHelper with the application context,
 * so no activity is needed; @JvmStatic lets Java call it without INSTANCE.
 */
package app.helpers

import com.valtevel.lupe.LupeApplication

/**
 * Clears the reminder notifications once the user has punched.
 */
object NotificationDismisser {
    @JvmStatic
    fun dismiss() {
        NotificationHelper.cancelAllNotifications(LupeApplication.getAppContext())
    }
}
