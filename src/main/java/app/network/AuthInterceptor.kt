/*
 * OkHttp interceptor that treats an HTTP 401 as an expired session when a saved token exists.
 * Every response is returned unchanged, and logout happens as a side effect. The event is recorded
 * to Crashlytics, stored preferences are cleared, and the app restarts at the splash screen in a
 * fresh task. Requests whose URL contains "authenticate" are excluded, so a failed login does not
 * trigger logout.
 */
package app.network

import android.content.Intent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valtevel.lupe.LupeApplication
import com.valtevel.lupe.ui.activities.SplashActivity
import app.helpers.AppPreferences
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val response: Response = chain.proceed(request)

        if (response.code() == 401) {
            val token: String? = AppPreferences.getToken()
            // A missing or empty token means no session is active, so the 401 needs no logout.
            if (!token.isNullOrEmpty() && !isAuthenticateRequest(request)) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Unauthorized access."))
                logoutAndRedirect()
            }
        }

        return response
    }

    private fun isAuthenticateRequest(request: Request): Boolean {
        val fullPath = request.url().url().toString()
        // The check matches anywhere in the full URL, so a path like /api/authenticate/refresh is
        // also excluded.
        return fullPath.contains("authenticate")
    }

    private fun logoutAndRedirect() {
        val context = LupeApplication.getAppContext()
        AppPreferences.clear()
        val intent = SplashActivity.createIntent().apply {
            putExtra("FROM_LOGOUT", true)
            putExtra("ARG_AUTHENTICATION_REQUIRED", true)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            // NEW_TASK is needed because the intent starts from the application context. Combined
            // with CLEAR_TASK, it drops the old activity stack so back navigation cannot reach
            // signed-in screens.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

}
