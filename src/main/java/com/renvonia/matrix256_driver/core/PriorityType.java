/*
 * Integer priority levels, kept only in source; NONE (-1) is mapped to NORMAL by PriorityRunnable.
 */
package com.renvonia.matrix256_driver.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PriorityType {

    int HIGH   = 0x00;
    int NORMAL = 0x01;
    int LOW    = 0x02;
    int NONE   = -0x01;

}
