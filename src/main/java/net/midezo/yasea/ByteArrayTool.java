/*
 * Writes an int big-endian into a byte array at an offset, as four bytes or as its low two.
 */
package net.midezo.yasea;

public class ByteArrayTool {
    public static void INT2ByteArrayFull(byte[] array, int offset, int number) {
        array[offset] = (byte) ((number >> 24) & 0xFF);
        array[offset + 1] = (byte) ((number >> 16) & 0xFF);
        array[offset + 2] = (byte) ((number >> 8) & 0xFF);
        array[offset + 3] = (byte) ((number) & 0xFF);
    }

    /**
     * Higher bits are dropped: 300 gives 0x01, 0x2C.
     */
    public static void INT2ByteArrayTwoByte(byte[] array, int offset, int number) {
        array[offset] = (byte) ((number >> 8) & 0xFF);
        array[offset + 1] = (byte) ((number) & 0xFF);
    }
}
