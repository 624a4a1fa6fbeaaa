package com.brivenor.amer.common.util;

import android.view.View;

/** The tap feedback: the view shrinks a little and comes back, then the listener runs. */
public class AnimUtils {

    public interface AnimEndListener {
        void animEnd(View view);
    }

    public static void animate(final View view, final AnimEndListener listener) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        listener.animEnd(view);
                    }
                });
            }
        });
    }
}
