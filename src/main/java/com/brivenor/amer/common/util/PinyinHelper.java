/*
 * Turns a trimmed string into lowercase pinyin without tones. Each character in U+4E00–U+9FA5 is
 * replaced by its first pinyin4j reading, and every other character is copied as it is. For
 * example, "李A" gives "liA".
 */
package com.brivenor.amer.common.util;

public class PinyinHelper {

    public static String toPinyin(String s) {
        String py = "";
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so "lü" becomes "lv".
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        char[] chars = s.trim().toCharArray();
        try {
            for (char chr : chars) {
                // only Chinese characters are converted, everything else is copied
                if (Character.toString(chr).matches("[\\u4E00-\\u9FA5]+")) {
                    // [0] takes only the first reading of a character that has several.
                    py += net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chr, format)[0];
                } else
                    py += Character.toString(chr);
            }
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            // The catch sits outside the loop, so on this exception the text converted so far is
            // returned and the remaining characters are dropped.
            e.printStackTrace();
        }
        return py;
    }

}
