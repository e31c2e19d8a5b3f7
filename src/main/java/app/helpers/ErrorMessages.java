/*
 * Turns a failed Retrofit response into user-facing text, but only when its error body is declared
 * as application/problem+json. The body is parsed by Gson into a map. The "message" value has its
 * dots replaced by underscores and is then looked up as a string resource name, with the "title"
 * value as the fallback. For example, "auth.expired" is looked up as the resource auth_expired.
 * Any other content type, or a body with neither field, gives null.
 */
package app.helpers;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class ErrorMessages {

    public static String getErrorMessage(Context context, Response<?> response) {
        String errorMsg = null;
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            if ("application".equalsIgnoreCase(errorBody.contentType().type())
                    && "problem+json".equalsIgnoreCase(errorBody.contentType().subtype())) {
                Gson gson = new Gson();
                // Reading charStream consumes the error body, so no other code can read it again
                // afterwards.
                Map<String,Object> error = gson.fromJson(errorBody.charStream(), Map.class);
                String stringResource = null;
                if(error.get("message") != null) {
                    // The regex escapes the dot, so only literal dots are replaced.
                    stringResource = getStringResource(context, error.get("message").toString().replaceAll("\\.", "_"));
                }
                if (stringResource == null && error.get("title") != null){
                    stringResource = error.get("title").toString();
                }
                errorMsg = stringResource;
            }
        }
        return errorMsg;
    }

    private static String getStringResource(Context context, String stringName) {
        Resources resources = context.getResources();
        try {
            // getIdentifier returns 0 for an unknown name, and getString then throws
            // NotFoundException, which becomes null here.
            return resources.getString(resources.getIdentifier(
                    stringName, "string", context.getPackageName()));
        }catch (Resources.NotFoundException e){
            return null;
        }
    }

}
