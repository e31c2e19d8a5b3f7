/*
 * Receives the three outcomes of a prompt; code that updates views from them must switch to the
 * main thread first.
 */
package listeners

/**
 * Outcome of a biometric check (BiometricAuth.showPrompt). The callbacks may arrive on a
 * background thread.
 */
interface AuthResultListener {
    fun onSuccess()

    fun onFailure()

    /**
     * The user dismissed the prompt.
     */
    fun onCancel()
}
