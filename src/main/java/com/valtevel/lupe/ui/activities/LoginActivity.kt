/*
 * Runs the sign-in screen. Users log in with a user name and password against the app's API, or,
 * if the API reports the name as an Azure AD account, through MSAL, whose access token is then
 * exchanged for the app's own token. Both paths end in loadUserProfile, which loads the session
 * and then the company, stores their fields in AppPreferences, and opens MainActivity or a login
 * dialog. At start-up the activity either signs out a cached MSAL account (after a logout) or
 * replays a stored user, optionally behind a biometric prompt. msalApp is created lazily once and
 * shared by every MSAL step, and a hidden gesture in the recovery dialog edits the API base URL.
 */
package com.valtevel.lupe.ui.activities

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import base.BaseActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalUiRequiredException
import com.valtevel.lupe.R
import com.valtevel.lupe.ViewIds
import com.valtevel.lupe.models.Company
import com.valtevel.lupe.models.Credentials
import com.valtevel.lupe.models.EmailHolder
import com.valtevel.lupe.models.Session
import com.valtevel.lupe.models.TokenResponse
import com.valtevel.lupe.widget.CustomTextView
import dialogs.LoginDialogFragment
import app.helpers.AppPreferences
import app.helpers.BiometricAuth
import app.helpers.NetworkUtils
import app.helpers.ViewStyler
import listeners.AuthResultListener
import io.reactivex.android.schedulers.AndroidSchedulers
import app.network.ApiService
import app.network.RetrofitProvider
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.reactivex.schedulers.Schedulers
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class LoginActivity : BaseActivity() {

    /**
     * Created in onCreate from RetrofitProvider. Most calls reach it through ?., so a null service
     * skips the request without a callback. loadUserProfile uses !! instead.
     */
    private var apiService: ApiService? = null
    /**
     * Single-account MSAL client. It stays null until createSingleAccountPublicClientApplication
     * reports onCreated. initAzureClient and initAzureAfterLogout create it only when it is
     * missing, and later steps reuse the same instance.
     */
    private var msalApp: ISingleAccountPublicClientApplication? = null
    /**
     * E-mail from the last reset request the server answered with a non-2xx status. The recovery
     * dialog prefills it, and a successful reset clears it again.
     */
    private var pendingEmail: String? = null

    /**
     * Wires keyboard and text listeners, chooses the start-up flow from the launching intent and
     * the stored user, then logs the signing-certificate digests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        // Done on the password keyboard clicks the login button, so the same validation and login
        // path runs as for a tap. Returning true consumes the action; any other action is left to
        // the default handling.
        findViewById<TextInputEditText>(ViewIds.passwordEditText)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById<Button>(ViewIds.loginButton).performClick()
                    true
                } else {
                    false
                }
            }

        Log.i("RELEASE", "Entramos en LoginActivity OnCreate")

        // A logout intent takes precedence. It only tears down the MSAL account and never
        // auto-logs in, even if a user is still stored. Otherwise a stored user is checked with
        // isAutoLogin true, which replays Azure or the stored credentials.
        if (intent.getBooleanExtra("FROM_LOGOUT", false)) {
            initAzureAfterLogout()
        } else if (AppPreferences.hasUser()) {
            checkAadUser(AppPreferences.getUser(), true)
        }

        val userEditText = findViewById<TextInputEditText>(ViewIds.userEditText)

        // Losing focus with text in the user field checks the trimmed name, so Azure users go
        // straight to MSAL sign-in. Leaving the field empty triggers no request.
        userEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && findViewById<TextInputEditText>(ViewIds.userEditText).text!!.isNotEmpty()) {
                checkAadUser(findViewById<TextInputEditText>(ViewIds.userEditText).text.toString().trim(), false)
            }
        }

        userEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Any edit turns off the error set by validateInputs, so the message goes away as soon
            // as the user starts correcting the field.
            override fun afterTextChanged(s: Editable?) {
                val layout = findViewById<TextInputLayout>(ViewIds.userTextInputLayout)
                if (layout.isErrorEnabled) {
                    layout.isErrorEnabled = false
                }
            }
        })

        findViewById<TextInputEditText>(ViewIds.passwordEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Same rule as for the user field, applied to the password error.
            override fun afterTextChanged(s: Editable?) {
                val layout = findViewById<TextInputLayout>(ViewIds.tilPasswordLogin)
                if (layout.isErrorEnabled) {
                    layout.isErrorEnabled = false
                }
            }
        })

        // Takes each signing certificate of the package, hashes it with SHA, and logs the Base64
        // digest. Every exception is only logged, so onCreate always completes.
        try {
            val info: PackageInfo = packageManager.getPackageInfo("com.valtevel.lupe", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.i("RELEASE hash key ->", String(Base64.encode(md.digest(), Base64.DEFAULT)))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("name not found", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }
    }

    /**
     * Ignores the view argument. It reads both fields only after validateInputs passes, so the !!
     * never sees empty input, and passes clearPasswordOnError true so a failed manual attempt
     * empties the password field.
     */
    fun onLogin(view: View) {
        if (validateInputs()) {
            val user = findViewById<TextInputEditText>(ViewIds.userEditText).text?.toString()!!
            val password = findViewById<TextInputEditText>(ViewIds.passwordEditText).text?.toString()!!
            loginWithCredentials(user, password, true)
        }
    }

    /**
     * Tests the user field first and returns at the first empty one, so at most one error shows at
     * a time. Length is checked untrimmed, so a field holding only spaces passes.
     */
    private fun validateInputs(): Boolean {
        if (findViewById<TextInputEditText>(ViewIds.userEditText).text?.length == 0) {
            findViewById<TextInputLayout>(ViewIds.userTextInputLayout)
                .error = getString(R.string.user_empty)
            return false
        }
        if (findViewById<TextInputEditText>(ViewIds.passwordEditText).text?.length == 0) {
            findViewById<TextInputLayout>(ViewIds.tilPasswordLogin)
                .error = getString(R.string.password_empty)
            return false
        }
        return true
    }

    /**
     * Builds the password-recovery dialog. It validates the e-mail locally, posts it with
     * resetPassword, and reports the result with a toast.
     */
    fun onRecoverPassword(view: View) {
        // The counter is local to this dialog instance and captured by the click listener, so each
        // newly opened dialog starts again at zero.
        var clickCount = 0
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        builder.setTitle(getString(R.string.title_dialog_recover_password))
        builder.setCancelable(true)

        val dialogView: View = LayoutInflater.from(this)
            .inflate(R.layout.layout_dialog_recover_password, findViewById(R.id.root_view_login), false)

        val emailInputLayout = dialogView.findViewById<TextInputLayout>(R.id.email_input_layout)
        val emailEditText = dialogView.findViewById<TextInputEditText>(R.id.email_input_edit_text)

        builder.setView(dialogView)
        // An e-mail the server rejected last time is put back into the field. Otherwise the empty
        // field gets focus so the user can type at once.
        pendingEmail?.let {
            emailEditText.setText(it)
        } ?: emailEditText.requestFocus()

        // lateinit because the listeners below refer to the dialog before builder.show() creates
        // it. They only fire once it is shown, by which time the dialog is set.
        lateinit var dialog: AlertDialog

        emailEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).callOnClick()
                true
            } else {
                false
            }
        }

        // Ten taps on the e-mail field open the API base URL dialog
        emailEditText.setOnClickListener {
            // The tenth tap resets the counter, closes this dialog by clicking its Cancel button,
            // and opens the URL dialog. Taps one to nine only count.
            clickCount++
            if (clickCount >= 10) {
                clickCount = 0
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick()
                showApiUrlDialog()
            }
        }

        // The positive button's handler is replaced after show, so the dialog stays open when
        // validation fails. It closes only by an explicit cancel once the e-mail is valid.
        builder.setPositiveButton(R.string.send, null)
        builder.setNegativeButton(android.R.string.cancel, null)

        dialog = builder.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val email = emailEditText.text.toString().trim().lowercase(Locale.getDefault())

            if (email.isEmpty()) {
                emailInputLayout.error = getString(R.string.empty_email)
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailInputLayout.error = getString(R.string.invalid_email)
            } else {
                // With a valid e-mail the dialog closes before the request starts. Every callback
                // below hides the loading indicator again.
                dialog.cancel()
                showLoading()

                apiService?.resetPassword(EmailHolder(email))?.enqueue(object : Callback<Void> {
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        // Only a 2xx reply clears pendingEmail. Any other status remembers this
                        // e-mail for the next dialog, while a network failure leaves pendingEmail
                        // as it was.
                        if (response.isSuccessful) {
                            pendingEmail = null
                            Toast.makeText(
                                applicationContext,
                                getString(R.string.review_your_email),
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            pendingEmail = email
                            Toast.makeText(
                                applicationContext,
                                getString(R.string.error_something_wrong),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        hideLoading()
                    }

                    override fun onFailure(call: Call<Void>, e: Throwable) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.error_something_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                        hideLoading()
                    }
                })
            }
        }
    }

    /**
     * On a 2xx reply it stores the returned idToken, the user and the password, then calls
     * loadUserProfile. The loading indicator stays up until that chain finishes.
     * clearPasswordOnError is false for replays of stored values, so the password field is left
     * alone.
     */
    private fun loginWithCredentials(user: String, password: String, clearPasswordOnError: Boolean) {
        showLoading()

        apiService?.authenticate(Credentials(user, password))?.enqueue(object : Callback<TokenResponse> {
            override fun onResponse(call: Call<TokenResponse>, response: Response<TokenResponse>) {
                if (response.isSuccessful) {
                    AppPreferences.setToken(response.body()?.idToken)
                    AppPreferences.setUser(user)
                    AppPreferences.setPassword(password)
                    loadUserProfile()
                } else {
                    // A non-2xx reply and a network failure are handled the same way: error toast,
                    // indicator hidden, and the password field optionally emptied.
                    showLoginError()
                    hideLoading()
                    if (clearPasswordOnError) {
                        findViewById<TextInputEditText>(ViewIds.passwordEditText).setText("")
                    }
                }
            }

            override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                showLoginError()
                hideLoading()
                if (clearPasswordOnError) {
                    findViewById<TextInputEditText>(ViewIds.passwordEditText).setText("")
                }
            }
        })
    }

    /**
     * Exchanges an MSAL access token, sent as a Bearer header, for the app's idToken. The user
     * name is stored before the request, so it stays saved even when the exchange fails.
     */
    private fun loginWithToken(user: String, token: String) {
        showLoading()

        AppPreferences.setUser(user)

        apiService?.authenticateAad("Bearer $token")?.enqueue(object : Callback<TokenResponse> {
            override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                hideLoading()
                showLoginError()
            }

            override fun onResponse(call: Call<TokenResponse>, response: Response<TokenResponse>) {
                // Loading is hidden before branching, so on success loadUserProfile runs without
                // the indicator.
                hideLoading()
                if (response.isSuccessful) {
                    AppPreferences.setToken(response.body()?.idToken)
                    loadUserProfile()
                } else {
                    showLoginError()
                }
            }
        })
    }

    /**
     * Two chained Singles, each run on the io scheduler and observed on the main thread. The
     * company request needs empresaId, which is only known once the session arrives. Both
     * subscriptions go into disposables.
     */
    private fun loadUserProfile() {
        disposables.add(
            apiService!!.getCurrentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Session>() {
                    override fun onSuccess(usuarioDTO: Session) {
                        // Missing ids are stored as -1L. Names, company name and the geolocation
                        // flag are stored as received.
                        AppPreferences.setPersonalId(usuarioDTO.personalId ?: -1L)
                        AppPreferences.setUserId(usuarioDTO.user?.id ?: -1L)
                        AppPreferences.setPersonalName(usuarioDTO.personalNombre)
                        AppPreferences.setCompanyName(usuarioDTO.empresaNombre)
                        AppPreferences.setMarcajeWithGeolocation(usuarioDTO.isGeolocalizacion)

                        disposables.add(
                            apiService!!.getCompany(usuarioDTO.empresaId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(object : DisposableSingleObserver<Company>() {
                                    override fun onSuccess(empresa: Company) {
                                        hideLoading()

                                        // Company settings are stored before the navigation
                                        // decision, so they are saved whichever screen follows.
                                        AppPreferences.setRequestsAvailable(empresa.solicitudes)
                                        AppPreferences.setVacationCarryOver(empresa.arrastreVacaciones)
                                        AppPreferences.setVacationDeadline(empresa.fechaTopeVacaciones)
                                        AppPreferences.setShowVacationBalance(empresa.mostrarSaldoVacaciones)

                                        // Only a non-null, non-zero personalId leads on. It tags
                                        // Crashlytics, opens MainActivity with ARG_ACTION_SHORTCUT
                                        // from the launching intent forwarded as ACTION_SHORTCUT,
                                        // and finishes this activity. A personalId of 0 shows
                                        // LoginDialogFragment and stays here.
                                        if (usuarioDTO.personalId != null && usuarioDTO.personalId != 0L) {
                                            FirebaseCrashlytics.getInstance().setUserId(usuarioDTO.personalId.toString())
                                            val mainIntent = Intent(applicationContext, MainActivity::class.java)
                                            mainIntent.putExtra("ACTION_SHORTCUT", intent.getStringExtra("ARG_ACTION_SHORTCUT"))
                                            startActivity(mainIntent)
                                            finish()
                                        } else {
                                            LoginDialogFragment().show(supportFragmentManager, "Login")
                                        }
                                    }

                                    // A failure at the company stage keeps the session fields
                                    // already written. Both stages report errors the same way.
                                    override fun onError(t: Throwable) {
                                        showLoginError()
                                        hideLoading()
                                    }
                                })
                        )
                    }

                    override fun onError(t: Throwable) {
                        showLoginError()
                        hideLoading()
                    }
                })
        )
    }

    /**
     * Asks the API whether the user is an Azure AD account. With no network it returns at once and
     * shows nothing. Otherwise it shows a loading end icon on the user field, which the later
     * paths clear.
     */
    private fun checkAadUser(user: String, isAutoLogin: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(this)) return

        ViewStyler.showLoadingEndIcon(findViewById<TextInputLayout>(ViewIds.userTextInputLayout))

        // The request sends the user in Credentials with a fixed second value, and the decision
        // rests on the Boolean body.
        apiService?.checkAadUser(Credentials(user, "0000"))?.enqueue(object : Callback<Boolean> {
            override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                if (response.isSuccessful) {
                    Log.i("RELEASE", "CheckAadUser-> El usuario es AAD")
                    // Auto-login: an AAD user goes to the biometric prompt or straight to Azure. A
                    // non-AAD user with a stored password goes to the prompt or a silent
                    // credential replay. A non-AAD user without one has the password cleared and
                    // stops. Manual entry: only AAD users continue, and others wait for the login
                    // button.
                    if (isAutoLogin) {
                        hideUserLoading()
                        if (response.body()!!) {
                            if (AppPreferences.isBiometricAccess()) {
                                loginWithBiometrics(true)
                            } else {
                                initAzureClient()
                            }
                        } else {
                            if (AppPreferences.hasPassword()) {
                                if (AppPreferences.isBiometricAccess()) {
                                    loginWithBiometrics(false)
                                } else {
                                    loginWithCredentials(AppPreferences.getUser(), AppPreferences.getPassword(), false)
                                }
                            } else {
                                AppPreferences.setPassword(null)
                                hideUserLoading()
                            }
                        }
                    } else {
                        if (response.body()!!) {
                            initAzureClient()
                        } else {
                            hideUserLoading()
                        }
                    }
                } else {
                    // A non-2xx reply shows the error toast, which also clears the end icon.
                    showLoginError()
                }
            }

            // A network failure is logged and reported the same way as a non-2xx reply.
            override fun onFailure(call: Call<Boolean>, t: Throwable) {
                Log.i("RELEASE", "Fallo al comprobar AAD: ${t.message}")
                showLoginError()
            }
        })
    }

    /**
     * Reached when the biometric prompt is cancelled. The work is posted to the UI thread because
     * clearSession touches views through showLoginError.
     */
    private fun onSessionExpired() {
        // clearSession shows the login error itself.
        runOnUiThread {
            clearSession()
        }
    }

    /**
     * Resets both ids to -1L and clears token, user, password, names, and the biometric and
     * geolocation flags, then reports the error.
     */
    private fun clearSession() {
        AppPreferences.setPersonalId(-1L)
        AppPreferences.setUserId(-1L)
        AppPreferences.setToken(null)
        AppPreferences.setUser(null)
        AppPreferences.setPassword(null)
        AppPreferences.setBiometricAccess(false)
        AppPreferences.setCompanyName(null)
        AppPreferences.setPersonalName(null)
        AppPreferences.setMarcajeWithGeolocation(false)

        showLoginError()
    }

    /**
     * Reuses msalApp when present. Otherwise it creates the client from
     * R.raw.auth_config_single_account and acquires a token only in onCreated, since the client
     * does not exist before then. A creation error is recorded in Crashlytics and reported.
     */
    private fun initAzureClient() {
        Log.i("RELEASE", "Inicializa SDK Azure")
        if (msalApp != null) {
            acquireAzureToken()
        } else {
            PublicClientApplication.createSingleAccountPublicClientApplication(
                this,
                R.raw.auth_config_single_account,
                object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                    override fun onCreated(application: ISingleAccountPublicClientApplication) {
                        Log.i("RELEASE", "OnCreate de Single Account Azure")
                        msalApp = application
                        acquireAzureToken()
                    }

                    override fun onError(exception: MsalException) {
                        Log.i("RELEASE", "Fallo al crear Single Account Azure: ${exception.message}")
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        exception.printStackTrace()
                        showLoginError()
                    }
                })
        }
    }

    /**
     * Uses the same lazy creation as initAzureClient, but ends in checkAzureAccount, which signs
     * out any cached account instead of acquiring a token.
     */
    private fun initAzureAfterLogout() {
        if (msalApp != null) {
            checkAzureAccount()
        } else {
            PublicClientApplication.createSingleAccountPublicClientApplication(
                this,
                R.raw.auth_config_single_account,
                object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                    override fun onCreated(application: ISingleAccountPublicClientApplication) {
                        msalApp = application
                        checkAzureAccount()
                    }

                    override fun onError(exception: MsalException) {
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        exception.printStackTrace()
                        showLoginError()
                    }
                })
        }
    }

    /**
     * Relies on msalApp being set by its callers. With a cached account it tries silent
     * acquisition against the common authority. Without one it starts the interactive signIn. A
     * failed account lookup shows the login error.
     */
    private fun acquireAzureToken() {
        msalApp!!.getCurrentAccountAsync(object : ISingleAccountPublicClientApplication.CurrentAccountCallback {
            override fun onAccountLoaded(activeAccount: IAccount?) {
                if (activeAccount != null) {
                    msalApp!!.acquireTokenSilentAsync(
                        getGraphScopes(),
                        "https://login.microsoftonline.com/common",
                        buildAzureSilentCallback()
                    )
                } else {
                    msalApp?.signIn(this@LoginActivity, null, getGraphScopes(), buildAzureLoginCallback())
                }
            }

            override fun onAccountChanged(priorAccount: IAccount?, currentAccount: IAccount?) {}

            override fun onError(exception: MsalException) {
                showLoginError()
            }
        })
    }

    /**
     * Signs out only when an account is cached. With none, nothing further happens and no message
     * is shown.
     */
    private fun checkAzureAccount() {
        msalApp?.getCurrentAccountAsync(object : ISingleAccountPublicClientApplication.CurrentAccountCallback {
            override fun onAccountLoaded(activeAccount: IAccount?) {
                if (activeAccount != null) {
                    signOutAzure()
                }
            }

            override fun onAccountChanged(priorAccount: IAccount?, currentAccount: IAccount?) {}

            override fun onError(exception: MsalException) {
                showLoginError()
            }
        })
    }

    /**
     * Used for both interactive signIn and acquireToken. Success clears the icon and hands the
     * account's username and access token to loginWithToken. Cancel and error only clear the icon
     * and show no toast.
     */
    private fun buildAzureLoginCallback(): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                ViewStyler.clearEndIcon(findViewById<TextInputLayout>(ViewIds.userTextInputLayout))

                val authInfo = authenticationResult.account
                val user = authInfo.username
                val token = authenticationResult.accessToken
                loginWithToken(user, token)
            }

            override fun onCancel() {
                ViewStyler.clearEndIcon(findViewById<TextInputLayout>(ViewIds.userTextInputLayout))
                Log.d("Graph SDK", "User cancelled login.")
            }

            override fun onError(exception: MsalException) {
                ViewStyler.clearEndIcon(findViewById<TextInputLayout>(ViewIds.userTextInputLayout))
                FirebaseCrashlytics.getInstance().recordException(exception)
                exception.printStackTrace()
            }
        }
    }

    /**
     * Used for silent acquisition. Success hides loading and passes the account's username and
     * access token to loginWithToken, just as the interactive callback does.
     */
    private fun buildAzureSilentCallback(): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                hideLoading()

                val authInfo = authenticationResult.account
                val user = authInfo.username
                val token = authenticationResult.accessToken

                loginWithToken(user, token)
            }

            override fun onCancel() {
                Log.d("", "")
            }

            override fun onError(exception: MsalException) {
                hideLoading()
                // A sign-in that needs the user again (expired or revoked) goes on interactively.
                if (exception is MsalUiRequiredException) {
                    msalApp?.acquireToken(this@LoginActivity, getGraphScopes(), buildAzureLoginCallback())
                } else {
                    showLoginError()
                }
            }
        }
    }

    /**
     * Sign-out results are ignored in both callbacks, so a failed sign-out shows nothing.
     */
    private fun signOutAzure() {
        if (msalApp == null) return
        msalApp?.signOut(object : ISingleAccountPublicClientApplication.SignOutCallback {
            override fun onSignOut() {}
            override fun onError(exception: MsalException) {}
        })
    }

    /**
     * The single Graph scope passed to every MSAL request in this class.
     */
    private fun getGraphScopes(): Array<String> {
        return arrayOf("user.read")
    }

    /**
     * Shows the stored base URL next to the default. Restore writes the default and closes the
     * dialog. Accept takes any non-empty text, trimmed and lowercased. The value is only written
     * to AppPreferences.
     */
    private fun showApiUrlDialog() {
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        builder.setTitle(getString(R.string.title_dialog_change_api_base_url))
        builder.setCancelable(true)

        val dialogView: View = LayoutInflater.from(this)
            .inflate(R.layout.layout_dialog_change_api_base_url, findViewById(R.id.root_view_login), false)

        val currentUrlTextView = dialogView.findViewById<CustomTextView>(R.id.tv_current_url)
        val defaultUrlTextView = dialogView.findViewById<CustomTextView>(R.id.tv_default_url)
        val inputLayout = dialogView.findViewById<TextInputLayout>(R.id.url_input_layout)
        val inputEditText = dialogView.findViewById<TextInputEditText>(R.id.url_input_edit_text)

        currentUrlTextView.text = getString(R.string.current_url, AppPreferences.getApiBaseUrl())
        defaultUrlTextView.text = getString(R.string.default_url, "https://app.example:8888/api/")

        builder.setView(dialogView)
        // lateinit for the same reason as in the recovery dialog: the Restore lambda cancels a
        // dialog that only exists after show.
        lateinit var dialog: AlertDialog
        builder.setNeutralButton(R.string.restore) { _, _ ->
            AppPreferences.setApiBaseUrl("https://app.example:8888/api/")
            dialog.cancel()
        }

        builder.setPositiveButton(R.string.accept, null)
        builder.setNegativeButton(android.R.string.cancel, null)

        dialog = builder.show()

        // As in the recovery dialog, the positive handler is set after show, so empty input keeps
        // the dialog open and shows an error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val url = inputEditText.text.toString().trim().lowercase(Locale.getDefault())
            if (url.isEmpty()) {
                inputLayout.error = getString(R.string.empty_url)
            } else {
                AppPreferences.setApiBaseUrl(url.trim())
                dialog.cancel()
            }
        }
    }

    private fun hideUserLoading() {
        ViewStyler.clearEndIcon(findViewById<TextInputLayout>(ViewIds.userTextInputLayout))
    }

    /**
     * Shared by every failure path. Besides the toast, it clears the user field's end icon so the
     * spinner from checkAadUser does not stay visible.
     */
    private fun showLoginError() {
        Toast.makeText(
            this@LoginActivity,
            getString(R.string.error_login),
            Toast.LENGTH_SHORT
        ).show()
        ViewStyler.clearEndIcon(findViewById<TextInputLayout>(ViewIds.userTextInputLayout))
    }

    /**
     * On success it returns to the UI thread and resumes either Azure sign-in or the
     * stored-credential replay, depending on isAadUser. onFailure does nothing. Cancel wipes the
     * whole stored session through onSessionExpired.
     */
    private fun loginWithBiometrics(isAadUser: Boolean) {
        BiometricAuth.showPrompt(this, object : AuthResultListener {
            override fun onSuccess() {
                runOnUiThread {
                    if (isAadUser) {
                        initAzureClient()
                    } else {
                        loginWithCredentials(AppPreferences.getUser(), AppPreferences.getPassword(), false)
                    }
                }
            }

            override fun onFailure() {}

            override fun onCancel() {
                this@LoginActivity.onSessionExpired()
            }
        })
    }
}
