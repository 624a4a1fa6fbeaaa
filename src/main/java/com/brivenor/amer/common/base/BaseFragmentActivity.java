/*
 * Base activity that caches the application context, app config and application object in
 * onCreate, and wraps whatever view is set as content in a SimpleViewHolder so subclasses can
 * reach it through contentHolder. topBarBack runs an animation on the tapped view and then closes
 * the activity.
 */
package com.brivenor.amer.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.adapter.SimpleViewHolder;
import com.brivenor.amer.common.util.AnimUtils;
import com.brivenor.amer.common.util.CommonUtils;

public class BaseFragmentActivity extends FragmentActivity {

    /** 应用环境设置 */
    protected AppConfig appHelper;

    protected Context context;

    protected MyApplication app;

    /** 内容视图 */
    protected SimpleViewHolder contentHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        appHelper = AppConfig.getInstance(context);
        app = (MyApplication) getApplication();
    }

    @Override
    public void setContentView(View view) {
        // Each overload builds the holder first and passes its itemView on, so contentHolder is
        // null until some setContentView has been called.
        contentHolder = new SimpleViewHolder(view);
        super.setContentView(contentHolder.itemView);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, then handed on the same way as the View overload.
        View view = View.inflate(this, layoutResID, null);
        contentHolder = new SimpleViewHolder(view);
        super.setContentView(contentHolder.itemView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentHolder = new SimpleViewHolder(view);
        super.setContentView(contentHolder.itemView, params);
    }

    public void topBarBack(View view) {
        // Clicks that CommonUtils.isFastClick flags are ignored; otherwise finish waits until the
        // animation reports its end.
        if (!CommonUtils.isFastClick()) {
            AnimUtils.animate(view, new AnimUtils.AnimEndListener() {
                @Override
                public void animEnd(View view) {
                    BaseFragmentActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
