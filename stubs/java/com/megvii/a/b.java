// Stand-in for Megvii's ID-card licence manager, IDCardQualityLicenseManager (not served by Maven
// Central), under the obfuscated names its callers use. It never holds a licence.
package com.megvii.a;

import android.content.Context;

public class b implements com.megvii.b.a {

    public b(Context context) {
    }

    /** the cached licence's expiry; 0: none */
    public long a() {
        return 0;
    }
}
