// Stand-in for the OCR scanner's bottom tip bar (scanner.camera.view, not served by Maven Central):
// a plain dark bar.
package scanner.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class BottomTipView extends View {

    public BottomTipView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }
}
