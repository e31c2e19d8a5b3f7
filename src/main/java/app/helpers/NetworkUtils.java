/*
 * Checks for an active, connected network. checkNetworkAndToast additionally shows the no_network
 * message when there is none.
 */
package app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.valtevel.lupe.R;

public class NetworkUtils {

    public static boolean checkNetworkAndToast(Context c){
        // Returns false after showing the toast, so callers can return early without showing a
        // message of their own.
        if (!isNetworkAvailable(c)){
            Toast.makeText(c, c.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    public static boolean isNetworkAvailable(Context c){
        // A null context, a missing ConnectivityManager or no active network all count as offline.
        if(c == null) return false;
        ConnectivityManager cm = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
