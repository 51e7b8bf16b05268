/*
 * Keeps an edit box's text in decimal form, with at most beforeDot integer digits and afterDot
 * decimals, where -1 lifts a limit. Each change reaches judge through afterTextChanged, which
 * makes at most one insert or delete and returns; Android calls the watcher again after that edit,
 * so a longer repair takes one character per pass.
 */
package com.renvonia.matrix256_driver.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class DecimalWatcher implements TextWatcher {
    private int beforeDot;
    private int afterDot;

    /**
     * @param beforeDot 小数点前的数字位数，
     *                  为-1表示小数点前无数字限制
     * @param afterDot  小数点后的数字位数，
     *                  为-1表示小数点后无数字限制
     */
    public DecimalWatcher(int beforeDot, int afterDot){
        this.beforeDot=beforeDot;
        this.afterDot=afterDot;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        judge(s);
    }

    private void judge(Editable s){

        String str=s.toString();

        int dot=str.indexOf(".");

        //判断是不是小数点开头
        if(dot==0){
            s.insert(0,"0");
            return;
        }

        //判断是不是只有两个0
        if(str.equals("00")){
            s.delete(1,2);
            return;
        }

        //判断是不是0开头且小数点不是0开头
        if(str.startsWith("0")&&str.length()>1){
            // "05" loses its leading zero, while "0.5" (dot at index 1) is kept.
            if(dot==-1||dot>1){
                s.delete(0,1);
                return;
            }
        }
        //判断输入了正整数
        if(dot<0&&beforeDot==-1){
            return;
        }
        //输入了超过整数限定长度的整数
        if(dot<0&&beforeDot!=-1){
            if(str.length()>beforeDot){
                // The character at index beforeDot is removed, not the last typed one: with a
                // limit of 3, "1234" becomes "123".
                s.delete(beforeDot,beforeDot+1);
            }
            return;
        }

        // The integer part before a dot is held to the same limit.
        if(dot>beforeDot&&beforeDot!=-1){
            // With beforeDot 2, "123.4" has its dot at index 3 and loses index 2, giving "12.4".
            s.delete(beforeDot,beforeDot+1);
            return;
        }

        //输入了超过小数限定长度的类小数
        int floatValue=str.length()-dot-1;
        if(floatValue>afterDot&&afterDot!=-1){
            // With afterDot 2, "1.234" has three decimals and loses index 4, leaving "1.23".
            s.delete(dot+afterDot+1,dot+afterDot+2);
        }
    }
}
