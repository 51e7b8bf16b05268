package com.renvonia.matrix256_driver.utils;

public class FloatBytes {

    /**
     * The float's 4 bytes, lowest first, as the board stores them.
     */
    public static byte[] getBytes(float value) {
        int bits = Float.floatToIntBits(value);
        return new byte[]{(byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24)};
    }

    /**
     * A frame count or index as 4 bytes, highest first: the order the board's e1 reply uses.
     */
    public static byte[] getCountBytes(int count) {
        return new byte[]{(byte) (count >> 24), (byte) (count >> 16), (byte) (count >> 8), (byte) count};
    }
}
