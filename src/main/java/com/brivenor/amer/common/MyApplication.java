package com.brivenor.amer.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivenor.amer.ui.confusion.RecommendedActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's Application: the registry of open screens, the in-app web opener and the logged-in
 * user's phone and token.
 */
public class MyApplication extends Application {

    private final List<Activity> activities = new ArrayList<>();

    private String cellPhone;
    private String token;

    public void addActivity(Activity activity) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity registered = iterator.next();
            if (registered.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && registered.isDestroyed())) {
                iterator.remove();
            }
        }
        activities.add(activity);
    }

    /** Finishes every registered screen. */
    public void exitApp() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Opens the web container RecommendedActivity on a full URL or on a backend page path such as "serviceAgreementFTL".
     * Without a title its top bar is hidden.
     */
    public void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(context, RecommendedActivity.class);
        intent.putExtra("loadurl", ApiConfig.url(context, url));
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
