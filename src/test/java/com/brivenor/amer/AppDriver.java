package com.brivenor.amer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;

import java.lang.reflect.Field;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app as a person would: the launcher Intent, the app's own Intents, and time passing
 * while the backend stand-in answers on other threads.
 */
public class AppDriver {

    /**
     * Starts the backend stand-in at the app's base URL. AppConfig is a singleton over the
     * application, and each test has an application of its own, so it is dropped first.
     */
    public static BackendStandIn startBackend() throws Exception {
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return BackendStandIn.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
    }

    /** Logs the stand-in's registered user in, as the login screen leaves it. */
    public static void logIn(BackendStandIn backend) {
        AppConfig session = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        session.setCellPhone("13800000000");
        session.setCookie(backend.logIn("13800000000"));
    }

    /** The manifest's launcher Intent, resolved and started as the system would. */
    public static Activity launch(String... categories) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, info.activityInfo.name);
        for (String category : categories) {
            intent.addCategory(category);
        }
        return start(intent);
    }

    /** Starts the activity an Intent names, through create, start and resume. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the next activity the app asked for from the given one. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return start(next);
    }

    /** Lets the backend answer and the main thread handle it: a second of real and app time. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Sends a request as the app's screens do, and gives the whole reply. */
    public static String request(ApiAction action, String... params) throws Exception {
        TreeMap<String, Object> map = new TreeMap<>();
        for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
        final String[] reply = new String[1];
        new ApiClient(RuntimeEnvironment.getApplication()).requestWithParams(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int id, String body) {
                reply[0] = body;
            }

            @Override
            public void onError(int id, int errType, String msg) {
                reply[0] = msg;
            }
        }, action, map);
        settle();
        return reply[0];
    }
}
