/*
 * Two int ids as compile-time constants, copied into their callers.
 */
package app.ids;

public final class ThemeIds {

    public static final int firstId = 2131361794;
    public static final int secondId = 2131361814;

}
