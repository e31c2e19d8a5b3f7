/*
 * Plays a single short vibration through the application context's Vibrator service.
 */
package app.helpers;

import android.content.Context;
import android.os.Vibrator;

import com.valtevel.lupe.LupeApplication;

public class VibrationHelper {

    public static void vibrate() {
        Vibrator v = (Vibrator) LupeApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Starts at once, vibrates for 100 ms and then stays off for 1000 ms. The repeat index -1
        // plays the pattern once.
        long[] pattern = {0, 100, 1000};
        if(v != null) v.vibrate(pattern, -1);
    }

}
