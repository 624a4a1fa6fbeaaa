/*
 * A TextSwitcher holds two single-line TextViews built by makeView and shows one at a time. Each
 * setText moves the new text into the hidden view and runs the in and out animations. The
 * constructor installs the factory and the animations. restoreAnimations exists so a caller can
 * put the slide-up pair back after replacing the animations.
 */
package com.brivenor.amer.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * One-line ticker: each setText slides the old text up and out and the new text up from below.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory must be set before any text is set, because TextSwitcher asks it for its two
        // child views right away.
        setFactory(this);
        restoreAnimations();
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The text is truncated with an ellipsis rather than wrapped, so the ticker keeps a
        // single-line height.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Sets fresh slide-up animations for the next text change.
     */
    public void restoreAnimations() {
        // The offsets are fractions of the view's own height. The new text starts one height below
        // (1) and ends in place (0), while the old text moves from 0 to one height above (-1).
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // Each slide lasts 500 ms, so text changes spaced closer than that cut the running
        // animation short.
        animation.setDuration(500);
        return animation;
    }
}
