// Stand-in for Megvii's liveness detection screen (not served by Maven Central). The camera and
// the detector are a device: this screen detects nothing and returns "cancelled".
package com.megvii.livenesslib;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
