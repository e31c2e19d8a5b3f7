package app.network

import android.content.Intent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valtevel.lupe.LupeApplication
import com.valtevel.lupe.ui.activities.SplashActivity
import app.helpers.AppPreferences
import r9.d0_2
import r9.f0_2
import r9.y_2

class AuthInterceptor : y_2 {
    override fun a(chain: y_2.a_2): f0_2 {
        val request: d0_2 = chain.c()
        val response: f0_2 = chain.a(request)

        // A 401 logs out only when a token is stored and the call is not an authenticate one, so a
        // rejected sign-in reaches its caller; the response is returned either way.
        if (response.Q() == 401) {
            val token: String? = AppPreferences.getToken()
            if (!token.isNullOrEmpty() && !isAuthenticateRequest(request)) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Unauthorized access."))
                logoutAndRedirect()
            }
        }

        return response
    }

    private fun isAuthenticateRequest(request: d0_2): Boolean {
        val fullPath = request.j().s().toString()
        // Substring match: any request whose path string contains "authenticate" anywhere is
        // exempt.
        return fullPath.contains("authenticate")
    }

    private fun logoutAndRedirect() {
        val context = LupeApplication.appContext
        AppPreferences.clear()
        val intent = Intent(SplashActivity.getIntentAction()).apply {
            putExtra("FROM_LOGOUT", true)
            putExtra("ARG_AUTHENTICATION_REQUIRED", true)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            // NEW_TASK is required to start from the application context; CLEAR_TASK drops the
            // whole back stack.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

}
