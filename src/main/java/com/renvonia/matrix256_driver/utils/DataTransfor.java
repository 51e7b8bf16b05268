/*
 * Static helpers for turning bytes into hex text, trimming and averaging arrays, cutting numbers
 * to a digit count or into scientific notation, folding full-width characters to ASCII, and
 * pretty-printing JSON with Gson. The add, sub, mul and div helpers pass each double through its
 * Double.toString text into BigDecimal, so the arithmetic runs on the short decimal form rather
 * than the binary value. No method keeps state; each works only on its arguments.
 */
package com.renvonia.matrix256_driver.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;

public class DataTransfor {
    /**
     * Masking with 0xFF turns a negative byte into 0..255 before formatting, and a single digit
     * gets a leading zero, so (byte)-1 gives "ff" and 5 gives "05".
     */
    public static String byteToHex(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     *  字节数组转16进制字符串
     * @param b需要转换的字节数组
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2) {
                buffer.append(0); //不足两位时补0
            }
            buffer.append(hex);
        }
        return buffer.toString();
    }

    /**
     * 将字节数组转换为以空格分隔的十六进制字符串
     *
     * @param b字节数组
     * @return 十六进制字符串
     *
     */
    public static String bytesToHexadd(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2) {
                buffer.append(0); //不足两位时补0
            }
            buffer.append(hex);
            // The last byte is followed by a space too, so {1, 2} gives "01 02 " with a trailing
            // space.
            buffer.append(" ");     //每个字节之间的空格
        }
        return buffer.toString();
    }

    /**
     * 从数组里跳过最大值和最小值再求出平均值
     * @param b
     * @return
     */
    public static int average(int[] b){
        int count = 0;
        int maxValue = Integer.MIN_VALUE;
        int minValue = Integer.MAX_VALUE;
        for(int i = 0; i < b.length; i ++){
            count += b[i];
            if(b[i] > maxValue){
                maxValue = b[i];
            }
            if(b[i] < minValue){
                minValue = b[i];
            }
        }
        // Only one copy of each extreme is dropped and the division is integer, so {1, 5, 5, 9}
        // gives (20-9-1)/2 = 5; at least three values are needed for the divisor to stay positive.
        return (count - maxValue - minValue)/(b.length - 2);
    }
    /**
     * 从数组里跳过最大值和最小值再求出平均值
     * @param b
     * @return
     */
    public static float average(float[] b){
        float count = 0;
        // Seeding the extremes with b[0] requires a non-empty array; the float result is not
        // truncated, so {1, 2, 4, 10} gives (17-10-1)/2 = 3.0.
        float maxValue = b[0];
        float minValue = b[0];
        for(int i = 0; i < b.length; i ++){
            if(b[i] > maxValue){
                maxValue = b[i];
            }
            if(b[i] < minValue){
                minValue = b[i];
            }
            count += b[i];
        }
        return (count - maxValue - minValue)/(b.length - 2);
    }

    /**
     * 从b数组复制一个字符数组
     * @param b //需要复制的数组
     * @param offset    偏移量
     * @param size      大小
     * @return
     */
    public static byte[] subBytes(byte[] b, int offset, int size){
        byte[] buffer = new byte[size];
        // System.arraycopy throws if offset+size runs past the end of b.
        System.arraycopy(b, offset, buffer, 0, size);
        return buffer;
    }

    /**
     * json字符串转格式化输出json
     * @param uglyJsonStr
     * @return
     */
    public static String toPrettyFormat(String uglyJsonStr) {
        JsonParser parser = new JsonParser();
        // getAsJsonObject requires a top-level object, so a JSON array or primitive throws instead
        // of being formatted.
        JsonObject json = parser.parse(uglyJsonStr).getAsJsonObject();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(json);
    }

    //将List对象的元素拷贝到数组中进行返回
    public static Object toPrimitiveFloatArray(List<?> param) {
        // The float[] is returned typed as Object; a non-Float element throws ClassCastException
        // and a null one fails on unboxing.
        float[] _array = new float[param.size()];
        Iterator<?> iterator = param.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            _array[i++] = (Float) iterator.next();
        }
        return _array;
    }

    /**
     * 获取hex格式字符串
     * @param input 输入数据
     * @return hex形式字符串
     */
    public static String getHexData(byte[] input){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < input.length; i ++){
            // Each byte becomes "0x", two lowercase digits and a comma, and the last comma is
            // removed, so {1, -1} gives "0x01,0xff"; the input must be non-empty for that removal.
            stringBuilder.append("0x");
            stringBuilder.append(byteToHex(input[i]));
            stringBuilder.append(',');
        }
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }

    /**
     * Float数据取指定位数
     * @param num
     * @param digitNum
     * @return
     */
    public static float getDigitNum(float num, int digitNum){
        if(num == Float.POSITIVE_INFINITY || num == Float.NEGATIVE_INFINITY) {
            System.out.println("Float in error!");
            return 0;
        }
        // The MathContext limits significant digits, not decimal places, and DOWN truncates:
        // 3.14159f with 3 gives 3.14, and 123.456f with 2 gives 120.
        BigDecimal db = new BigDecimal(Float.toString(num), new MathContext(digitNum,RoundingMode.DOWN));
        return Float.parseFloat(db.toString());
    }

    /**
    *获取字符串的Ascii码的Hex值
    * @param value
    * @return
     */
    public static byte[] getAsciiHex(String value){
        byte[] payload = new byte[value.length()];
        for (int index = 0; index < value.length(); index++) {
            payload[index] = (byte) value.charAt(index);
        }
        return payload;
    }

    /**
     * @des double数据取指定位数
     * @param num
     * @param digitNum
     * @return
     */
    public static String getDigitNum(double num, int digitNum){
        if(num == Double.POSITIVE_INFINITY || num == Double.NEGATIVE_INFINITY) {
            System.out.println("Double in error!");
            return "";
        }

        // Unlike the float overload, this counts decimal places and starts from the exact binary
        // value of num; HALF_UP then rounds, e.g. 3.14159 with 2 gives "3.14".
        BigDecimal db = new BigDecimal(num);
        db = db.setScale(digitNum, RoundingMode.HALF_UP);
        return db.toString();
    }

    /**
     * @remark double值转化为科学计数(控制小数点后保留位数)
     * @param data 默认转成科学计数后为4位小数
     * @param count 小数保留后移位数
     */
    public static String double2ScientificNotation(double data,int count){
        // %E gives six mantissa decimals and a two-digit exponent; dropping the 0 after "E-" turns
        // 1.234560E-05 into 1.234560E-5, while E+05 is left as it is.
        String str = String.format("%E",data).replace("E-0","E-");
        // The end index counts from the dot, so count-1 decimals survive before the value is
        // re-printed with four decimals: count 3 turns 1.234560E-5 into 1.2300E-5.
        double firdata = Double.parseDouble(str.substring(0, str.indexOf(".") + count));
        String sfirdata = String.format("%.4f", firdata);
        return sfirdata + str.substring(str.indexOf("E"));
    }

    /**
    * 变量字符串中的符号变成半角
    * @param input
    * @return
     */
    public static String toDBC(String input){
        char[] c = input.toCharArray();
        for(int i = 0;i < c.length;i ++){
            // U+3000 ideographic space becomes an ASCII space; full-width forms U+FF01..U+FF5E
            // move down by 0xFEE0 to ASCII 0x21..0x7E, so '０' (65296) becomes '0' (48).
            if(c[i] == 12288){
                c[i] = (char) 32;
                continue;
            }
            if(c[i] > 65280 && c[i] < 65375){
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 去掉小数点末尾无效的0等
     * @param s
     * @return
     */
    public static String subZeroAndDot(String s)
    {
        // Only strings with a dot after the first character are touched, so "100" keeps its zeros,
        // "12.500" becomes "12.5" and "3.00" becomes "3".
        if(s != null && s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    public static byte charToByte(char c) {
        // Only uppercase hex digits map to 0..15; a lowercase or other char gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    //int转byte
    public static byte intToByte(int res){
        return (byte) res;
    }

    //int转布尔
    public static boolean intToBool(int res){
        return res == 1;
    }

    //byte转int
    public static int byteToInt(byte res){
        return res & 0xFF;
    }

    public static double  getResKohm(double res){
        return res/1000;
    }

    /*
    *提供精确的加法运算。
    * @param v1 被加数
    * @param v2 加数
    * @return 两个参数的和
     */
    public static double add(double v1,double v2)
    {
        // Going through Double.toString makes add(0.1, 0.2) return 0.3 rather than
        // 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }


    /**
    * 提供精确的减法运算。
    * @param v1 被减数
    * @param v2 减数
    * @return 两个参数的差
     */

    public static double sub(double v1,double v2)
    {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确的乘法运算
     * */
    public static double mul(double v1,double v2)
    {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     *提供(相对) 精确的除法运算，当发生除不尽的情况时，精确到小数点以后10位，
     *以后的数字四舍五入
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double div(double v1,double v2)
    {
        return div(v1,v2,10);  //10，商保留的小数位数
    }

    /*
    *提供(相对) 精确的除法运算。
    *由 scale 参数指定精度，以后的数字四舍五入。
    *@param v1 被除数
    *@param v2 除数
    *@param scale 表示表示需要精确到小数点以后几位。
    *@return 两个参数的商
     */
    public static double div(double v1,double v2,int scale)
    {
        if(scale<0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // div(1, 3) gives 0.3333333333 with the default scale of 10; a zero divisor makes
        // BigDecimal throw ArithmeticException.
        return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
