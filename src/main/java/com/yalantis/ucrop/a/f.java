/*
 * Tracks two touch pointers and measures how far the line between them turns from one move event
 * to the next. Down and pointer-down events record start positions and pointer indices. Each move
 * with both pointers present computes the signed angle change in degrees, stores it for a(), calls
 * the listener and saves the new positions.
 */
package com.yalantis.ucrop.a;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

public class f {
    private float a;
    private float b;
    private float c;
    private float d;
    private float g;
    private boolean h;
    private a_2 i;
    private int e;
    private int f;

    public f(a_2 listener) {
        this.i = listener;
        e = -1;
        f = -1;
    }

    /**
     * Angle change in degrees from the last move, between -180 and 180.
     */
    public float a() {
        return g;
    }

    public boolean a(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case 0:
                c = event.getX();
                d = event.getY();
                e = event.findPointerIndex(event.getPointerId(0));
                g = 0.0F;
                h = true;
                break;
            case 1:
                e = -1;
                break;
            case 2:
                // Needs both the first (e) and second (f) pointer, and the event must still
                // contain index f.
                if (e != -1 && f != -1 && event.getPointerCount() > f) {
                    float x = event.getX(e);
                    float y = event.getY(e);
                    float x1 = event.getX(f);
                    float y1 = event.getY(f);
                    // The first move after a pointer goes down only records positions, so the
                    // reported change starts at 0 instead of jumping.
                    if (h) {
                        g = 0.0F;
                        h = false;
                    } else {
                        // Old and new angle of the vector from the first pointer to the second
                        // pointer.
                        a(a, b, c, d, x1, y1, x, y);
                    }
                    if (i != null) {
                        // Called on every qualifying move, including the first one where the
                        // change is 0; the listener's return value is ignored.
                        i.a(this);
                    }
                    a = x1;
                    b = y1;
                    c = x;
                    d = y;
                }
                break;
            case 5:
                a = event.getX();
                b = event.getY();
                f = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
                g = 0.0F;
                h = true;
                break;
            case 6:
                f = -1;
                break;
            default:
                break;
        }
        // Every event is reported as consumed.
        return true;
    }

    private float a(float fx, float fy, float fnx, float fny, float sx, float sy, float snx, float sny) {
        return a((float) Math.toDegrees((float) Math.atan2(fy - fny, fx - fnx)),
                (float) Math.toDegrees((float) Math.atan2(sy - sny, sx - snx)));
    }

    // Difference of the two angles, kept within -180..180 degrees
    private float a(float degrees, float degrees2) {
        // Old angle 170 and new angle -170 give -340, which becomes 20, a small turn rather than a
        // near full circle.
        g = degrees2 % 360.0F - degrees % 360.0F;
        if (g < -180.0F) {
            g += 360.0F;
        } else if (g > 180.0F) {
            g -= 360.0F;
        }
        return g;
    }

    public interface a_2 {
        boolean a(f detector);
    }

    /**
     * Listener that does nothing and returns false.
     */
    public static class b implements a_2 {
        @Override
        public boolean a(f detector) {
            return false;
        }
    }
}
