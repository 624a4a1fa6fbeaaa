// Stand-in for the Megvii liveness demo's ConUtil (not served by Maven Central), under the
// obfuscated names its callers use: the device id used in licence requests, made once and kept.
package com.megvii.livenesslib.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a_2 {

    /** the device id */
    public static String b(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("megvii", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
