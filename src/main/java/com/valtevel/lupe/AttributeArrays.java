/*
 * Groups R.attr ids into fixed arrays, one per custom view, so a view can pass its array when
 * reading styled attributes and find each value by its index there.
 */
package com.valtevel.lupe;

public final class AttributeArrays {

    /**
     * Attributes of SettingsItemView.
     */
    public static final int[] settingsItemViewAttrs = new int[] {
            R.attr.settingsDescription,
            R.attr.settingsImage,
            R.attr.settingsIsSwitch,
            R.attr.settingsSingleLine,
            R.attr.settingsTitle,
    };

    /**
     * Attributes of CustomTextView.
     */
    public static final int[] customTextViewAttrs = new int[] {
            R.attr.customFontStyle,
    };
}
