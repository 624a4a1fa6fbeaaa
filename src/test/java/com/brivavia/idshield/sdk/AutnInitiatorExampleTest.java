/*
 * Runs the SDK's entry point the way a host app would, under Robolectric and against the backend
 * that AppDriver starts. A host activity starts AutnInitiator, and the test follows the Intent it
 * raises to AuthActivity. It then presses the NFC and submit buttons, found by view tag, and
 * settles after each press so the backend's replies reach the main thread. Every step is checked
 * against the transaction the backend records under the id T1, and the last step checks that the
 * screen hands over to AuthCameraActivity.
 */
package com.brivavia.idshield.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brivavia.idshield.sdk.auth.AuthCloseEvent;
import com.brivavia.idshield.sdk.auth.AutnInitiator;
import com.brivavia.idshield.sdk.view.AuthActivity;
import com.brivavia.idshield.sdk.view.AuthCameraActivity;
import com.brivenor.amer.AppDriver;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.SdkStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The SDK as a host app uses it: AutnInitiator opens AuthActivity, whose check runs against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AutnInitiatorExampleTest {

    /** A host screen: it receives the SDK's AuthCloseEvent (AutnInitiator registers it on EventBus). */
    public static class HostActivity extends Activity {
        /**
         * The body is empty and no assertion reads what the host receives, so this method only
         * gives the host a handler for the SDK's close event.
         */
        public void onEventMainThread(AuthCloseEvent event) {
        }
    }

    /**
     * A new backend for each test: started in setUp and stopped in tearDown.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // startBackend also drops the AppConfig singleton, so no session is left over from an
        // earlier test.
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        // Stopping in @After frees the backend even when an assertion has failed.
        backend.stop();
    }

    @Test
    public void entryOpensAuthActivityWhichChecksTheIdCard() throws Exception {
        // setup() takes the host through create, start and resume before it launches the SDK.
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The last argument is what the backend keeps as the transaction's outUserId, which is
        // asserted below.
        new AutnInitiator(host, "M0001", "PK0001", "user-1").start();
        AppDriver.settle();
        // follow throws an AssertionError if start() queued no activity Intent.
        Activity auth = AppDriver.follow(host);
        assertTrue(auth instanceof AuthActivity);
        // The test expects the session opened above under the id T1; a missing entry makes the
        // next line throw a NullPointerException.
        SdkStandIn.Transaction t = backend.sdk.transactions.get("T1");
        assertEquals("user-1", t.outUserId);

        // The NFC button asks for the parameters of the host's user; they reach the screen.
        auth.getWindow().getDecorView().findViewWithTag("opennfc").performClick();
        AppDriver.settle();
        // The screen's fields are read by name, so renaming nfcUserId or transactionId in
        // AuthActivity breaks this test.
        assertEquals(t.userId, ReflectionHelpers.getField(auth, "nfcUserId"));
        assertEquals("T1", ReflectionHelpers.getField(auth, "transactionId"));

        ((EditText) auth.findViewById(R.id.ed_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.ed_no)).setText("11010519491231002X");
        auth.getWindow().getDecorView().findViewWithTag("submit").performClick();
        AppDriver.settle();
        // Submitting is expected to run the identity check on the backend and fill the
        // transaction's debts and customer name.
        assertTrue(t.idChecked);
        assertEquals("F1001001", t.debts.get(0));
        assertEquals("张三", t.custName);

        // A further second of settling before the next started Intent is read.
        AppDriver.settle();
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(AuthCameraActivity.class.getName(), next.getComponent().getClassName());
        // The screen finishes itself as it starts the camera screen.
        assertTrue(auth.isFinishing());
    }
}
