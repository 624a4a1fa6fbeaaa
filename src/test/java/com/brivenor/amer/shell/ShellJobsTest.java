/*
 * Drives the app shell through Robolectric: deep links resolved through the manifest, the version
 * update flow, notification opens, the share callback screen, the in-app web page and its JS
 * bridge, and scanning codes from gallery images. setUp starts a BackendStandIn and reads
 * api_base_url, which the tests use to build expected URLs and to restart the backend; tearDown
 * stops whichever backend the field holds at the end. Helpers reach MainActivity past the splash
 * on a chosen tab, run the update service and open its dialog, set package signatures through the
 * shadow package manager, and write QR code PNGs with ZXing. Started activities are mostly read
 * through the application's queue via next().
 */
package com.brivenor.amer.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.WBShareActivity;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.ui.activity.FlagShipStoreConfirmActivity;
import com.brivenor.amer.ui.activity.JPushDetailActivity;
import com.brivenor.amer.ui.activity.LoginActivity;
import com.brivenor.amer.ui.activity.MainActivity;
import com.brivenor.amer.ui.activity.ScanActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity;
import com.brivenor.amer.ui.dialog.UpdateDialog;
import com.brivenor.amer.ui.service.VersionUpdateService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Deep link, app update, push, share callback, in-app web page, scan. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Both deep-link tests use this link; the confirm screen receives it unchanged in its url
     * extra.
     */
    private static final String ORDER_LINK = "merchantorder://data/merchantOrder?merchantId=7&money=1200&term=6";
    private BackendStandIn backend;
    private Application app;
    private String base;
    /** MainActivity of the update tests. */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Expected URLs are built by appending page names and paths directly to this base.
        base = app.getString(R.string.api_base_url);
    }

    @After
    public void tearDown() {
        // Stops the backend the field holds at the end, including the one restarted inside a test.
        backend.stop();
    }

    /** The splash passed: MainActivity, on the given tab. */
    private Activity main(int tab) throws Exception {
        // Idles three seconds past the launch screen, follows to MainActivity, then clicks the tab
        // and settles.
        Activity boot = AppDriver.launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        main.findViewById(tab).performClick();
        AppDriver.settle();
        return main;
    }

    /** The deep link as a browser sends it, resolved through the manifest's filters. */
    private Activity openLink(String link) {
        // The BROWSABLE category makes the lookup match the manifest's link filters;
        // resolveActivity returns null if no filter matches, and the next line would then fail.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Naming the resolved class makes the intent explicit, so AppDriver.start can build that
        // activity.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity boot = AppDriver.start(view);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return boot;
    }

    /**
     * Reads the application's queue, so starts from any activity are seen; each call takes one
     * intent and returns null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void deepLinkOpensMerchantOrderConfirm() throws Exception {
        AppDriver.logIn(backend);
        Activity main = AppDriver.follow(openLink(ORDER_LINK));
        assertTrue(main instanceof MainActivity);
        Activity confirm = AppDriver.follow(main);
        assertTrue(confirm instanceof FlagShipStoreConfirmActivity);
        assertEquals(ORDER_LINK, confirm.getIntent().getStringExtra("url"));
    }

    @Test
    public void deepLinkLoggedOutShowsLoginFirstAndKeepsTheTabs() throws Exception {
        Activity main = AppDriver.follow(openLink(ORDER_LINK));
        assertTrue(AppDriver.follow(main) instanceof LoginActivity);
        // While logged out, only the login screen is started; the confirm screen is not queued
        // behind it.
        assertNull(next());
        // The resume refresh and the back key run on the built tabs.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.tab_user).performClick();
        // Back on the user tab returns the pager to page 0 instead of closing the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // MainActivity also starts the update service even when the deep link leads to the login
        // screen.
        assertEquals(VersionUpdateService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    /** Runs the update service MainActivity started, as the system would, and opens the dialog it asks for. */
    private Activity updateDialog(int force) throws Exception {
        // Set before MainActivity starts, so the update check the service makes gets this version,
        // text, download path and force flag.
        backend.versionCode = 3;
        backend.versionDescription = "修复已知问题";
        backend.downloadUrl = base + "download/Amer.apk";
        backend.forceUpdate = force;
        home = main(R.id.tab_home);
        Intent service = shadowOf(home).getNextStartedService();
        // The started service is created and given the start command by hand, with start id 1,
        // since Robolectric does not run started services itself.
        Robolectric.buildService(VersionUpdateService.class, service).create().startCommand(0, 1);
        AppDriver.settle();
        // The service opens UpdateDialog from MainActivity, which home keeps for the later
        // finishing checks.
        Activity dialog = AppDriver.follow(home);
        assertTrue(dialog instanceof UpdateDialog);
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.update_description)).getText().toString());
        return dialog;
    }

    /** The installed app and the archive at the download path, signed as given (the system's parse of the file). */
    private File signatures(Signature installed, Signature archive) throws Exception {
        // Sets the installed app's signature and registers archive info for the download path, so
        // the update's signature comparison sees these two values.
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{installed};
        // The update is expected to download to Amer_1.apk in AppConfig's cache directory; tests
        // check the file there.
        File apk = new File(AppConfig.getInstance(app).getCacheDir(), "Amer_1.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{archive};
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), info);
        return apk;
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // Matching signatures let the download proceed to the install intent.
        File apk = signatures(new Signature("0a0b"), new Signature("0a0b"));
        Activity dialog = updateDialog(0);
        assertEquals(View.GONE, dialog.findViewById(R.id.update_must).getVisibility());
        dialog.findViewById(R.id.dialog_makesure).performClick();
        AppDriver.settle();
        // More than 100 bytes shows that the file was actually written from the backend.
        assertTrue(apk.length() > 100);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(dialog.isFinishing());
        // Starting the install closes both the dialog and MainActivity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void updateRefusesOtherSignatureAndRetriesAfterNetworkFailure() throws Exception {
        File apk = signatures(new Signature("0a0b"), new Signature("0c0d"));
        Activity dialog = updateDialog(0);
        // With the backend stopped, the first tap's download fails and leaves no file.
        backend.stop();
        dialog.findViewById(R.id.dialog_makesure).performClick();
        AppDriver.settle();
        assertFalse(apk.exists());
        // A failed download lets the next tap try again.
        backend = BackendStandIn.start(base);
        dialog.findViewById(R.id.dialog_makesure).performClick();
        AppDriver.settle();
        // The archive's signature differs from the installed one, so the file is deleted, no
        // install starts and the dialog stays open.
        assertEquals("安装包校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertNull(next());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void forcedUpdateDeclinedExitsTheApp() throws Exception {
        Activity dialog = updateDialog(1);
        // force 1 shows the forced-update notice that force 0 hides.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_must).getVisibility());
        // Waits 600 ms of real time, not looper time, before the cancel tap.
        Thread.sleep(600);
        dialog.findViewById(R.id.dialog_makecancel).performClick();
        assertTrue(dialog.isFinishing());
        // Declining a forced update closes both the dialog and MainActivity.
        assertTrue(home.isFinishing());
    }

    private Activity openPush(String title) {
        // The category is the package name, which is how JPush's opened-notification broadcast
        // reaches the app's receiver.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, "本期账单已出，请按时还款"));
        // Lets the receiver run, which starts the detail screen with the title and alert.
        ShadowLooper.idleMainLooper();
        Intent detail = next();
        assertEquals(JPushDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Starting the detail screen from the queued intent keeps the extras the receiver put in
        // it.
        return AppDriver.start(detail);
    }

    @Test
    public void pushOpensDetailThenMain() {
        Activity detail = openPush("账单提醒");
        assertEquals("账单提醒", ((TextView) detail.findViewById(R.id.topbar_name)).getText().toString());
        assertEquals("本期账单已出，请按时还款", ((TextView) detail.findViewById(R.id.jpush_content)).getText().toString());
        detail.findViewById(R.id.jpush_btn_sure).performClick();
        assertTrue(detail.isFinishing());
        // Confirming closes the detail screen and starts MainActivity.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // A push without a title gets the default one.
        Activity untitled = openPush("");
        // An empty title falls back to the default title text.
        assertEquals("通知详情", ((TextView) untitled.findViewById(R.id.topbar_name)).getText().toString());
    }

    @Test
    public void shareCallbackScreenIsDeclaredAndCloses() throws Exception {
        Intent callback = new Intent().setClassName(app, WBShareActivity.class.getName());
        // A non-null result shows the activity is declared in the manifest.
        assertNotNull(app.getPackageManager().resolveActivity(callback, 0));
        // The callback screen closes as soon as it is started.
        assertTrue(AppDriver.start(callback).isFinishing());
    }

    @Test
    public void webPageLoadsItsBridgeAndAlipayResults() throws Exception {
        AppDriver.logIn(backend);
        Activity main = main(R.id.tab_user);
        // Page 4 of the tabs is the user page, where the settings entry is.
        clickIn(main, 4, R.id.rl_setting);
        Activity settings = AppDriver.follow(main);
        // Waits 600 ms of real time before the feedback tap.
        Thread.sleep(600);
        settings.findViewById(R.id.setting_feedback).performClick();
        Activity web = AppDriver.follow(settings);
        assertTrue(web instanceof RecommendedActivity);
        WebView view = (WebView) web.findViewById(R.id.webview);
        String cookie = AppConfig.getInstance(app).getCookie();
        // The page URL is the base plus the page name, with the stored cookie passed as a query
        // parameter.
        assertEquals(base + "feedbackFTL?cookie=" + cookie, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ((View) web.findViewById(R.id.topbar_name).getParent()).getVisibility());
        // A plain link stays in the page; an Alipay cashier link pays through the billing stand-in (unpaid).
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "privacyPolicy");
        assertEquals(base + "privacyPolicy", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://mclient.alipay.com/cashier/mobilepay.htm?order=1");
        // A cashier link goes to payment; the unpaid result shows a toast and closes the page.
        AppDriver.settle();
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        // The page's JS bridge: open another page, then go to the mall tab.
        RecommendedActivity.HtmlToNative bridge = (RecommendedActivity.HtmlToNative) shadowOf(view).getJavascriptInterface("android");
        // A bare page name is resolved against the base and opened in a new RecommendedActivity.
        bridge.openUrl("securityCenterFTL");
        Activity second = AppDriver.follow(web);
        assertEquals(base + "securityCenterFTL", shadowOf((WebView) second.findViewById(R.id.webview)).getLastLoadedUrl());
        ((RecommendedActivity.HtmlToNative) shadowOf((WebView) second.findViewById(R.id.webview))
                .getJavascriptInterface("android")).goToMall();
        // goToMall sets MainActivity's pager back to page 0 and closes the page that called it.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(second.isFinishing());
        // The same bridge starts LoginActivity through the application queue.
        bridge.gotoLogin();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A PNG of a QR code of the text (or of nothing), as a gallery holds it. */
    private String image(String text) throws Exception {
        // Draws the 200 by 200 code matrix as black and white pixels; a null text gives an empty
        // BitMatrix(200), so the image is all white and holds no code.
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // Written to a temporary PNG so the scan screen decodes it from a file path, as it would a
        // gallery pick.
        File file = File.createTempFile("gallery", ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** Taps the gallery on the scan screen and hands back the picked image, as the picker would. */
    private void pick(Activity scan, String path) {
        // Reads the start from two queues: next() takes the picker intent from the application,
        // and the activity's own queue gives request code 1.
        scan.findViewById(R.id.tv_gallery).performClick();
        Intent picker = next();
        assertEquals(1, shadowOf(scan).getNextStartedActivityForResult().requestCode);
        // The picked path goes back under SELECTED_PHOTOS as a one-item list.
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(path))));
    }

    @Test
    public void scanFromThreeTabsRoutesTheCode() throws Exception {
        AppDriver.logIn(backend);
        Activity main = main(R.id.tab_user);
        // The user page's scan button is followed into ScanActivity; the scan buttons on pages 0
        // and 1 are checked only for starting it.
        clickIn(main, 4, R.id.iv_scan);
        Activity scan = AppDriver.follow(main);
        clickIn(main, 0, R.id.iv_code_scan);
        assertEquals(ScanActivity.class.getName(), next().getComponent().getClassName());
        clickIn(main, 1, R.id.iv_scan);
        assertEquals(ScanActivity.class.getName(), next().getComponent().getClassName());

        // A merchant order link under the base goes to FlagShipStoreConfirmActivity with the link
        // as its url extra, and the scan screen closes.
        String order = base + "web/merchantOrder?merchantId=7&money=300";
        pick(scan, image(order));
        Intent confirm = next();
        assertEquals(FlagShipStoreConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(order, confirm.getStringExtra("url"));
        assertTrue(scan.isFinishing());

        Activity other = AppDriver.start(new Intent(app, ScanActivity.class));
        // A link outside the base opens RecommendedActivity with the link and the scan-result
        // title.
        pick(other, image("https://www.example.com/promo"));
        Intent page = next();
        assertEquals(RecommendedActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/promo", page.getStringExtra("loadurl"));
        assertEquals("扫描结果", page.getStringExtra("title"));

        // An image without a code is refused.
        Activity blank = AppDriver.start(new Intent(app, ScanActivity.class));
        // The all-white image shows the no-code toast and starts nothing.
        pick(blank, image(null));
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    /** Clicks a view on the given page of the tabs. */
    static void clickIn(Activity main, int page, int id) {
        // Reaches the page's fragment through the adapter's getItem and clicks inside its view, so
        // that view must already have been created.
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
        ((FragmentPagerAdapter) pages.getAdapter()).getItem(page).getView().findViewById(id).performClick();
    }
}
