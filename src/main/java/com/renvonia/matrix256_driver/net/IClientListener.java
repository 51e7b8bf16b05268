/*
 * Callbacks for connection start and result, received bytes, battery level, lost connection, and
 * close start and end.
 */
package com.renvonia.matrix256_driver.net;

/**
 * 远程连接接受回调
 */
public interface IClientListener {

    void connectBegin();
    void connectEnd(boolean flag);      // 成功/失败

    void updateData(byte[] data);       // 更新设备数据接收
    void updateBattery(float battery);      // 更新电量
    void connectLost();     // 连接断开

    void closeBegin();
    void closeEnd();         // 关闭



}
