// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

/**
 * A client application with at most one signed-in account at a time. Every callback runs on the
 * main thread.
 */
public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {

    /**
     * Reports the signed-in account, or null when nobody is signed in.
     */
    void getCurrentAccountAsync(CurrentAccountCallback callback);

    /**
     * Interactive sign-in: the account named by loginHint, or when it is null the one the user
     * enters on the sign-in page. Fails when an account is already signed in.
     */
    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    /**
     * A new token for the signed-in account, without any page; fails when nobody is signed in, and
     * with MsalUiRequiredException while the sign-in needs the user again.
     */
    void acquireTokenSilentAsync(String[] scopes, String authority, AuthenticationCallback callback);

    /**
     * A new token for the signed-in account through the sign-in page, where the user signs in
     * with that account again.
     */
    void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);

    void signOut(SignOutCallback callback);

    interface CurrentAccountCallback {
        void onAccountLoaded(IAccount activeAccount);

        /**
         * The account changed since the last time it was loaded.
         */
        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }

    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }
}
