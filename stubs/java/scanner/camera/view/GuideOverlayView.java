// Stand-in for the OCR scanner's guide overlay (scanner.camera.view, not served by Maven Central):
// an ID-card-shaped frame (85.6 x 54 mm) centred on the view, 80% of its width, drawn as an outline.
package scanner.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class GuideOverlayView extends View {

    private final Paint paint = new Paint();

    public GuideOverlayView(Context context, CameraPreviewController preview, boolean isFront) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    /** the guide frame, in view pixels */
    public Rect getFinalRect() {
        int w = getWidth() * 8 / 10, h = w * 540 / 856;
        int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(getFinalRect(), paint);
    }
}
