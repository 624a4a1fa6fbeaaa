// Stand-in for the OCR scanner's camera preview (scanner.camera.view, not served by Maven Central).
// The camera is a device: the preview never starts, so no init message and no frame ever arrives.
package scanner.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;

public class CameraPreviewController extends View {

    public CameraPreviewController(Context context) {
        super(context);
    }

    /** the handler told when the camera has started */
    public void setInitSuccessListener(Handler handler) {
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }
}
