/*
 * Lays text out cell by cell into shared 256x256 pixel matrices, filling rows left to right and
 * wrapping when a cell does not fit. Each stringToMatrixBytes call renders str through WordManager
 * into a lattice and writes it, inverted, at the static cursor xxIndex/yyIndex into matrixData
 * and, turned 180 degrees, into matrixDataRotated. The cell is 16 columns wide when the first code
 * point is ASCII and 32 otherwise. The cursor and row-height list persist between calls, so each
 * call continues where the last one stopped.
 */
package com.renvonia.matrix256_driver.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralterix.freetype.word.WordManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MatrixUtil {

    public static final int width = 256;
    public static final int height = 256;

    //用于字符在矩阵中位置的计算
    public static int xxIndex;
    public static int yyIndex;

    //256x256的二维数组
    public static byte[][] matrixData = new byte[height][width];

    /**
     * A pixel at row 0, column 0 of matrixData lands at row 255, column 255 here.
     */
    public static byte[][] matrixDataRotated = new byte[height][width];

    /**
     * Heights of cells placed in the current row; the tallest decides how far yyIndex moves at the
     * next wrap.
     */
    private static ArrayList<Integer> yIndexList = new ArrayList<>();

    private static final int mFontZh = 32;//中文占矩阵宽度
    private static final int mFontEn = 32;//与中文字符宽度一样;

    /**
     * 将bitmap以PNG格式(无损)保存到file
     *
     * @param file   保存到的文件路径
     * @param bitmap 将要保存的bitmap
     */
    private static void saveBitmap(String file, Bitmap bitmap) {
        // PNG is lossless, so Android ignores the quality of 90; IO errors are printed rather than
        // thrown.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            //以PNG格式输出图像
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)){
                System.out.println("save successfully");
            }else{
                System.out.println("save failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能概述：将字符串数据解析放入到矩阵中
     *
     * @param str
     */
    public static boolean stringToMatrixBytes(String path, String str, boolean isSave) throws Exception {
        //第一个字符是否为ASCII字符
        boolean flag = str.codePointAt(0) <= 128;
        //字符所占byte数量
        int count = flag ? mFontEn / 2 : mFontZh;
        //是否可以放下当前字符
        boolean isSuccess = flag ? MatrixUtil.width - MatrixUtil.xxIndex >= (mFontEn / 2) : MatrixUtil.width - MatrixUtil.xxIndex >= mFontZh;
        if (isSuccess) {
            byte[][] bytes = WordManager.getInstance().stringToLattice(str, 32, 0, flag);
            //字母和数字(线性打印)
            int tmpX = 0;
            int tmpY = 0;
            for (int i = 0; i < bytes.length; i++) {
                for (int j = 0; j < bytes[0].length; j++) {
                    //字符0,1转换为字母对应的0(底色),1(字体的颜色)
                    byte value = bytes[i][j] == (byte) 1 ? (byte) 0x00 : (byte) 0x01;
                    //记录小数据传到的矩阵
                    MatrixUtil.matrixData[MatrixUtil.yyIndex + tmpX][MatrixUtil.xxIndex + tmpY] = value;
                    //记录整块矩阵镜像后的数据
                    MatrixUtil.matrixDataRotated[MatrixUtil.height - 1 - (MatrixUtil.yyIndex + tmpX)][MatrixUtil.width - 1 - (MatrixUtil.xxIndex + tmpY)] = value;
                    tmpY++;
                    // The column wraps to 0 after count pixels, keeping writes inside the
                    // count-wide cell.
                    if (tmpY >= count)
                        tmpY = 0;
                }
                tmpX++;
            }
            yIndexList.add(tmpX);
            MatrixUtil.xxIndex += count;
        }
        // At xxIndex 240 only 16 columns remain, so a 32-wide cell is not drawn: the row advances
        // by its tallest cell and the recursive call below places it at column 0.
        if (MatrixUtil.xxIndex >= width || !isSuccess) {//用于字符的换行
            MatrixUtil.xxIndex = 0;
            int maxValue = Collections.max(yIndexList);
            MatrixUtil.yyIndex += maxValue;
            yIndexList.clear();
        }
        //换行后重新放入当前字符
        if (!isSuccess) {
            stringToMatrixBytes(path, str, isSave);
        }
        //保存打印bmp图片
        if (isSave) {
            byte[] bytes = WordManager.getInstance().stringToBmpByte(str, 8, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            saveBitmap(path, bitmap);
        }
        // Once false, the next row starts below the matrix and further calls would index outside
        // the arrays.
        return MatrixUtil.yyIndex < height;
    }
}
