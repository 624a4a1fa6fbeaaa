// Stand-in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing, not served by Maven Central), under
// the obfuscated names its callers use. Decoding a picked image is done with zxing core; the
// torch is a device and is left alone.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class b {

    static final String LAYOUT_ID = "layout_id";

    /** AnalyzeCallback: a(bitmap, text) on success, a() on failure */
    public interface a_2 {
        void a(Bitmap bitmap, String result);

        void a();
    }

    /** the layout the capture fragment shows */
    public static void a(com.uuzuche.lib_zxing.activity.a_2 fragment, int layoutId) {
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        fragment.setArguments(args);
    }

    /** torch on or off */
    public static void a(boolean on) {
    }

    /** decodes a QR or bar code from an image file */
    public static void a(String path, a_2 callback) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            callback.a();
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            callback.a(bitmap, result.getText());
        } catch (Exception e) {
            callback.a();
        }
    }
}
