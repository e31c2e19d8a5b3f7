// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client;

/**
 * A signed-in Microsoft account.
 */
public interface IAccount {

    /**
     * The user's sign-in name, e.g. an e-mail address.
     */
    String getUsername();
}
