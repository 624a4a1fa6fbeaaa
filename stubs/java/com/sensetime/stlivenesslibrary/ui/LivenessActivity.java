// Stand-in for SenseTime's liveness detection screen (not served by Maven Central). The camera and
// the detector are a device: this screen detects nothing, writes no file and returns "cancelled".
package com.sensetime.stlivenesslibrary.ui;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity extends Activity {
    /** the extra naming the folder the detection's pictures go to */
    public static final String EXTRA_RESULT_PATH = "com.sensetime.liveness.resultPath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
