/*
 * Checks that AppConfig.loadServiceInfo saves the service phone the backend answers with, and that
 * an error answer leaves it empty and shows a toast instead. Each test gets a fresh backend, and
 * through startBackend a fresh AppConfig singleton.
 */
package com.brivenor.amer;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brivenor.amer.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Loads the service info and waits until it is saved or an error toast shows. */
    private AppConfig loadServiceInfo() throws InterruptedException {
        AppConfig config = AppConfig.getInstance(app);
        config.loadServiceInfo();
        // Polls at most 250 times, 20 ms apart (about 5 s). It stops as soon as a toast appears or
        // a phone number is saved, and idling the main looper runs whatever the reply posted
        // there.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null && config.getServiceTel().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return config;
    }

    @Test
    public void savesTheServicePhoneTheBackendAnswers() throws Exception {
        backend.serviceTel = "400-123-4567";
        assertEquals("400-123-4567", loadServiceInfo().getServiceTel());
    }

    @Test
    public void savesNothingWhenTheBackendAnswersAnError() throws Exception {
        // With no number set, the test expects the saved number to stay empty and the fallback
        // toast to appear.
        backend.serviceTel = null;
        assertEquals("", loadServiceInfo().getServiceTel());
        assertEquals("暂无客服信息", ShadowToast.getTextOfLatestToast());
    }
}
