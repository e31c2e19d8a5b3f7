// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client.exception;

/**
 * Any failure of the sign-in service; errorCode names what went wrong.
 */
public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MsalException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
