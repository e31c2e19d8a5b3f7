// Stand-in for the Microsoft Authentication Library (MSAL for Android, com.microsoft.identity.client):
// the subset LoginActivity uses for Azure AD sign-in. No Microsoft service is called; the signed-in
// account lives in memory for the process (see PublicClientApplication).
package com.microsoft.identity.client;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Entry point of the sign-in service. Instead of Microsoft's sign-in page, interactive sign-in
 * uses the account set with setInteractiveAccount: what a user would type on that page.
 */
public class PublicClientApplication {

    private static String interactiveAccount;

    PublicClientApplication() {
    }

    /**
     * The account the user signs in with on the (simulated) sign-in page when signIn gets no
     * loginHint. null means the user leaves the page, and signIn reports onCancel.
     */
    public static synchronized void setInteractiveAccount(String username) {
        interactiveAccount = username;
    }

    static synchronized String getInteractiveAccount() {
        return interactiveAccount;
    }

    /**
     * Reads the configuration from the raw resource configFileResourceId, which must hold a JSON
     * object with a client_id (and, if it names an account_mode, "SINGLE"). A missing or invalid
     * configuration is reported to listener.onError.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        try {
            checkConfiguration(context, configFileResourceId);
        } catch (MsalException e) {
            postToMain(() -> listener.onError(e));
            return;
        }
        final SingleAccountPublicClientApplication application = new SingleAccountPublicClientApplication();
        postToMain(() -> listener.onCreated(application));
    }

    private static void checkConfiguration(Context context, int resourceId) throws MsalException {
        String text;
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Resources.NotFoundException | IOException e) {
            throw new MsalException("invalid_configuration", "Configuration resource cannot be read", e);
        }

        JSONObject config;
        try {
            config = new JSONObject(text);
        } catch (JSONException e) {
            throw new MsalException("invalid_configuration", "Configuration is not a JSON object", e);
        }
        if (config.optString("client_id").trim().isEmpty()) {
            throw new MsalException("invalid_configuration", "Configuration has no client_id");
        }
        // A file with no account_mode passes here, whereas MSAL falls back to its default MULTIPLE
        // mode and reports an error when a single-account application is created.
        if (config.has("account_mode") && !"SINGLE".equalsIgnoreCase(config.optString("account_mode"))) {
            throw new MsalException("invalid_configuration", "Configuration is not for a single-account application");
        }
    }

    /**
     * Callbacks always arrive later on the main thread, never inside the call that asked for them.
     */
    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
