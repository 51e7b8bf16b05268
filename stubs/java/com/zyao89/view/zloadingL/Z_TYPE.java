package com.zyao89.view.zloadingL;

/**
 * Stand-in for the ZLoading library's animation types; every type shows the same spinner here.
 */
public enum Z_TYPE {
    DOUBLE_CIRCLE
}
