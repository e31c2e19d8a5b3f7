// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client;

import android.app.Activity;
import android.util.Base64;

import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.nio.charset.StandardCharsets;

/**
 * The single-account application. The signed-in account is shared by every instance in the
 * process, as the real service shares it through its own storage.
 */
public class SingleAccountPublicClientApplication extends PublicClientApplication implements ISingleAccountPublicClientApplication {

    /**
     * The form of access token the app's stub API accepts on authenticate/aad-token.
     */
    private static final String TOKEN_PREFIX = "standin-aad.";

    private static Account signedInAccount;

    /**
     * Set when the signed-in account's sign-in expired, as when its refresh token runs out.
     */
    private static boolean interactionRequired;

    /**
     * The account this instance reported last, to tell when another instance changed it.
     */
    private Account lastLoadedAccount;

    private boolean loadedOnce;

    SingleAccountPublicClientApplication() {
    }

    private static synchronized Account currentAccount() {
        return signedInAccount;
    }

    /**
     * The signed-in account's sign-in expires: silent requests fail until the user signs in again.
     */
    public static synchronized void expireSignIn() {
        // MSAL has no such method; here it marks the sign-in as expired, so
        // acquireTokenSilentAsync fails with MsalUiRequiredException until signIn or acquireToken
        // clears the flag.
        interactionRequired = true;
    }

    @Override
    public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
        final Account current = currentAccount();
        final Account prior = lastLoadedAccount;
        final boolean changed = loadedOnce && prior != current;
        lastLoadedAccount = current;
        loadedOnce = true;
        postToMain(() -> {
            if (changed) {
                callback.onAccountChanged(prior, current);
            }
            callback.onAccountLoaded(current);
        });
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
        if (activity == null) {
            postToMain(() -> callback.onError(new MsalException("invalid_parameter", "The sign-in page needs an activity")));
            return;
        }
        if (scopes == null || scopes.length == 0) {
            postToMain(() -> callback.onError(new MsalException("invalid_parameter", "No scopes requested")));
            return;
        }
        // No sign-in page is shown and no password is checked: a login hint, when given, becomes
        // the signed-in username as it is, while in MSAL the hint only fills in the Microsoft
        // sign-in page ahead of time.
        final String username = loginHint != null ? loginHint : getInteractiveAccount();
        if (username == null || username.trim().isEmpty()) {
            postToMain(callback::onCancel);
            return;
        }
        final Account account;
        synchronized (SingleAccountPublicClientApplication.class) {
            if (signedInAccount != null) {
                postToMain(() -> callback.onError(new MsalException("invalid_parameter",
                        "An account is already signed in: " + signedInAccount.getUsername())));
                return;
            }
            signedInAccount = new Account(username.trim());
            interactionRequired = false;
            account = signedInAccount;
        }
        lastLoadedAccount = account;
        postToMain(() -> callback.onSuccess(new Result(account)));
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, String authority, final AuthenticationCallback callback) {
        // authority is ignored and scopes are only checked for being empty; MSAL uses both to ask
        // the Microsoft identity platform for a token.
        if (scopes == null || scopes.length == 0) {
            postToMain(() -> callback.onError(new MsalException("invalid_parameter", "No scopes requested")));
            return;
        }
        final Account account = currentAccount();
        if (account == null) {
            postToMain(() -> callback.onError(new MsalException("no_current_account", "No account is signed in")));
            return;
        }
        synchronized (SingleAccountPublicClientApplication.class) {
            if (interactionRequired) {
                postToMain(() -> callback.onError(new MsalUiRequiredException("invalid_grant", "The sign-in expired")));
                return;
            }
        }
        postToMain(() -> callback.onSuccess(new Result(account)));
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, final AuthenticationCallback callback) {
        final Account account = currentAccount();
        final String username = getInteractiveAccount();
        if (account == null) {
            postToMain(() -> callback.onError(new MsalException("no_current_account", "No account is signed in")));
            return;
        }
        if (username == null || username.trim().isEmpty()) {
            postToMain(callback::onCancel);
            return;
        }
        if (!account.getUsername().equalsIgnoreCase(username.trim())) {
            postToMain(() -> callback.onError(new MsalException("invalid_parameter",
                    "Another account is signed in: " + account.getUsername())));
            return;
        }
        synchronized (SingleAccountPublicClientApplication.class) {
            interactionRequired = false;
        }
        postToMain(() -> callback.onSuccess(new Result(account)));
    }

    @Override
    public void signOut(final SignOutCallback callback) {
        final boolean hadAccount;
        synchronized (SingleAccountPublicClientApplication.class) {
            hadAccount = signedInAccount != null;
            signedInAccount = null;
        }
        lastLoadedAccount = null;
        if (hadAccount) {
            postToMain(callback::onSignOut);
        } else {
            postToMain(() -> callback.onError(new MsalException("no_current_account", "No account is signed in")));
        }
    }

    private static final class Account implements IAccount {
        private final String username;

        Account(String username) {
            this.username = username;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String toString() {
            return "Account(" + username + ")";
        }
    }

    private static final class Result implements IAuthenticationResult {
        private final Account account;
        private final String accessToken;

        Result(Account account) {
            this.account = account;
            // The token is made here from the username alone and is the same for any scopes;
            // MSAL's access tokens are issued by the Microsoft identity platform.
            this.accessToken = TOKEN_PREFIX + Base64.encodeToString(
                    account.getUsername().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }

        @Override
        public IAccount getAccount() {
            return account;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }
    }
}
