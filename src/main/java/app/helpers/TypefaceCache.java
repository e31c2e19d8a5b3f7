/*
 * Keeps each Typeface loaded from assets in memory, keyed by its asset path, so every font file is
 * read only once.
 */
package app.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    /**
     * Static, so the cache lasts as long as the process. Hashtable methods are synchronized, but
     * two threads missing at the same time may each load the same font.
     */
    private static Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(String fontPath, Context context) {
        Typeface typeface = typefaces.get(fontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Exception e) {
                // Failures are not cached, so a bad path is attempted again on every call and
                // keeps returning null.
                return null;
            }
            typefaces.put(fontPath, typeface);
        }
        return typeface;
    }

}
