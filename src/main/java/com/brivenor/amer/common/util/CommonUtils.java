/*
 * Holds static helpers shared by the screens: a tag-fixed debug log, short toasts, a double-tap
 * guard, money and date formatting, an 11-digit mobile check, a dial intent, the device's
 * ANDROID_ID, recursive directory emptying and cookie clearing. Only isFastClick keeps state
 * between calls, and that state is a static timestamp shared by every caller in the process.
 */
package com.brivenor.amer.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * One timestamp for the whole app, so a tap on one button can make a tap on another button
     * within 500 ms count as fast.
     */
    private static long lastClickTime;

    public static void log(String msg) {
        Log.d("amer", msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** True when the last tap was less than half a second ago. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // On the very first call lastClickTime is 0, so the gap is huge and the result is false.
        // Taps at 1000 and 1300 ms give 300 < 500, which is fast.
        boolean fast = now - lastClickTime < 500;
        // The timestamp updates even when the tap is rejected, so steady tapping every 400 ms
        // keeps returning true.
        lastClickTime = now;
        return fast;
    }

    /** Two decimals, e.g. 12.5 gives "12.50". */
    public static String formatMoney(double money) {
        // Locale.US keeps the decimal separator a dot whatever the device locale is; for example,
        // 3 gives "3.00".
        return String.format(Locale.US, "%.2f", money);
    }

    /** e.g. "2017-03-08" */
    public static String formatDate(long millis) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads. The device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** e.g. "2017-03-08 14:05:09" */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public static boolean isMobile(String phone) {
        // The whole string must be a 1 followed by exactly ten digits, so "12345678901" passes,
        // while a 10-digit number or one with spaces fails. null gives false.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean matchesPattern(String value, String regex) {
        // regex must match the entire value, and value must not be null, because String.matches is
        // called on it.
        return value.matches(regex);
    }

    /** telUrl is a "tel:" URL; the dialer opens with it. */
    public static void callPhone(Context context, String telUrl) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl));
        // Needed when context is not an Activity, for example the application context, which
        // cannot start an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Deletes everything inside dir, keeping dir itself. */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, so nothing happens
        // in those cases.
        if (files == null) return;
        for (File file : files) {
            // Children are emptied first because File.delete fails on a non-empty directory. The
            // return values of delete are ignored.
            if (file.isDirectory()) clearDir(file);
            file.delete();
        }
    }

    /** Drops the web pages' session cookie of the user who logs out. */
    public static void clearSession(String userId) {
        log("clearSession:" + userId);
        CookieManager.getInstance().removeAllCookie();
    }
}
