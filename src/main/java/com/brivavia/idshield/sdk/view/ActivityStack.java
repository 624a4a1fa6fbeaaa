package com.brivavia.idshield.sdk.view;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The SDK screens that are open (weakly held): each registers on create and leaves on Back. */
class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    static ActivityStack getInstance() {
        return INSTANCE;
    }

    void register(Activity activity) {
        activities.add(activity);
    }

    void onBackKey(Activity activity) {
        activities.remove(activity);
    }
}
