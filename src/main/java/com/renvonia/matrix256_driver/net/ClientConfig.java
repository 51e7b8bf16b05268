/*
 * Static settings shared by the device socket client: debug print switches, heartbeat interval and
 * socket timeout in milliseconds, the port as text, frame and row sizes, frame marker bytes and a
 * 64-entry pin table. A received frame is two head bytes, 64 rows of 256 bytes (four bytes per
 * value) and two tail bytes, which is the layout DataParser walks. The reversed pin table holds
 * zeros until reversePinTable fills it, and DataParser's constructor makes that call.
 */
package com.renvonia.matrix256_driver.net;

public class ClientConfig {

    public final static boolean isPrintDebug = false;        // 打印时间信息
    public final static boolean isPrintOutData = false;        // 打印出流
    public final static boolean isPrintHexInData = false;        // 打印16进制输入流
    public final static boolean isPrintHexOutData = false;
    public final static boolean isEnHeartBeat = true;            // 启用心跳
    public final static int HEART_BEAT_TIME = 4000;                // 心跳间隔时间4s
    public final static int SOCKET_TIME_OUT = 6000;                // 连接接收设备失败超时
    public final static String PORT_CONFIG = "3192";            // 端口号

    public static final int ONE_FRAME_DATA_IN_LEN = 16388;           // 视频 - 接收接口，一帧视频数据的字节个数：2 + 4 * 64 * 64 + 2
    public static final int ONE_FRAME_DATA_OUT_LEN = 4096;          // 发送接口，一帧数据的个数：64 * 64
    public static final int ROW_DATA_IN_LEN = 256;                 // 接收接口，一行数据的字节个数：4 * 64
    public static final int ROW_DATA_OUT_LEN = 64;                 // 发送接口，一行数据的字节个数：64

    // 帧头
    public static final byte[] frame_head_data = new byte[]{(byte) 0x12, (byte) 0x34};
    // 帧尾
    public static final byte[] frame_tail_data = new byte[]{(byte) 0x43, (byte) 0x12};

    // 心跳包
    public static final byte[] heat_beat_data = new byte[]{(byte) 0x0};

    // 数据管脚正向转换表
    public static int[] data_pin_table_forward = {
            62, 60, 50, 56,
            48, 46, 43, 40,
            51, 59, 53, 39,
            61, 37, 34, 33,
            1, 28, 32, 29,
            12, 4,  25, 5,
            23, 21, 17, 10,
            2,  9,  7,  15,

            58, 54, 52, 63,
            47, 45, 44, 42,
            41, 55, 57, 49,
            38, 64, 36, 35,
            31, 30, 26, 27,
            16, 8,  24, 14,
            22, 20, 18, 19,
            6,  13, 11, 3
    };
    // 数据管脚反向转换表
    public static int[] data_pin_table_back = new int[data_pin_table_forward.length];

    // 颠倒转换表
    public static void reversePinTable () {
        // Copies the forward table back to front as back[63 - j] = forward[j], so back[0] becomes
        // 3 and back[63] becomes 62; running it again writes the same values.
        for (int i = (data_pin_table_forward.length - 1), j = 0; j < data_pin_table_forward.length; j++, i--) {
            data_pin_table_back[i] = data_pin_table_forward[j];
        }
    }
}
