/*
 * Resolves color state lists and drawables for a Context. On API 23 and later getColorStateList
 * asks the Context directly. Below that it checks a per-context cache, otherwise inflates the
 * resource XML unless the value is a plain color, caches a successful result, and finally defers
 * to ContextCompat. The cache maps each Context weakly to a SparseArray keyed by resource id. It
 * is touched only under cacheLock and drops an entry whose stored configuration no longer equals
 * the current one. getDrawable forwards to ResourceManagerInternal.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

/**
 * Loads color state lists and drawables; before API 23 inflated color state lists
 * are cached per context and configuration.
 */
@SuppressLint("RestrictedApi")
public final class TintResources {

    /**
     * One TypedValue per thread, reused by isColorResource, so a lookup allocates nothing and
     * needs no lock.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Weak keys let a Context be reclaimed together with its cached lists. WeakHashMap is not
     * synchronized, so every access goes through cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> contextCaches = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private static void cacheColorStateList(Context context, int resId,
                                            ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = contextCaches.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                contextCaches.put(context, entries);
            }
            // append falls back to put when resId is not above the largest stored key, so caching
            // the same id again replaces its entry. The configuration recorded here is what the
            // lookup compares later.
            entries.append(resId, new ColorCacheEntry(
                    colorStateList,
                    context.getResources().getConfiguration()
            ));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = contextCaches.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // Check the cached Configuration is still the same
                    if (entry.configuration.equals(
                            context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    } else {
                        // The configuration doesn't match, remove the entry
                        entries.remove(resId);
                    }
                }
            }
            // Null covers three cases: no entries for this context, no entry for resId, or a stale
            // entry that was just removed.
            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 the cache is bypassed entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }

        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }

        // Null here means a plain color value or a failed parse, and neither case is cached.
        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            cacheColorStateList(context, resId, csl);
            return csl;
        }

        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorResource(context, resId)) {
            // Here we check if the attribute is color resource and if so, return null.
            // Thus we leave it for the framework to parse.
            return null;
        }
        final Resources r = context.getResources();
        // getXml runs before the try, so an exception it throws reaches the caller instead of
        // turning into null.
        final XmlResourceParser xml = r.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(r, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        final Resources r = context.getResources();
        final TypedValue value = obtainTypedValue();
        // Passing true resolves references, so an id that points at a color value also counts as a
        // color.
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class ColorCacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorCacheEntry(ColorStateList cl, Configuration config) {
            colorStateList = cl;
            configuration = config;
        }
    }
}
