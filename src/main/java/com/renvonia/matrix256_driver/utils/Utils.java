/*
 * Small static helpers for an Android app, mixing pure conversions (random ranges, hex dumps,
 * linear rescaling, percentage change, array extremes) with calls into the platform for resources,
 * toasts, window size, locale and asset files. The methods share no state; the time helpers format
 * the current clock with the default locale and time zone.
 */
package com.renvonia.matrix256_driver.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    public static int random(int min, int max) {
        // Math.random is in [0, 1), so scaling by max+1-min and truncating gives min..max
        // inclusive: random(1, 6) returns 1 to 6.
        return (int) (Math.random() * (max + 1 - min)) + min;
    }

    public static String bytesToHex(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            //将字节转换为十六进制字符串
            String hex = Integer.toHexString(b[i] & 0xFF);

            // Unlike DataTransfor.getHexData, every byte keeps its comma: {1, -1} gives
            // "0x01,0xff,".
            buffer.append("0x");
            if (hex.length() < 2) {
                buffer.append(0); //不足两位时补0
            }
            buffer.append(hex);
            buffer.append(",");     //每个字节之间的逗号
        }
        //然后用缓存对象调用toString方法，得到十六进制字符串
        return buffer.toString();
    }

    //返回当前时间，格式为MMddHHmmss
    public static String getSysTime() {
        return new SimpleDateFormat("MMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    /* 返回当前时间
     * 其他:MMddHHmmss
     * 0:yy-MM-dd HH:mm:ss
     * 1:yy/MM/dd HH:mm:ss
     * 2:MMddHHmmss
     * 3:yyMMdd
     * 4:HHmmss
     * */
    public static String getSysTime(int state) {
        SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");
        // Any state outside 0..4 falls back to the same MMddHHmmss pattern as state 2.
        switch (state) {
            case 0:
                df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                break;
            case 1:
                df = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
                break;
            case 2:
                df = new SimpleDateFormat("MMddHHmmss");
                break;
            case 3:
                df = new SimpleDateFormat("yyMMdd");
                break;
            case 4:
                df = new SimpleDateFormat("HHmmss");
                break;
            default:
                break;
        }
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static double getValueRate(double value, double rate, boolean flag) {
        // Percentage change of value against rate: 110 against 100 gives 10.0. With flag set a
        // non-positive rate returns 0; without it a zero rate yields an infinite or NaN double.
        return (flag && rate <= 0) ? 0 : ((value - rate) / rate) * 100;
    }

    public static int map(float value, float start1, float stop1, int start2, int stop2) {
        // Float arithmetic, truncated toward zero by the int cast: map(2.5f, 0, 10, 0, 100) gives
        // 25.
        return (int) ((value - start1) * (stop2 - start2) / (stop1 - start1) + start2);
    }

    public static void toastTextShow(Context context, int resString) {
        Toast.makeText(context, context.getResources().getString(resString), Toast.LENGTH_SHORT).show();
    }

    public static void toastTextShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static String getRString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static String getRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getResString(Context context, int res) {
        return context.getResources().getString(res);
    }


    //数组的最大值
    public static int getMaxArray(int[] arr){
        int max = 0;
        if(arr == null){
            return max;
        }
        // Arrays.sort reorders the caller's array in place, here and in the other extreme helpers;
        // an empty array fails on index -1, while null returns 0.
        Arrays.sort(arr);
        max =arr[arr.length-1];
        return max;
    }

    //数组的最大值
    public static float getMaxArray(float[] arr){
        float max = 0;
        if(arr == null){
            return max;
        }
        Arrays.sort(arr);
        max =arr[arr.length-1];
        return max;
    }


    //数组的最小值
    public static int getMinArray(int[] arr){
        int min = 0;
        if(arr == null){
            return min;
        }
        Arrays.sort(arr);
        min =arr[0];
        return min;
    }

    public static boolean isNotNullStr(String str) {

        boolean flag =true;
        // The literal text "null" counts as missing, like null or an empty string.
        if(str==null||str.length()<1||"null".equals(str)||"".equals(str))
        {
            flag=false;
        }
        return flag;
    }

    public static void setHeight(Window wl,float per){
        DisplayMetrics dm = wl.getContext().getResources()
                .getDisplayMetrics();
        WindowManager.LayoutParams p = wl.getAttributes();
        // Height is capped at per of the screen only when the decor view is already that tall: on
        // a 2000-pixel screen with per 0.5, a 1400-pixel view is set to 1000. Before layout the
        // decor height is 0, so nothing is capped.
        if(wl.getDecorView().getHeight() >= (int) (dm.heightPixels * per)){
            p.height = (int) (dm.heightPixels * per);
        }
        wl.setAttributes(p);
    }

    public static String getLocalLanguage()   {
        Locale locale = Locale.getDefault();
        // Locale language codes are lowercase, so "zh" becomes "ZH".
        return locale.getLanguage().toUpperCase();
    }

    /**
     * 校验一个字符串，是否是Json格式的
     * @param json  Json格式的字符串
     * @return  True：是Json格式的，  False：不是Json格式的
     */
    public static boolean validateJson(String json) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            if(element != null) {
                // Only a top-level JSON object counts; arrays and primitives give false, as do
                // parse errors caught below.
                return element.isJsonObject();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static long getCurrTimeMillis () {
        return System.currentTimeMillis();
    }

    public static String getJson(Context context, String filePath) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getResources().getAssets();
        //通过管理器打开文件并读取
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(filePath)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with nothing between them,
                // decoded with the platform default charset; on an IOException whatever was read
                // so far is returned.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * mapF() - 将一个数值从一个数值范围映射到另一个数值范围
     * @param value - long: 开始映射的值
     * @param valueMin - long: 原数值范围的下限
     * @param valueMax - long: 原数值范围的上限
     * @param targetMin - long: 要映射的范围下限
     * @param targetMax - long: 要映射的范围上限
     * @return long
     */
    public static long mapF (long value, long valueMin, long valueMax, long targetMin, long targetMax) {

        // figure out how 'wide' each range is
        long valueSpread = valueMax - valueMin;
        // Multiplying before dividing keeps the single long truncation at the end: mapF(3, 0, 10,
        // 0, 100) gives 30 and mapF(1, 0, 3, 0, 10) gives 3; equal valueMin and valueMax make the
        // division throw ArithmeticException.
        long targetSpread = targetMax - targetMin;

        // calculate ratio to map
        return (targetSpread * (value - valueMin)) / valueSpread + targetMin;
    }
}
