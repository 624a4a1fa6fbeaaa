/*
 * Carries one preview frame and its camera to RecognizeActivity.recognizeFrame, so the recognition
 * runs on whichever thread executes this task.
 */
package com.jalnovia.cm10085.common.ocr;

import android.hardware.Camera;

/** Recognizes one preview frame off the main thread. */
class FrameRecognizeTask implements Runnable {
    private final RecognizeActivity activity;
    private final byte[] data;
    private final Camera camera;

    FrameRecognizeTask(RecognizeActivity activity, byte[] data, Camera camera) {
        this.activity = activity;
        this.data = data;
        this.camera = camera;
    }

    @Override
    public void run() {
        RecognizeActivity.recognizeFrame(activity, data, camera);
    }
}
