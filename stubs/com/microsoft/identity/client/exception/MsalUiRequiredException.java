// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client.exception;

/**
 * A token cannot be had without the user: the sign-in must go through the sign-in page again.
 */
public class MsalUiRequiredException extends MsalException {

    public MsalUiRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
