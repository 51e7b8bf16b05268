/*
 * Wall-clock milliseconds since the epoch, straight from System.currentTimeMillis.
 */
package com.renvonia.bluetooth.utils;

public class Date {

    public static long getCurrTimeMillis() {
        return System.currentTimeMillis();
    }
}
