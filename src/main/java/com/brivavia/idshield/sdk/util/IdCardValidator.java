package com.brivavia.idshield.sdk.util;

/** Checks a resident ID number: 15 digits, or 17 digits and the ISO 7064 check character. */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    public static boolean isValid(String no) {
        if (no == null) return false;
        if (no.length() == 15) return no.matches("\\d{15}");
        if (!no.matches("\\d{17}[0-9Xx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * WEIGHTS[i];
        return CHECK.charAt(sum % 11) == Character.toUpperCase(no.charAt(17));
    }
}
