package com.valtevel.lupe;

public final class AttributeArrays {

    /**
     * The final modifier fixes only the reference, so any write to an element is seen by every
     * reader.
     */
    public static final int[] attributesList = new int[] {
            R.attr.settingsDescription,
            R.attr.settingsImage,
            R.attr.settingsIsSwitch,
            R.attr.settingsSingleLine,
            R.attr.settingsTitle,
    };

    /**
     * Holds a single entry; readers that index it expect position zero.
     */
    public static final int[] attributesSingle = new int[] {
            R.attr.customFontStyle,
    };
}
