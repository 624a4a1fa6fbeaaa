// Stand-in for Umeng share's UMImage (not served by Maven Central), under the obfuscated names its
// callers use: the share thumbnail and its compress style.
package com.umeng.socialize.media;

import android.content.Context;

public class f {

    /** compress style */
    public enum c {
        SCALE
    }

    public c g_3;

    public f(Context context, String imageUrl) {
    }
}
