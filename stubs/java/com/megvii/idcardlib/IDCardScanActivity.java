// Stand-in for Megvii's ID-card scan screen (not served by Maven Central). The camera and the
// scanner are a device: this screen scans nothing and returns "cancelled".
package com.megvii.idcardlib;

import android.app.Activity;
import android.os.Bundle;

public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
