package com.brivenor.amer.common;

import java.security.MessageDigest;

/** The request signatures: MD5 as lower-case hex. */
public class SignUtils {

    /** The signKey of the SMS actions: the digest of salt + phone + the server's random number. */
    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The secretKey sent with a phone and password (login, register, new password). */
    public static String sign(String phone, String password) {
        return sign(phone + password);
    }
}
