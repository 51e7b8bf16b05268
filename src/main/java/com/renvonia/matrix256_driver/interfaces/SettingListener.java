/*
 * Callback with one no-argument hook, onDebugSetting, for classes to implement.
 */
package com.renvonia.matrix256_driver.interfaces;

public interface SettingListener {
    void onDebugSetting();
}
