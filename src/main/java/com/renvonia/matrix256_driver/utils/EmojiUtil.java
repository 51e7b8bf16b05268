package com.renvonia.matrix256_driver.utils;

public class EmojiUtil {

    /**
     * True when the text holds an emoji or pictograph, which the matrix font cannot draw.
     */
    public static boolean containsEmoji(String text) {
        return text.codePoints().anyMatch(c ->
                (c >= 0x1F000 && c <= 0x1FAFF)      // pictographs, emoticons, symbols
                        || (c >= 0x2600 && c <= 0x27BF)   // miscellaneous symbols, dingbats
                        || (c >= 0x2B00 && c <= 0x2BFF)   // arrows and stars
                        || c == 0xFE0F || c == 0x200D);   // emoji presentation and joiner
    }
}
