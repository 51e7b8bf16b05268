/*
 * Four image output formats, each printing through toString as a label equal to its constant name.
 */
package com.renvonia.matrix256_driver.utils;

public enum OutputImageFormat {

    I420("I420"),

    NV21("NV21"),

    JPEG("JPEG"),

    BMP("BMP");

    private String friendlyName;

    OutputImageFormat(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    @Override
    public String toString() {
        return this.friendlyName;
    }
}
