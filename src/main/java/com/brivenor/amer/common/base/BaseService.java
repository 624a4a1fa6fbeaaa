/*
 * Base service that caches the application object, application context and app config when
 * created.
 */
package com.brivenor.amer.common.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.common.MyApplication;

public class BaseService extends Service {

    /** 应用环境 */
    protected AppConfig appHelper;

    /** 全局变量 */
    protected MyApplication app;

    protected Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        // These fields are null until onCreate runs.
        super.onCreate();
        app = (MyApplication) getApplication();
        context = getApplicationContext();
        appHelper = AppConfig.getInstance(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
