/*
 * Returns a new array with the same length and bytes, so a copy of {1, 2} is equal to its source
 * but a separate object; null is refused with a named message.
 */
package app.util;

import java.util.Arrays;

/**
 * Defensive copies of byte arrays, so a caller that changes its array later does not change ours.
 */
public final class ByteCopier {

    private ByteCopier() {
    }

    /**
     * Throws NullPointerException for null bytes.
     */
    public static byte[] copy(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes must not be null");
        }
        return Arrays.copyOf(bytes, bytes.length);
    }
}
