package com.jalnovia.cm10085;

import android.app.Activity;

/** Base screen of the OCR part (RecognizeActivity). */
public class Sdk extends Activity {
}
