/*
 * Turns a received video frame into 64 x 64 ints: after the two head bytes, each 256-byte row
 * becomes 64 values that are scaled by MainActivity.range and stored at row * 64. The constructor
 * refreshes ClientConfig's reversed pin table, and resetVariable zeroes the frame count.
 */
package com.renvonia.matrix256_driver.net;

import com.renvonia.matrix256_driver.activity.MainActivity;

public class DataParser {

    private final String TAG = getClass().getSimpleName();
    private int frameCount = 0;             // 帧计数    test
    private int gear =   0;

    public void resetVariable(){
        frameCount = 0;
    }

    public DataParser(){
        ClientConfig.reversePinTable();   // 颠倒
    }


    /**
     * 解析帧数据
     * @param frameData 源数据
     * @return 整帧数据
     */
    public int[] frameDataParse(byte[] frameData){
        int res_data_len = frameData.length - 2 ;       // 去掉两个数据结尾字节，不进行运算
        int[] whole_data_int = new int[ClientConfig.ONE_FRAME_DATA_OUT_LEN];      // int数组 - 整帧的数据
        int point = 2;      // 数组下标开始, 去数据帧头

        int i = 0;     // 行号
        // For a 16388-byte frame, point takes 2, 258 … 16130 and stops at 16386, giving 64 rows.
        // Rows must end before the tail and number at most 64, or arraycopy throws; absent rows
        // stay zero.
        while (point < res_data_len) {
            byte[] row_data = new byte[ClientConfig.ROW_DATA_IN_LEN];    // 一行的数据（数组用的 字节的个数）
            System.arraycopy(frameData, point, row_data,0, row_data.length);
            int []row_data_int = rowDataParse(row_data);    // 解析成数据transform
            System.arraycopy(row_data_int, 0, whole_data_int, i * ClientConfig.ROW_DATA_OUT_LEN, row_data_int.length);
            i++;
            point += ClientConfig.ROW_DATA_IN_LEN;
        }
        frameCount++;

        return whole_data_int;
    }

    /**
     * 解析行数据
     *
     * @param rowData 行数据
     * @return 行数据
     */
    private int[] rowDataParse(byte[] rowData){
        //byte 转 int--合并
        int[] row_data_int = new int[ClientConfig.ROW_DATA_OUT_LEN]; // 有效数据个数---一行的数据为   256byte
                                                    // int数组 - 每一行的数据，64个int
        for (int i = 0; i < row_data_int.length; i++) {
            // Bytes combine big-endian, so 00 00 01 02 gives 258, and a first byte of 0x80 or
            // above makes the value negative.
            int r = parseByte(rowData[i * 4]) << 24;
            int g = parseByte(rowData[i * 4 + 1]) << 16;
            int b = parseByte(rowData[i * 4 + 2]) << 8;
            int y = parseByte(rowData[i * 4 + 3]);
            row_data_int[i] = r | g | b | y;

            // 单个数据处理
            row_data_int[i] *= MainActivity.range;
        }
        return row_data_int;
    }

    /**
     * 返回Byte的无符号值
     *
     * @param b 字节
     * @return 无符号值
     */
    private int parseByte(byte b){
        // Masking stops sign extension, so 0xff gives 255 instead of -1, which would fill the
        // higher bits after shifting.
        return b & 0xff;
    }
}
