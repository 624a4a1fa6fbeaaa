// Stand-in for Megvii's LivenessLicenseManager (not served by Maven Central), under the obfuscated
// names its callers use. It never holds a licence.
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager implements com.megvii.b.a {

    public LivenessLicenseManager(Context context) {
    }

    /** the cached licence's expiry; 0: none */
    public long a() {
        return 0;
    }
}
