/*
 * Serializes fields into a Parcel as tagged entries, each starting with an int whose low 16 bits
 * hold the field id and whose high 16 bits hold the payload size. A field of unknown size instead
 * puts 0xffff in the high bits, follows it with a length int written as 0, and patches that int
 * once the payload is written. A caller wraps all field writes between beginHeader and
 * finishHeader, so the whole object is itself one variable-length entry.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SafeParcelWriter {

    /**
     * Uses the fixed id 20293 for the envelope. The returned position must reach finishHeader
     * after the last field, or the total length stays 0.
     */
    public static int beginHeader(Parcel out) {
        return beginVariableLength(out, 20293);
    }

    public static void finishHeader(Parcel out, int header) {
        finishVariableLength(out, header);
    }

    /**
     * For fieldId 2 the header is 2 | (4 << 16) = 0x00040002, followed by the int 1 or 0.
     */
    public static void writeBoolean(Parcel out, int fieldId, boolean b) {
        writeSizedHeader(out, fieldId, 4);
        out.writeInt(b ? 1 : 0);
    }

    /**
     * For a null value, canNull true writes a header with size 0 (0x00000005 for field 5), and
     * canNull false writes nothing, so the field is absent. Every nullable writer below follows
     * this rule.
     */
    public static void writeBooleanObject(Parcel out, int fieldId, Boolean b, boolean canNull) {
        if (b == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        writeSizedHeader(out, fieldId, 4);
        out.writeInt(b ? 1 : 0);
    }

    /**
     * The Bundle's size is not known ahead, so the variable-length form measures it after writing.
     */
    public static void writeBundle(Parcel out, int fieldId, Bundle value, boolean canNull) {
        if (value == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        int start = beginVariableLength(out, fieldId);
        out.writeBundle(value);
        finishVariableLength(out, start);
    }

    /**
     * Uses the 8-byte size, so the header for field 3 is 0x00080003.
     */
    public static void writeDoubleObject(Parcel out, int fieldId, Double d, boolean canNull) {
        if (d == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        writeSizedHeader(out, fieldId, 8);
        out.writeDouble(d);
    }

    public static void writeFloat(Parcel out, int fieldId, float f) {
        writeSizedHeader(out, fieldId, 4);
        out.writeFloat(f);
    }

    public static void writeFloatObject(Parcel out, int fieldId, Float value, boolean canNull) {
        if (value == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        writeSizedHeader(out, fieldId, 4);
        out.writeFloat(value);
    }

    public static void writeStrongBinder(Parcel out, int fieldId, IBinder value, boolean canNull) {
        if (value == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        int start = beginVariableLength(out, fieldId);
        out.writeStrongBinder(value);
        finishVariableLength(out, start);
    }

    public static void writeInt(Parcel out, int fieldId, int i) {
        writeSizedHeader(out, fieldId, 4);
        out.writeInt(i);
    }

    public static void writeLong(Parcel out, int fieldId, long l) {
        writeSizedHeader(out, fieldId, 8);
        out.writeLong(l);
    }

    public static void writeLongObject(Parcel out, int fieldId, Long l, boolean canNull) {
        if (l == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        writeSizedHeader(out, fieldId, 8);
        out.writeLong(l);
    }

    /**
     * The patched length is whatever writeToParcel wrote with the given flags.
     */
    public static void writeParcelable(Parcel out, int fieldId, Parcelable data, int flags, boolean canNull) {
        if (data == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        int start = beginVariableLength(out, fieldId);
        data.writeToParcel(out, flags);
        finishVariableLength(out, start);
    }

    public static void writeString(Parcel out, int fieldId, String str, boolean canNull) {
        if (str == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        int start = beginVariableLength(out, fieldId);
        out.writeString(str);
        finishVariableLength(out, start);
    }

    public static void writeStringList(Parcel out, int fieldId, List<String> list, boolean canNull) {
        if (list == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        int start = beginVariableLength(out, fieldId);
        out.writeStringList(list);
        finishVariableLength(out, start);
    }

    /**
     * The payload is the element count, then for each element either 0 for null or the byte length
     * written by writeParcelableInternal ahead of its data.
     */
    public static <T extends Parcelable> void writeParcelableArray(Parcel out, int fieldId, T[] value, int flags, boolean canNull) {
        if (value == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        int start = beginVariableLength(out, fieldId);
        int N = value.length;
        out.writeInt(N);
        for (int i = 0; i < N; i++) {
            T element = value[i];
            if (element == null) {
                out.writeInt(0);
            } else {
                writeParcelableInternal(out, element, flags);
            }
        }
        finishVariableLength(out, start);
    }

    /**
     * Same layout as writeParcelableArray, but elements are always written with flags 0.
     */
    public static <T extends Parcelable> void writeParcelableList(Parcel out, int fieldId, List<T> list, boolean canNull) {
        if (list == null) {
            if (canNull) {
                writeSizedHeader(out, fieldId, 0);
                return;
            }
            return;
        }
        int start = beginVariableLength(out, fieldId);
        int N = list.size();
        out.writeInt(N);
        for (int i = 0; i < N; i++) {
            Parcelable element = list.get(i);
            if (element == null) {
                out.writeInt(0);
            } else {
                writeParcelableInternal(out, element, 0);
            }
        }
        finishVariableLength(out, start);
    }

    /**
     * fieldId must fit in 16 bits because it is ORed with the 0xffff size marker. The returned
     * position is just after the 0 length placeholder.
     */
    private static int beginVariableLength(Parcel out, int fieldId) {
        out.writeInt(fieldId | 0xffff0000);
        out.writeInt(0);
        return out.dataPosition();
    }

    private static void writeSizedHeader(Parcel parcel, int fieldId, int contentSize) {
        // 65535 itself also takes the long form, because 0xffff in the high bits marks an entry
        // whose length follows in its own int.
        if (contentSize >= 65535) {
            parcel.writeInt(fieldId | 0xffff0000);
            parcel.writeInt(contentSize);
            return;
        }
        parcel.writeInt(fieldId | (contentSize << 16));
    }

    /**
     * The 1 is a placeholder overwritten with the payload byte count, so an element writing 12
     * bytes gets a prefix of 12. The position then returns to the end so later writes append.
     */
    private static <T extends Parcelable> void writeParcelableInternal(Parcel out, T value, int parcelableFlags) {
        int sizePosition = out.dataPosition();
        out.writeInt(1);
        int startPosition = out.dataPosition();
        value.writeToParcel(out, parcelableFlags);
        int endPosition = out.dataPosition();
        out.setDataPosition(sizePosition);
        out.writeInt(endPosition - startPosition);
        out.setDataPosition(endPosition);
    }

    /**
     * The length int sits 4 bytes before startPosition. With start 108 and current 140, 32 is
     * written at 104 and writing resumes at 140.
     */
    private static void finishVariableLength(Parcel out, int startPosition) {
        int currentPosition = out.dataPosition();
        out.setDataPosition(startPosition - 4);
        out.writeInt(currentPosition - startPosition);
        out.setDataPosition(currentPosition);
    }
}
