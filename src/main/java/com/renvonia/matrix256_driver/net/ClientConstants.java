/*
 * Builds and reads the byte frames of the device control protocol. Each frame builder copies a
 * two-byte head from IControlCmd, then the payload, then CMD_TAIL (0x0d 0x0a) into a new array
 * sized to fit exactly, so an n-byte payload gives an n + 4 byte frame. getVoltage and
 * getUserVoltage turn floats into payload bytes through FloatBytes for the voltage frame builders.
 * parseSlaveBat reads a battery reply framed with bat_head. The nested interfaces hold fixed
 * command frames, per-gear parameters, gear numbers and connection state codes.
 */
package com.renvonia.matrix256_driver.net;

import com.renvonia.matrix256_driver.utils.FloatBytes;

import java.util.Arrays;

public class ClientConstants  {

    /**
     * 协议工具 - 文本帧
     *
     * @param data 帧内容
     * @return 帧数据
     */
    public byte[] getFrameData(byte[] data) {
        // The head goes at 0, the payload at 2 and the tail at 2 + data.length; for example, a
        // 3-byte payload gives a 7-byte frame ending in 0x0d 0x0a. A null payload throws on
        // data.length.
        byte[] frame = new byte[IControlCmd.CMD_TEXT_HEAD.length + data.length + IControlCmd.CMD_TAIL.length];
        System.arraycopy(IControlCmd.CMD_TEXT_HEAD, 0, frame, 0, IControlCmd.CMD_TEXT_HEAD.length);
        System.arraycopy(data, 0, frame, IControlCmd.CMD_TEXT_HEAD.length, data.length);
        System.arraycopy(IControlCmd.CMD_TAIL, 0, frame, IControlCmd.CMD_TEXT_HEAD.length + data.length,
                IControlCmd.CMD_TAIL.length);
        return frame;
    }

    /**
     * 协议工具 - 图片帧
     *
     * @param data 帧内容
     * @return 帧数据
     */
    public byte[] getPicData(byte[] data) {
        // Same layout as the text frame, but with the single-picture head 0xa5 0xf3.
        byte[] frame = new byte[IControlCmd.CMD_PIC_HEAD.length + data.length + IControlCmd.CMD_TAIL.length];
        System.arraycopy(IControlCmd.CMD_PIC_HEAD, 0, frame, 0, IControlCmd.CMD_PIC_HEAD.length);
        System.arraycopy(data, 0, frame, IControlCmd.CMD_PIC_HEAD.length, data.length);
        System.arraycopy(IControlCmd.CMD_TAIL, 0, frame, IControlCmd.CMD_PIC_HEAD.length + data.length,
                IControlCmd.CMD_TAIL.length);
        return frame;
    }


    /**
     * 协议工具 - 获取电压
     *
     * @param voltage 电压
     * @return 电压字节数组
     */
    public byte[] getVoltage(float[] voltage) {
        // The offset moves four bytes per value, so this 64-byte buffer holds 16 floats in input
        // order. Positions not reached stay zero, and callers pass at most 16 values.
        byte[] voltage_byte = new byte[64];
        int len = 0;
        for (float item : voltage) {
            byte[] item_byte = FloatBytes.getBytes(item);
            System.arraycopy(item_byte, 0, voltage_byte, len, item_byte.length);
            len += 4;
        }
        return voltage_byte;
    }

    /**
     * 协议工具 - 获取用户电压
     *
     * @param voltage 电压
     * @return 电压字节数组
     */
    public byte[] getUserVoltage(float[] voltage) {
        // Same packing into 24 bytes, which is room for six floats; for example, four values fill
        // bytes 0-15 and leave bytes 16-23 zero.
        byte[] voltage_byte = new byte[4 * 6];
        int len = 0;
        for (float item : voltage) {
            byte[] item_byte = FloatBytes.getBytes(item);
            System.arraycopy(item_byte, 0, voltage_byte,  len, item_byte.length);
            len += 4;
        }
        return voltage_byte;
    }


    /**
     * 协议工具 - 获取电压 帧数据
     *
     * @param data 电压
     * @return 帧数据
     */
    public byte[] getVoltageFrameData(byte[] data) {
        // With the 64-byte output of getVoltage as the payload, the frame is 2 + 64 + 2 = 68
        // bytes.
        byte[] frame = new byte[IControlCmd.CMD_SETTING_HEAD.length + data.length + IControlCmd.CMD_TAIL.length];
        System.arraycopy(IControlCmd.CMD_SETTING_HEAD, 0, frame, 0, IControlCmd.CMD_SETTING_HEAD.length);
        System.arraycopy(data, 0, frame, IControlCmd.CMD_SETTING_HEAD.length, data.length);
        System.arraycopy(IControlCmd.CMD_TAIL, 0, frame, IControlCmd.CMD_SETTING_HEAD.length + data.length,
                IControlCmd.CMD_TAIL.length);
        return frame;
    }


    /**
     * 协议工具 - 获取电压 帧数据 - 调试模式
     *
     * @param data 电压
     * @return 帧数据
     */
    public byte[] getDebugVoltageFrameData(byte[] data) {
        // Same layout as getVoltageFrameData, told apart only by the debug head 0xa5 0xd2.
        byte[] frame = new byte[IControlCmd.CMD_SETTING_HEAD_DEBUG.length + data.length + IControlCmd.CMD_TAIL.length];
        System.arraycopy(IControlCmd.CMD_SETTING_HEAD_DEBUG, 0, frame, 0, IControlCmd.CMD_SETTING_HEAD_DEBUG.length);
        System.arraycopy(data, 0, frame, IControlCmd.CMD_SETTING_HEAD_DEBUG.length, data.length);
        System.arraycopy(IControlCmd.CMD_TAIL, 0, frame, IControlCmd.CMD_SETTING_HEAD_DEBUG.length + data.length,
                IControlCmd.CMD_TAIL.length);
        return frame;
    }


    /**
     * 参数数据
     */
    public interface IParamsData {
        /**
         * 参数C
         */
        float[] PARAM_C = {150, 100, 12.5f, 12.5f, 12.5f};           // （0,1,2,3,4）

        /**
         * 参数T
         */
        float[] PARAM_T = {0.00075f, 0.000925f, 0.0011f, 0.011f, 0.1f};
    }


    /**
     * 解析从机电量
     *
     * @param data      接收数据
     * @param slave_num 解析失败时返回的值
     * @return 电量
     */
    public int parseSlaveBat(byte[] data, int slave_num) {
        // copyOfRange pads with zeros when data is shorter than two bytes, but data.length - 2
        // then goes negative and the tail copy throws, so at least two bytes are needed.
        byte[] head = Arrays.copyOfRange(data, 0, 2);
        byte[] tail = Arrays.copyOfRange(data, data.length - 2, data.length);
        if (Arrays.equals(head, IControlCmd.bat_head) && Arrays.equals(tail, IControlCmd.CMD_TAIL)) {
            // Returns the byte after the head, sign-extended: for ff c0 50 0d 0a the result is 80,
            // while a byte of 0x80 or above comes back negative.
            return data[2];
        }
        // Any reply whose head or tail does not match gives back the caller's fallback value
        // unchanged.
        return slave_num;
    }


    /**
     * 协议工具 - 获取视频开始 数据帧
     *
     * @param data 视频start数据
     * @return 帧数据
     */
    public byte[] getVideoStartFrameData(byte[] data) {
        // Wraps the start payload with the head 0xa5 0xe0, so the result is data.length + 4 bytes.
        byte[] frame = new byte[IControlCmd.CMD_VIDEO_HEAD.length + data.length + IControlCmd.CMD_TAIL.length];
        System.arraycopy(IControlCmd.CMD_VIDEO_HEAD, 0, frame, 0, IControlCmd.CMD_VIDEO_HEAD.length);
        System.arraycopy(data, 0, frame, IControlCmd.CMD_VIDEO_HEAD.length, data.length);
        System.arraycopy(IControlCmd.CMD_TAIL, 0, frame, IControlCmd.CMD_VIDEO_HEAD.length + data.length,
                IControlCmd.CMD_TAIL.length);
        return frame;
    }

    /**
     * 协议工具 - 获取视频数据
     *
     * @param fps_pic    fps + pic 数据
     * @param video_data 视频数据 - 电压
     * @return 帧数据
     */
    public byte[] getVideoData(byte[] fps_pic, byte[] video_data) {
        // The two payload parts sit back to back after the head, so the tail lands at 2 +
        // fps_pic.length + video_data.length; for example, a 2-byte fps_pic and a 4096-byte
        // video_data give a 4102-byte frame.
        byte[] frame = new byte[IControlCmd.CMD_VIDEO_DATA_HEAD.length + fps_pic.length + video_data.length + IControlCmd.CMD_TAIL.length];
        System.arraycopy(IControlCmd.CMD_VIDEO_DATA_HEAD, 0, frame, 0, IControlCmd.CMD_VIDEO_DATA_HEAD.length);
        System.arraycopy(fps_pic, 0, frame, IControlCmd.CMD_VIDEO_DATA_HEAD.length, fps_pic.length);
        System.arraycopy(video_data, 0, frame, IControlCmd.CMD_VIDEO_DATA_HEAD.length + fps_pic.length, video_data.length);
        System.arraycopy(IControlCmd.CMD_TAIL, 0, frame, IControlCmd.CMD_VIDEO_DATA_HEAD.length + fps_pic.length + video_data.length,
                IControlCmd.CMD_TAIL.length);
        return frame;
    }


    /**
     * 指令内容
     */
    public interface IControlCmd {
        // 电量检测帧头
        byte[] bat_head = new byte[]{(byte) 0xff, (byte) 0xc0};
        // 指令帧尾-- 指令
        byte[] CMD_TAIL = new byte[]{(byte) 0x0d, (byte) 0x0a};

        // 指令帧头--txt
        byte[] CMD_TEXT_HEAD = new byte[]{(byte) 0xa5, (byte) 0xf2};
        // 指令帧头--设置wifi---模式设置、ip、端口设置
        byte[] CMD_WIFI_SETING_HEAD = new byte[]{(byte) 0xa5, (byte) 0xB0};
        // 指令帧头--设置fps
        byte[] CMD_FPS_HEAD = new byte[]{(byte) 0xa5, (byte) 0xD1};
        // 指令帧头--单张图片
        byte[] CMD_PIC_HEAD = new byte[]{(byte) 0xa5, (byte) 0xf3};
        // 指令帧头--视频数据
        byte[] CMD_VIDEO_DATA_HEAD = new byte[]{(byte) 0xa5, (byte) 0xe1};
        // 指令帧头--视频开始
        byte[] CMD_VIDEO_HEAD = new byte[]{(byte) 0xa5, (byte) 0xe0};
        // 指令帧头--设置电压
        byte[] CMD_SETTING_HEAD = new byte[]{(byte) 0xa5, (byte) 0xd0};
        // 指令帧头--设置电压--调试模式
        byte[] CMD_SETTING_HEAD_DEBUG = new byte[]{(byte) 0xa5, (byte) 0xd2};


        // 停止 --
        byte[] CMD_STOP = new byte[]{(byte) 0xff, (byte) 0x01, (byte) 0x00, (byte) 0x0d, (byte) 0x0a};
        // 点亮/熄灭所有LED-- 类型（1：点亮，0： 熄灭）
        byte[] CMD_LIGHT_ALL = new byte[]{(byte) 0xa5, (byte) 0xf0, (byte) 0x11, (byte) 0x0d, (byte) 0x0a};
        // 视频 stop
        byte[] CMD_VIDEO_STOP = new byte[]{(byte) 0xa5, (byte) 0xf4, (byte) 0x00, (byte) 0x0d, (byte) 0x0a};
        // 视频 start
        byte[] CMD_VIDEO_START = new byte[]{(byte) 0xa5, (byte) 0xf4, (byte) 0x11, (byte) 0x0d, (byte) 0x0a};
        // 点亮/熄灭所有LED-- 类型（1：点亮，0： 熄灭）
        byte[] CMD_LIGHT_OFF = new byte[]{(byte) 0xa5, (byte) 0xf0, (byte) 0x00, (byte) 0x0d, (byte) 0x0a};
        // 棋盘网格-- +（0：灯珠亮，1：棋盘亮）
        byte[] CMD_LIGHT_CHESS0 = new byte[]{(byte) 0xa5, (byte) 0xf1, (byte) 0x00, (byte) 0x0d, (byte) 0x0a};
        /**
         * The fixed commands are complete five-byte frames made of a head pair, one argument byte
         * and then CMD_TAIL. Here 0x11 and 0x00 serve as the two argument values, as this frame
         * shows against CMD_LIGHT_CHESS0.
         */
        byte[] CMD_LIGHT_CHESS1 = new byte[]{(byte) 0xa5, (byte) 0xf1, (byte) 0x11, (byte) 0x0d, (byte) 0x0a};

        // 视频测试 结束
        byte[] CMD_VIDEO_OVER = new byte[]{(byte) 0xa5, (byte) 0xe2, (byte) 0x11, (byte) 0x0d, (byte) 0x0a};
    }

    /**
     * 档位
     */
    public interface IGears {
        /**
         * Five gear values from 0 to 4, the same count as the entries in PARAM_C and PARAM_T.
         */
        int GEAR_0 = 0;
        int GEAR_1 = 1;
        int GEAR_2 = 2;
        int GEAR_3 = 3;
        int GEAR_4 = 4;
    }

    /**
     * 状态码
     */
    public interface IStateCode {
        /**
         * 连接-成功
         */
        int CONNECT_SUCCESS = 1;
        /**
         * 连接-失败
         */
        int CONNECT_FAILED = 2;
        /**
         * 连接-状态lost
         */
        int CONNECT_LOST = 3;
    }
}
