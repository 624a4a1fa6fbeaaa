/*
 * Subclass that only switches RoundRectImageView to circle mode when it is built.
 */
package com.brivenor.amer.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView clipped to a circle.
 */
public class CircleImageView extends RoundRectImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Type 0 clips to a circle whose diameter is the view's shorter side.
        setType(0);
    }
}
