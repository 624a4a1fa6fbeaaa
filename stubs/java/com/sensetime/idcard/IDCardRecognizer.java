// Stand-in for SenseTime's on-device ID-card recognizer (com.sensetime.idcard, not served by Maven
// Central). The recognition engine (native library and model) is not here: it never starts.
package com.sensetime.idcard;

import android.content.Context;
import android.graphics.Bitmap;

import com.sensetime.card.RecognizerInitFailException;

public class IDCardRecognizer {

    public IDCardRecognizer(Context context) {
    }

    public IDCard recognizeCard(Bitmap bitmap) throws RecognizerInitFailException {
        throw new RecognizerInitFailException("no recognition engine");
    }
}
