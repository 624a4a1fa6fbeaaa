// Stand-in for the OCR scanner's display helper (package util, not served by Maven Central).
package util;

import android.content.Context;

public class DisplayUtil {
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
