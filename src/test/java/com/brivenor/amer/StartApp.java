/*
 * Walks the app from the manifest's launcher Intent through the splash to every tab of
 * MainActivity. At each step it saves a PNG of the whole window and prints the texts that are on
 * screen. Native graphics mode makes draw() produce real pixels. Files go under target/start,
 * named 0-splash and tab-0, tab-1 and so on, in the order the tabs are clicked.
 */
package com.brivenor.amer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.amer.backend.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (see README): the backend stand-in, the manifest's launcher Intent, the splash, then
 * each of MainActivity's five tabs, each written to target/start/*.png with its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend is started before launch so that the splash's requests find it running.
        BackendStandIn backend = AppDriver.startBackend();
        Activity boot = AppDriver.launch();
        show(boot, "0-splash");
        // The splash gets three seconds of main-looper time before follow looks for the activity
        // it started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.fragment_tabs);
        // Each tab is clicked, settled so that its requests are answered, and then captured.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            AppDriver.settle();
            show(main, "tab-" + i);
        }
        backend.stop();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // setup() has laid out the decor view, so its size is not zero; createBitmap throws on a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A false result means the view has no part on screen, so it and its whole subtree are
        // skipped; texts of hidden tabs stay out of the printout.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
