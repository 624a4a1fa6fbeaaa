/*
 * TextView that forces a single line and scrolls its text as a marquee forever. It reports itself
 * as always focused, so the marquee runs even when another view has focus.
 */
package com.brivenor.amer.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView whose text runs as a marquee without needing the focus.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 means the marquee never stops.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // TextView only runs a marquee while the view reports focus, so always returning true
        // keeps it running regardless of the real focus.
        return true;
    }
}
