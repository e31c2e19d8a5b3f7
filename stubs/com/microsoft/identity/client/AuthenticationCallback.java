// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/**
 * Outcome of signIn or acquireTokenSilentAsync, delivered on the main thread.
 */
public interface AuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    /**
     * The user left the sign-in page without signing in.
     */
    void onCancel();
}
