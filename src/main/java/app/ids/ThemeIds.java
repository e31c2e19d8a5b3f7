package app.ids;

public final class ThemeIds {

    /**
     * Compile-time constants: callers compiled against them keep the old value until recompiled.
     */
    public static final int firstId = 2131361794;
    public static final int secondId = 2131361814;

}
