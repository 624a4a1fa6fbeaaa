/*
 * Draws the 27 index letters in equal vertical cells and highlights the one being touched.
 * onTouchEvent maps the finger's y position to a cell. When the cell changes, it calls the
 * listener once and shows the letter in the optional hint TextView. Lifting or cancelling the
 * touch clears the highlight and hides the hint. Every touch event triggers a redraw and is
 * consumed.
 */
package com.brivenor.amer.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z and # index bar. Touching or sliding over it reports the letter under the finger
 * and shows that letter in the hint view while the finger is down.
 */
public class SlideBar extends View {
    /**
     * The order here fixes both the drawing order and the index that a touch maps to.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingChangeListener listener;
    private TextView mTextDialog;
    /**
     * Index of the highlighted letter; -1 means no finger is down.
     */
    private int chosen = -1;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 12sp, scaled by the user's font setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setmTextDialog(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnToutchingChangeListener(OnTouchingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.RED : Color.DKGRAY);
            // The baseline is put near the middle of each cell. With a cell of 30 pixels and text
            // of 24 pixels, row 1's baseline is 30 + (30 + 24) / 2 = 57.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The y position is scaled to the 27 cells: y 100 on a 540-pixel bar gives 100 / 540 * 27
        // = 5, which is "F". The int cast truncates toward zero, so a finger slightly above the
        // top, such as y -10, still gives 0, which is "A".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // The listener fires only when the finger enters a new letter, not on every move.
                // Indexes past the bottom are ignored.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingChange(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps the move and up events coming after the down event.
        return true;
    }

    public interface OnTouchingChangeListener {
        void onTouchingChange(String key);
    }
}
