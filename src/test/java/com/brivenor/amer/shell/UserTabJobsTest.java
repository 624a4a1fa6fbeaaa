package com.brivenor.amer.shell;

import static com.brivenor.amer.shell.ShellJobsTest.clickIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.BillsArea;
import com.brivenor.amer.backend.IdentityArea;
import com.brivenor.amer.backend.OrdersArea;
import com.brivenor.amer.backend.ShellArea;
import com.brivenor.amer.ui.activity.AllBillNewActivity;
import com.brivenor.amer.ui.activity.CustomerServiceCentreActivity;
import com.brivenor.amer.ui.activity.LoginActivity;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;
import com.brivenor.amer.ui.activity.MyOrdersActivity;
import com.brivenor.amer.ui.activity.NowMonthPayActivity;
import com.brivenor.amer.ui.activity.SettingActivity;
import com.brivenor.amer.ui.activity.UserInfoActivity;
import com.brivenor.amer.ui.activity.repayment.AllBillActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity;
import com.brivenor.amer.ui.dialog.CustomerServicePhone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings, the user tab, customer service: from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class UserTabJobsTest {
    /**
     * Created in setUp and stopped in tearDown, so no order, profile change or service number
     * carries over between tests.
     */
    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Scans the backend's areas for the ShellArea and returns the profile of the test phone
     * number; edits to that object change what the tab shows when it loads later. With no
     * ShellArea the test fails with an AssertionError.
     */
    private ShellArea.Profile profile() {
        for (BackendStandIn.Area area : backend.areas) {
            if (area instanceof ShellArea) return ((ShellArea) area).profile("13800000000");
        }
        throw new AssertionError("no ShellArea");
    }

    private Activity userTab() throws Exception {
        Activity boot = AppDriver.launch();
        // Three seconds of looper time lets the splash's delayed start of the main activity run;
        // StartAndTabsTest shows that nothing has started at 2.9 seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        // The tab loads only at this point, after login and seeding, so it reflects that state.
        main.findViewById(R.id.tab_user).performClick();
        AppDriver.settle();
        return main;
    }

    private static String text(Activity main, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /** Taps an entry of the user tab and gives the Intent it started. */
    private Intent tap(Activity main, int id) {
        clickIn(main, 4, id);
        // Consumes the next started Intent, so each tap is checked against its own start; gives
        // null when the tap started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void userTabShowsTheUserAndOpensItsEntries() throws Exception {
        AppDriver.logIn(backend);
        // A cash order of 1200 in 12 terms: its first term is this month's debt.
        Map<String, String> order = new HashMap<>();
        order.put("money", "1200");
        order.put("term", "12");
        backend.area(OrdersArea.class).submit(backend.users.get("13800000000"), "credit", order);
        Activity main = userTab();
        // The phone number is masked, keeping its first three and last four digits.
        assertEquals("138****0000", text(main, R.id.tv_login_user));
        assertEquals("8800.00", text(main, R.id.user_line_of_credit));
        assertEquals("5000.00", text(main, R.id.user_available_credit));
        assertEquals("¥ " + String.format("%.2f", backend.area(BillsArea.class).orders("13800000000").get(0).terms.get(0).money()),
                text(main, R.id.user_money));
        // Only the format is checked: one or more digits followed by the day character 天.
        assertTrue(text(main, R.id.user_days).matches("\\d+天"));
        assertEquals(View.VISIBLE, visibility(main, R.id.tv_no_identify));
        assertEquals(View.VISIBLE, visibility(main, R.id.rl_invite_friend));
        assertEquals(View.VISIBLE, visibility(main, R.id.rl_my_bank_card));
        // Login also stores the masked number as the nickname.
        assertEquals("138****0000", AppConfig.getInstance(app).getNickname());

        Intent info = tap(main, R.id.ll_login);
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("13800000000", info.getStringExtra("cellPhone"));
        assertEquals(AllBillNewActivity.class.getName(), tap(main, R.id.user_mybill).getComponent().getClassName());
        assertEquals(MyIdentifyActivity.class.getName(), tap(main, R.id.rl_my_bank_card).getComponent().getClassName());
        // Only the "current" extra is checked; the default of -1 makes a missing extra fail.
        assertEquals(4, tap(main, R.id.ll_complete).getIntExtra("current", -1));
        assertEquals(MyOrdersActivity.class.getName(), tap(main, R.id.rl_all_orders).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(main, R.id.rl_setting).getComponent().getClassName());
        Intent security = tap(main, R.id.rl_user_security);
        // The security page URL carries the current login cookie as a query parameter.
        assertEquals(app.getString(R.string.api_base_url) + "securityCenterFTL?cookie=" + AppConfig.getInstance(app).getCookie(),
                security.getStringExtra("loadurl"));
        // The purse entry starts no activity; it switches the main pager to page 2 instead.
        assertNull(tap(main, R.id.ll_goto_purse));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void userTabFollowsTheUsersKindAndAsksLoggedOutUsersToLogIn() throws Exception {
        Activity loggedOut = userTab();
        // While logged out, the tab shows a log-in prompt and zero debt, and the settings entry
        // leads to LoginActivity.
        assertEquals("登录/注册", text(loggedOut, R.id.user_name));
        assertEquals("¥ 0.00", text(loggedOut, R.id.user_money));
        assertEquals(View.GONE, visibility(loggedOut, R.id.rl_my_bank_card));
        assertEquals(LoginActivity.class.getName(), tap(loggedOut, R.id.rl_setting).getComponent().getClassName());

        AppDriver.logIn(backend);
        ShellArea.Profile profile = profile();
        // These profile and identity changes come after login but before userTab(), so the freshly
        // loaded tab sees them. With them, the three rows are hidden and the bill entry opens
        // AllBillActivity instead of AllBillNewActivity.
        profile.isPayForHy = 0;
        backend.area(IdentityArea.class).approve("13800000000");
        profile.state = 0;
        profile.channel = 0;
        Activity main = userTab();
        assertEquals(View.GONE, visibility(main, R.id.tv_no_identify));
        assertEquals(View.GONE, visibility(main, R.id.rl_invite_friend));
        assertEquals(View.GONE, visibility(main, R.id.rl_my_bank_card));
        assertEquals(AllBillActivity.class.getName(), tap(main, R.id.user_mybill).getComponent().getClassName());
        Intent now = tap(main, R.id.ll_now_month_pay);
        assertEquals(NowMonthPayActivity.class.getName(), now.getComponent().getClassName());
        assertEquals(BillsArea.PAYMENT_DAY, now.getIntExtra("pamentDay", -1));
    }

    @Test
    public void settingsClearCacheOpenPagesAndLogOut() throws Exception {
        AppDriver.logIn(backend);
        // 1536 bytes is 1.5 K, so the cache size shown ends in K.
        File cached = new File(app.getCacheDir(), "cached.img");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[1536]);
        out.close();
        Activity main = userTab();
        clickIn(main, 4, R.id.rl_setting);
        Activity settings = AppDriver.follow(main);
        assertTrue(text(settings, R.id.setting_cash_size).endsWith("K"));

        // Cancel keeps the cache; confirm clears it.
        settings.findViewById(R.id.setting_clean_cash).performClick();
        // bt_left cancels the latest dialog and bt_right confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        assertTrue(cached.exists());
        // A real 600 ms pause between taps; the looper clock that Robolectric controls does not
        // move with it.
        Thread.sleep(600);
        settings.findViewById(R.id.setting_clean_cash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        assertFalse(cached.exists());
        // After clearing, the size reads 0.00B and a toast reports success.
        assertEquals("0.00B", text(settings, R.id.setting_cash_size));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        Thread.sleep(600);
        settings.findViewById(R.id.rl_private).performClick();
        Activity privacy = AppDriver.follow(settings);
        assertTrue(privacy instanceof RecommendedActivity);
        assertEquals(app.getString(R.string.api_base_url) + "privacyPolicy",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("隐私政策", privacy.getIntent().getStringExtra("title"));

        Thread.sleep(600);
        settings.findViewById(R.id.setting_logout).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("", AppConfig.getInstance(app).getCookie());
        // The same main activity now sends its settings entry to LoginActivity, so the logged-out
        // state is read when the entry is tapped.
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.rl_setting).getComponent().getClassName());
    }

    @Test
    public void customerServiceLoadsTheNumberAndDials() throws Exception {
        AppDriver.logIn(backend);
        // With no service number, the centre only shows a toast saying there is no service
        // information.
        backend.serviceTel = null;
        Activity main = userTab();
        Intent open = tap(main, R.id.rl_customer_service_center);
        assertEquals(CustomerServiceCentreActivity.class.getName(), open.getComponent().getClassName());
        // nikeName is spelled as the app reads it; it carries the masked phone number.
        assertEquals("138****0000", open.getStringExtra("nikeName"));
        Activity centre = AppDriver.start(open);
        AppDriver.settle();
        assertEquals("暂无客服信息", ShadowToast.getTextOfLatestToast());

        backend.serviceTel = "400-123-4567";
        // Started again so that the centre loads the number set just above.
        centre = AppDriver.start(open);
        AppDriver.settle();
        centre.findViewById(R.id.iv_customer_service).performClick();
        centre.findViewById(R.id.iv_phone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-123-4567", call.getDataString());

        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        // With CALL_PHONE denied, the phone dialog falls back to ACTION_DIAL with a number other
        // than the backend's.
        Activity phone = AppDriver.start(new Intent(app, CustomerServicePhone.class));
        phone.findViewById(R.id.ll_phone).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
