// Stand-in for the OCR scanner's bitmap helper (package util, not served by Maven Central): brings
// a decoded frame to the 32-bit ARGB form the recognizer reads.
package util;

import android.graphics.Bitmap;

public class BitmapUtil {
    public static Bitmap normalize(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) return bitmap;
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
