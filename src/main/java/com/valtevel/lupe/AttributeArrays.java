package com.valtevel.lupe;

public final class AttributeArrays {

    /**
     * The final modifier fixes only the reference, so any write to an element is seen by every
     * reader.
     */
    public static final int[] attributesList = new int[] {
            0x7f040110,
            0x7f0401a3,
            0x7f0402a3,
            0x7f0402f9,
            0x7f040378,
    };

    /**
     * Holds a single entry; readers that index it expect position zero.
     */
    public static final int[] attributesSingle = new int[] {
            0x7f04017c,
    };
}
