/*
 * Base fragment that caches the hosting activity, the application context, the app config, the
 * application object and a holder wrapping the fragment's root view once the activity has been
 * created.
 */
package com.brivenor.amer.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.adapter.SimpleViewHolder;

public class BaseFragment extends Fragment {

    /** 当前活动Activity */
    protected Activity activity;

    /** 应用环境设置 */
    protected AppConfig appHelper;

    protected Context context;

    protected MyApplication app;

    /** 内容视图 */
    protected SimpleViewHolder contentHolder;

    /**
     * These fields stay null until this runs, so subclasses should read them only from
     * onActivityCreated onward.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        contentHolder = new SimpleViewHolder(getView());
        context = activity.getApplicationContext();
        appHelper = AppConfig.getInstance(context);
        app = (MyApplication) activity.getApplication();
    }
}
