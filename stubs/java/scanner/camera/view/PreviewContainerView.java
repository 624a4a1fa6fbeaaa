// Stand-in for the OCR scanner's camera preview container (scanner.camera.view, not served by
// Maven Central): a plain frame that holds the preview.
package scanner.camera.view;

import android.content.Context;
import android.widget.FrameLayout;

public class PreviewContainerView extends FrameLayout {

    public PreviewContainerView(Context context) {
        super(context);
    }
}
