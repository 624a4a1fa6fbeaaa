package com.brivenor.amer.common.util;

public class PinyinHelper {

    public static String toPinyin(String s) {
        String py = "";
        a.a.a.a.b format = new a.a.a.a.b();
        format.a(a.a.a.a.a_2.b);
        format.a(a.a.a.a.c.b);
        format.a(a.a.a.a.d.b);
        // A null argument throws here; other characters are trimmed and then handled one by one.
        char[] chars = s.trim().toCharArray();
        try {
            for (char chr : chars) {
                // only Chinese characters are converted, everything else is copied
                if (Character.toString(chr).matches("[\\u4E00-\\u9FA5]+")) {
                    // Only the first entry of the returned array is used.
                    py += a.a.a.c.a(chr, format)[0];
                } else
                    py += Character.toString(chr);
            }
        } catch (a.a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return py;
    }

}
