/*
 * Checks whether biometric authentication can be used and shows the system biometric prompt,
 * turning its outcome into calls on an AuthResultListener. showPrompt wraps the listener in a
 * private callback, builds a prompt bound to the activity and the shared executor, then starts
 * authentication. The callback sends a user cancel to onCancel, any other error to onFailure and a
 * success to onSuccess. Apart from the executor, nothing is kept between prompts.
 */
package app.helpers

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.valtevel.lupe.R
import listeners.AuthResultListener
import java.util.concurrent.Executors

class BiometricAuth {
    companion object {
        // The prompt's callbacks run on this background thread, not the main thread, so listener
        // code must switch to the UI thread before it touches views. One thread serves every prompt.
        private val executor = Executors.newSingleThreadExecutor()

        fun isAvailable(context: Context): Boolean {
            val biometricManager = BiometricManager.from(context)
            // Only BIOMETRIC_SUCCESS counts as available. Every other status returns false.
            return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        }

        fun showPrompt(activity: FragmentActivity, listener: AuthResultListener) {
            val callback = BiometricAuthCallback(listener)

            val biometricPrompt =
                BiometricPrompt(activity, executor, callback)

            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.access_biometric))
                .setNegativeButtonText(activity.getString(R.string.cancel))
                .setConfirmationRequired(false)
                .build()

            biometricPrompt.authenticate(promptInfo)
        }

        private class BiometricAuthCallback(private val listener: AuthResultListener) : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Only ERROR_USER_CANCELED maps to onCancel. Pressing the prompt's own Cancel
                // button reports ERROR_NEGATIVE_BUTTON, so it reaches onFailure. A single
                // unrecognised attempt calls onAuthenticationFailed, which is not overridden, so
                // the prompt stays open and the listener hears nothing.
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED)
                    listener.onCancel()
                else listener.onFailure()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                listener.onSuccess()
            }
        }
    }

}
