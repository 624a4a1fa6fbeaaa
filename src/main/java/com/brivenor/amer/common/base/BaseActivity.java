/*
 * Gives every screen the shared fields it needs and a view holder over its content. onCreate fills
 * appContext, mSession and app, so a subclass must call super.onCreate before it uses any of them.
 * Each setContentView overload replaces mHolder with a holder over the new root, so mHolder is
 * null until a content view is set. hindInput and topBarBack are helpers that screens call from
 * their views.
 */
package com.brivenor.amer.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.adapter.SimpleViewHolder;
import com.brivenor.amer.common.util.AnimUtils;
import com.brivenor.amer.common.util.CommonUtils;

/**
 * Base of the app's screens: fills the shared fields in onCreate and wraps every content view in
 * mHolder.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The running Application, cast in onCreate; the cast throws ClassCastException if the
     * Application is of another class.
     */
    protected MyApplication app;

    /** The application context. */
    protected Context appContext;

    protected AppConfig mSession;

    protected SimpleViewHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        mSession = AppConfig.getInstance(appContext);
        app = (MyApplication) getApplication();
    }

    @Override
    public void setContentView(View view) {
        mHolder = new SimpleViewHolder(view);
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and routes through setContentView(View), so the layout-id path
        // sets mHolder too; with no parent, the root's own layout attributes are not applied.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mHolder = new SimpleViewHolder(view);
        super.setContentView(view, params);
    }

    /** Hides the soft keyboard. */
    public void hindInput() {
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The top bar's back button (android:onClick in the layouts). */
    public void topBarBack(View view) {
        // A tap is acted on only when CommonUtils.isFastClick returns false.
        if (!CommonUtils.isFastClick()) {
            AnimUtils.animate(view, new AnimUtils.AnimEndListener() {
                @Override
                public void animEnd(View view) {
                    // The screen closes from the listener, so it finishes only after AnimUtils
                    // reports that the animation on the tapped view has ended.
                    finish();
                }
            });
        }
    }
}
