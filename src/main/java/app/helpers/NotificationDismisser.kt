package app.helpers

import com.valtevel.lupe.LupeApplication

/**
 * Clears the reminder notifications once the user has punched.
 */
object NotificationType {
    @JvmStatic
    fun dismiss() {
        NotificationHelper.cancelAllNotifications(LupeApplication.getAppContext())
    }
}
