/*
 * Stores each preference string as Base64 of its UTF-8 bytes on a single line (NO_WRAP), and
 * decode reverses encode exactly, so "ab" becomes "YWI=" and back.
 */
package app.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes preference values before they are stored and decodes them when read back. null passes
 * through both ways, so storing null still removes the key.
 */
public final class ValueCodec {

    private ValueCodec() {
    }

    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        // Text that is not valid Base64 makes decode throw IllegalArgumentException.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
