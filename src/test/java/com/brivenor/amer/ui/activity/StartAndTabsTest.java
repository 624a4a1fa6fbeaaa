package com.brivenor.amer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The splash and the main tabs, from the launcher Intent. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void splashOpensMainAfterThreeSeconds() {
        Activity boot = AppDriver.launch();
        assertTrue(boot instanceof BootActivity);
        // 2.9 seconds is just short of the delay; peek leaves the queue unchanged for the get
        // below.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(boot).peekNextStartedActivity());
        // Another 600 ms brings the clock to 3.5 seconds, past the delay.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
        assertTrue(boot.isFinishing());
    }

    @Test
    public void restartLaunchAsksFirst() {
        Activity boot = AppDriver.launch("restart");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Four seconds pass with the dialog open and nothing starts, so the timer waits for an
        // answer.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(boot).peekNextStartedActivity());
        ask.findViewById(R.id.bt_right).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());

        Activity second = AppDriver.launch("restart");
        // Cancelling finishes the splash without starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).peekNextStartedActivity());
    }

    @Test
    public void tabBarSwitchesPagesAndBackReturnsHomeThenExits() throws Exception {
        Activity boot = AppDriver.launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.fragment_tabs);
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
        // The pager starts at page 0, so clicking from the last tab down makes every click a
        // change of page.
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            assertEquals(i, pages.getCurrentItem());
        }
        tabs.getChildAt(3).performClick();
        // Back from another page returns to page 0 without exiting.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pages.getCurrentItem());
        // The first Back on page 0 only shows a warning toast; the second, sent with no looper
        // time in between, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.main_quit_once), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
