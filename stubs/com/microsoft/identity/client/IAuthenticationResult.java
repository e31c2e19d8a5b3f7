// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client;

/**
 * What a successful sign-in or token request returns.
 */
public interface IAuthenticationResult {

    IAccount getAccount();

    /**
     * Sent as the bearer token to the app's API.
     */
    String getAccessToken();
}
