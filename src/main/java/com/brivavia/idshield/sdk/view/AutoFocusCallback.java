package com.brivavia.idshield.sdk.view;

import android.hardware.Camera;

/** After the first focus of HandActivity's preview, hands focusing back to the continuous mode. */
class AutoFocusCallback implements Camera.AutoFocusCallback {

    AutoFocusCallback(HandActivity.SurfaceCallback surfaceCallback) {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            camera.cancelAutoFocus();
        }
    }
}
