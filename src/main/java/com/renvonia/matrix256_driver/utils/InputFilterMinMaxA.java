package com.renvonia.matrix256_driver.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMaxA implements InputFilter {
    private float min, max;

    public InputFilterMinMaxA(float min, float max) {
        this.min = min;
        // Only this constructor widens max by 0.001 so that float rounding does not reject the
        // upper bound. The String constructor uses max as given.
        this.max = max + 0.001f;
    }

    public InputFilterMinMaxA(String min, String max) {
        this.min = Float.parseFloat(min);
        this.max = Float.parseFloat(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it reads with the edit made at the cursor or over the selection
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        try {
            // A leading minus sign is allowed on empty input
            if ("-".contentEquals(source) && dest.toString().length() == 0)
                return "-";

            // Add the new string in
            float input = Float.parseFloat(result);
            if (isInRange(min, max, input))
                return null;

        } catch (NumberFormatException nfe) {
            // A minus sign typed over the whole text starts a new number; one after digits is
            // refused.
            if ("-".contentEquals(source) && "-".equals(result))
                return "-";
        }
        // другие символы вводить нельзя
        return "";
    }

    private boolean isInRange(float a, float b, float c) {
        // Inclusive range that works whichever bound is larger.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}
