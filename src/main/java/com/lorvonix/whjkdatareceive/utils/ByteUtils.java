/*
 * Reads and writes fixed-width values at a given offset, and copies out a zero-terminated run of
 * bytes. The fixed-width methods do not check bounds, so an offset with fewer than 2, 4 or 8 bytes
 * after it throws ArrayIndexOutOfBoundsException.
 */
package com.lorvonix.whjkdatareceive.utils;

/**
 * Helpers for reading and writing little-endian values in byte arrays.
 */
public class ByteUtils {
    public static float readFloat(byte[] a, int offset) {
        // Assembles four bytes into IEEE 754 single-precision bits, masking each byte with 0xFF to
        // stop sign extension; for example bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
        return Float.intBitsToFloat((((a[offset + 3] & 0xFF) << 24) |
                ((a[offset + 2] & 0xFF) << 16) |
                ((a[offset + 1] & 0xFF) << 8) |
                ((a[offset + 0] & 0xFF) << 0)));
    }

    public static int readInt(byte[] a, int offset) {
        return (((a[offset + 3] & 0xFF) << 24) |
                ((a[offset + 2] & 0xFF) << 16) |
                ((a[offset + 1] & 0xFF) << 8) |
                ((a[offset + 0] & 0xFF) << 0));
    }

    public static double readDouble(byte[] a, int offset) {
        // Each byte is widened to long before shifting, because an int shift of 32 or more would
        // wrap the shift distance.
        return Double.longBitsToDouble((((long) a[offset + 7] & 0xFF) << 56) |
                (((long) a[offset + 6] & 0xFF) << 48) |
                (((long) a[offset + 5] & 0xFF) << 40) |
                (((long) a[offset + 4] & 0xFF) << 32) |
                (((long) a[offset + 3] & 0xFF) << 24) |
                (((long) a[offset + 2] & 0xFF) << 16) |
                (((long) a[offset + 1] & 0xFF) << 8) |
                (((long) a[offset + 0] & 0xFF)));
    }

    public static short readShort(byte[] a, int offset) {
        // The high byte is left unmasked because the short cast discards its sign extension; FF 7F
        // gives 0x7FFF = 32767, and 00 80 gives -32768.
        return (short) ((a[offset + 1] << 8) |
                ((a[offset + 0] & 0xFF)));
    }

    /**
     * The argument order is value then offset, unlike the read methods, and each byte cast keeps
     * only the low eight bits of its shift.
     */
    public static void writeInt(byte[] a, int i, int offset) {
        a[offset + 3] = (byte) (i >> 24);
        a[offset + 2] = (byte) (i >> 16);
        a[offset + 1] = (byte) (i >> 8);
        a[offset + 0] = (byte) (i >> 0);
    }

    /**
     * Returns a copy from offset up to, but not including, the first zero byte, or up to the array
     * end if there is none. A zero at offset gives an empty array, and an offset greater than the
     * length makes the arraycopy throw.
     */
    public static byte[] readNullTerminated(byte[] bytes, int offset) {
        int i;

        for (i = offset; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                break;
            }
        }

        byte[] data = new byte[i - offset];
        System.arraycopy(bytes, offset, data, 0, data.length);

        return data;
    }
}
