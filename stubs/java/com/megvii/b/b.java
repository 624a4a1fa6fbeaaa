// Stand-in for Megvii's licence fetcher, licensemanager.Manager (not served by Maven Central),
// under the obfuscated names its callers use. The licence server always refuses: no licence
// reaches the managers, so they stay unlicensed.
package com.megvii.b;

import android.content.Context;

public class b {

    public b(Context context) {
    }

    /** the licence manager to fill */
    public void a(a manager) {
    }

    /** the request context for a device id */
    public String a(String uuid) {
        return uuid;
    }

    /** fetch the licence from the server: refused */
    public void c(String uuid) {
    }
}
