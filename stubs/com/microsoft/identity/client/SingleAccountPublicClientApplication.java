// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client;

import android.app.Activity;
import android.util.Base64;

import com.microsoft.identity.client.exception.MsalException;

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
     * The account this instance reported last, to tell when another instance changed it.
     */
    private Account lastLoadedAccount;

    private boolean loadedOnce;

    SingleAccountPublicClientApplication() {
    }

    private static synchronized Account currentAccount() {
        return signedInAccount;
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
            account = signedInAccount;
        }
        lastLoadedAccount = account;
        postToMain(() -> callback.onSuccess(new Result(account)));
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, String authority, final AuthenticationCallback callback) {
        if (scopes == null || scopes.length == 0) {
            postToMain(() -> callback.onError(new MsalException("invalid_parameter", "No scopes requested")));
            return;
        }
        final Account account = currentAccount();
        if (account == null) {
            postToMain(() -> callback.onError(new MsalException("no_current_account", "No account is signed in")));
            return;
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
