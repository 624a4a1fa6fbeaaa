/*
 * Drives the identity-verification screens under Robolectric against a backend started fresh for
 * each test. Each test either clicks through from the launcher or starts a screen from its own
 * Intent, then checks views, toasts, started intents and the backend's identity record. setUp
 * keeps that record, so a test can preset state and step before opening the hub and can read back
 * what a submission wrote. The helpers build on one another: hub() opens the hub,
 * basicWithIdCard() continues from it, and agree()/authorise() complete the web authorisation
 * pages. Results of child screens are never delivered on their own: returnResult must hand each
 * finished child's result to its parent before the parent is checked.
 */
package com.brivenor.amer.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.IdentityArea;
import com.brivenor.amer.ui.activity.ChoiceSchoolActivity;
import com.brivenor.amer.ui.activity.FaceResultActivity;
import com.brivenor.amer.ui.activity.MainActivity;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;
import com.brivenor.amer.ui.activity.AddIdentificationActivity;
import com.brivenor.amer.ui.activity.auth.AddMsgNewActivity;
import com.brivenor.amer.ui.activity.auth.BasicMsgActivity;
import com.brivenor.amer.ui.activity.auth.ContactMsgActivity;
import com.brivenor.amer.ui.activity.auth.UpLoadIdcardActivity;
import com.brivenor.amer.ui.activity.auth.WorkMsgActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity2;
import com.brivenor.amer.ui.confusion.RecommendedZhimaActivity;
import com.megvii.idcardlib.IDCardScanActivity;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The verification hub and its steps, from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so no backend state carries over from one test to
     * the next.
     */
    private BackendStandIn backend;
    /**
     * The backend's live record for the account; fields set here change what the app is answered,
     * and fields the app submits show up here.
     */
    private IdentityArea.Identity identity;
    /**
     * Read from the app's own resources, so URLs built by the tests match the ones the app
     * requests.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        AppDriver.logIn(backend);
        // Keeps the record from the last IdentityArea found; if there is none, identity stays null
        // and the first test that touches it fails with a NullPointerException.
        for (BackendStandIn.Area area : backend.areas) {
            if (area instanceof IdentityArea) identity = ((IdentityArea) area).identity("13800000000");
        }
        base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The launcher, the user tab, 我的认证: the hub with MY_IDENTIFY answered. */
    private Activity hub() throws Exception {
        // Idling the main looper for three seconds lets the splash's delayed hand-off run, so
        // follow() has an activity to pick up.
        Activity boot = AppDriver.launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        main.findViewById(R.id.tab_user).performClick();
        // Settling lets the user tab's requests answer before the certification row is clicked.
        AppDriver.settle();
        main.findViewById(R.id.user_mycertification).performClick();
        Activity hub = AppDriver.follow(main);
        assertTrue(hub instanceof MyIdentifyActivity);
        // Settling here means the MY_IDENTIFY answer has already filled the status and button text
        // that callers read.
        AppDriver.settle();
        return hub;
    }

    /** Forgets the activities started so far, so that the next check sees only new ones. */
    private static void clearStarted(Activity activity) {
        // The loop body is empty because getNextStartedActivity itself removes the intent it
        // returns; the loop ends when none is left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands the result an activity finished with back to the one that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Passing the intent that started from lets the parent's shadow match it to its pending
        // request and call onActivityResult with from's result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The hub, then the ID card of the basic details: 立即认证, the ID card scanned (a device) and uploaded. */
    private Activity basicWithIdCard() throws Exception {
        Activity hub = hub();
        hub.findViewById(R.id.bt_sure).performClick();
        Activity basic = AppDriver.follow(hub);
        assertTrue(basic instanceof BasicMsgActivity);
        basic.findViewById(R.id.rl_idcard).performClick();
        Activity upload = AppDriver.follow(basic);
        assertTrue(upload instanceof UpLoadIdcardActivity);
        // Side 0 clicks the front image and side 1 the back one; each click must start the scan
        // screen for a result, which the test answers with RESULT_OK, the side and some image
        // bytes in place of a camera scan.
        for (int side = 0; side < 2; side++) {
            upload.findViewById(side == 0 ? R.id.iv_front : R.id.iv_back).performClick();
            Intent scan = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals(IDCardScanActivity.class.getName(), scan.getComponent().getClassName());
            shadowOf(upload).receiveResult(scan, Activity.RESULT_OK,
                    new Intent().putExtra("side", side).putExtra("idcardImg", ("side " + side).getBytes()));
        }
        upload.findViewById(R.id.bt_commit).performClick();
        // The commit waits on the backend, so settling repeats up to five times and stops early
        // once the screen finishes; if five rounds are not enough, the assertion below fails.
        for (int i = 0; i < 5 && !upload.isFinishing(); i++) AppDriver.settle();
        assertTrue(upload.isFinishing());
        // The basic-details screen receives the upload's result and is returned with its ID-card
        // field ready, for tests to continue from.
        returnResult(upload, basic);
        return basic;
    }

    @Test
    public void hubShowsStateAndResumesAtTheServersStep() throws Exception {
        Activity hub = hub();
        // A record with no state set yet gives the not-verified status and the start button.
        assertEquals("您尚未认证", text(hub, R.id.tv_status));
        assertEquals("立即认证", text(hub, R.id.bt_sure));
        hub.findViewById(R.id.bt_sure).performClick();
        assertEquals(BasicMsgActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // State 11 with step 3 makes the hub resume: the button text changes and the click starts
        // the work screen carrying the server's step.
        identity.state = 11;
        identity.step = 3;
        // The hub is opened again so it fetches the changed record; the earlier hub's started
        // intent has already been consumed.
        hub = hub();
        assertEquals("继续认证", text(hub, R.id.bt_sure));
        hub.findViewById(R.id.bt_sure).performClick();
        Intent work = shadowOf(hub).getNextStartedActivity();
        assertEquals(WorkMsgActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(3, work.getIntExtra("step", 0));

        // Under review: the count-down returns to the main screen and logs out.
        identity.state = 0;
        hub = hub();
        assertEquals("认证正在审核中", text(hub, R.id.tv_status));
        // Seven seconds on the main looper runs the countdown out, which starts MainActivity and
        // finishes the hub.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void basicInfoReadsTheIdCardAndPicksASchool() throws Exception {
        Activity hub = hub();
        hub.findViewById(R.id.bt_sure).performClick();
        Activity basic = AppDriver.follow(hub);
        // Without an uploaded ID card, the next button only shows a toast.
        basic.findViewById(R.id.bt_next).performClick();
        assertEquals("请先上传身份证", ShadowToast.getTextOfLatestToast());
        basic.findViewById(R.id.rl_idcard).performClick();
        Activity upload = AppDriver.follow(basic);
        // Committing before either side is scanned is refused with a toast.
        upload.findViewById(R.id.bt_commit).performClick();
        assertEquals("请上传身份证信息", ShadowToast.getTextOfLatestToast());

        // This begins a new launch; the basic and upload screens opened above are left behind.
        basic = basicWithIdCard();
        // The shown text is built from the name and number in the backend's reply to the upload.
        assertEquals("张三 110101199003071234", text(basic, R.id.tv_idcard));
        int idcardUploads = 0;
        // Counts backend uploads under this account's idcard prefix; two means one upload per
        // side.
        for (String key : backend.uploads.keySet()) {
            if (key.startsWith("idcard/13800000000/")) idcardUploads++;
        }
        assertEquals(2, idcardUploads);
        // The ID-card submission moves the record to state 11 and step 2.
        assertEquals(11, identity.state);
        assertEquals(2, identity.step);

        basic.findViewById(R.id.rl_school).performClick();
        Activity schools = AppDriver.follow(basic);
        assertTrue(schools instanceof ChoiceSchoolActivity);
        AppDriver.settle();
        RecyclerView list = (RecyclerView) schools.findViewById(R.id.recyclerview);
        // The unfiltered list holds five schools, and typing a keyword filters it at once, with no
        // settling needed, down to one.
        assertEquals(5, list.getAdapter().getItemCount());
        ((EditText) schools.findViewById(R.id.search_keyedit)).setText("深圳");
        assertEquals(1, list.getAdapter().getItemCount());
        // The list is measured and laid out so that its rows exist as child views; without this,
        // getChildAt(0) returns null.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        // Clicking the row sets the school screen's result, and handing it back fills the school
        // field on the basic screen.
        returnResult(schools, basic);
        assertEquals("深圳大学", text(basic, R.id.tv_school));
        ((EditText) schools.findViewById(R.id.search_keyedit)).setText("复旦");
        assertEquals(android.view.View.VISIBLE, schools.findViewById(R.id.tv_hint).getVisibility());

        // With both the ID card and the school filled in, next goes on to the contact screen.
        basic.findViewById(R.id.bt_next).performClick();
        assertEquals(ContactMsgActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsReachTheRecordAndAResubmitGoesBackToReview() throws Exception {
        // With step 2, the screen the hub starts goes on to start the contact screen, so follow()
        // is applied twice.
        identity.state = 11;
        identity.step = 2;
        Activity hub = hub();
        hub.findViewById(R.id.bt_sure).performClick();
        Activity contact = AppDriver.follow(AppDriver.follow(hub));
        assertTrue(contact instanceof ContactMsgActivity);
        ((EditText) contact.findViewById(R.id.et_contact_phone)).setText("13911112222");
        contact.findViewById(R.id.bt_next).performClick();
        assertEquals("请填写联系人姓名和手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.et_contact_name)).setText("王五");
        // The submission writes both fields into the record before the work screen is started.
        contact.findViewById(R.id.bt_next).performClick();
        AppDriver.settle();
        assertEquals("王五", identity.contactName);
        assertEquals("13911112222", identity.contactPhone);
        assertEquals(WorkMsgActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());

        // Rejected: 重新提交 shows the contact on record, and the resubmit puts the record under review.
        identity.state = 5;
        hub = hub();
        hub.findViewById(R.id.bt_sure).performClick();
        contact = AppDriver.follow(hub);
        assertEquals("王五", text(contact, R.id.et_contact_name));
        ((EditText) contact.findViewById(R.id.et_contact_phone)).setText("13933334444");
        contact.findViewById(R.id.bt_next).performClick();
        AppDriver.settle();
        // Only the phone is changed; after the resubmit the contact screen returns to the hub,
        // which shows the under-review status.
        assertEquals("13933334444", identity.contactPhone);
        hub = AppDriver.follow(contact);
        AppDriver.settle();
        assertTrue(hub instanceof MyIdentifyActivity);
        assertEquals("认证正在审核中", text(hub, R.id.tv_status));
    }

    /**
     * Clicks item index of the most recently shown AlertDialog, then dismisses that dialog.
     */
    private static void pick(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        dialog.dismiss();
    }

    @Test
    public void workInfoIsSubmittedAndLivenessStopsAtTheLicence() throws Exception {
        Activity basic = basicWithIdCard();
        basic.findViewById(R.id.bt_next).performClick();
        Activity contact = AppDriver.follow(basic);
        ((EditText) contact.findViewById(R.id.et_contact_name)).setText("李四");
        ((EditText) contact.findViewById(R.id.et_contact_phone)).setText("13900000001");
        contact.findViewById(R.id.bt_next).performClick();
        AppDriver.settle();
        Activity work = AppDriver.follow(contact);

        work.findViewById(R.id.bt_commit).performClick();
        assertEquals("请选择月收入", ShadowToast.getTextOfLatestToast());
        work.findViewById(R.id.rl_income).performClick();
        // Index 2 shows the range text on screen, and the record later stores the salary as "2":
        // the backend is sent the index, not the text.
        pick(2);
        assertEquals("3001-5000", text(work, R.id.tv_choice_income));
        work.findViewById(R.id.rl_area).performClick();
        AppDriver.settle();
        // The area dialog needs its data from the backend first; the first pick chooses in the
        // first list and opens a second dialog, and the second pick chooses in that one.
        pick(1);
        pick(1);
        assertEquals("广东 深圳", text(work, R.id.tv_area));
        ((EditText) work.findViewById(R.id.et_unit)).setText("某某公司");
        ((EditText) work.findViewById(R.id.et_unit_phone)).setText("07550000000000000");
        work.findViewById(R.id.bt_commit).performClick();
        assertEquals("单位联系电话不能超过16位", ShadowToast.getTextOfLatestToast());
        ((EditText) work.findViewById(R.id.et_unit_phone)).setText("0755-12345678");
        // Clearing the queue first lets the later assertNull see only what this commit starts.
        clearStarted(work);
        work.findViewById(R.id.bt_commit).performClick();
        AppDriver.settle();
        assertEquals("2", identity.salary);
        assertEquals("广东 深圳", identity.workAddress);
        assertEquals("0755-12345678", identity.companyPhone);
        // After the submission the record moves to step 3.
        assertEquals(3, identity.step);
        // The licence server stand-in refuses, so liveness never opens.
        assertEquals("联网授权失败！请检查网络或找服务商", ShadowToast.getTextOfLatestToast());
        // After the licence check fails, no activity is started.
        assertNull(shadowOf(work).getNextStartedActivity());

        // The liveness retry page stops at the same check.
        Activity face = AppDriver.start(new Intent(work, FaceResultActivity.class).putExtra("msg", "活体检测失败"));
        assertEquals("活体检测失败", text(face, R.id.tv_msg));
        // The toasts are reset so that the assertion below sees a toast raised by the retry, not
        // the earlier one with the same text.
        ShadowToast.reset();
        clearStarted(face);
        face.findViewById(R.id.bt_restar).performClick();
        AppDriver.settle();
        assertEquals("联网授权失败！请检查网络或找服务商", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(face).getNextStartedActivity());
    }

    @Test
    public void workInfoBeforeTheIdCardGoesBackToTheHub() throws Exception {
        identity.state = 11;
        identity.step = 1;
        // Step 1 means the basic details are not done; the work screen is started directly, not
        // through the hub.
        Activity work = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WorkMsgActivity.class));
        work.findViewById(R.id.rl_income).performClick();
        // Choosing an income gets the commit past the screen's own check, so the request reaches
        // the backend.
        pick(0);
        work.findViewById(R.id.bt_commit).performClick();
        AppDriver.settle();
        assertEquals("请先完成基本信息认证", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(work).getNextStartedActivity();
        assertEquals(MyIdentifyActivity.class.getName(), back.getComponent().getClassName());
        // The return to the hub uses FLAG_ACTIVITY_CLEAR_TOP, and nothing from the form is stored
        // in the record.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(identity.salary);
    }

    /** Follows an authorisation page to the URL it goes on to when the user agrees. */
    private Activity agree(Activity from, String url) {
        Activity page = AppDriver.follow(from);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Calls the page's WebViewClient as if the page were navigating to url; the client must
        // claim the URL (return true) and finish the page, whose result is then handed back to
        // from.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertTrue(page.isFinishing());
        returnResult(page, from);
        return page;
    }

    /**
     * Agrees on the data-collection page the app opened, as its user would: the page's link, loaded
     * from the backend, records the authorisation and leads on to the URL the app takes the status from.
     */
    private Activity authorise(Activity from) throws Exception {
        // Peeks rather than consumes, so that agree()'s follow() can still take the same intent;
        // only the query of its loadurl is reused.
        Uri page = Uri.parse(shadowOf(from).peekNextStartedActivityForResult().intent.getStringExtra("loadurl"));
        // Fetches the backend's collectAuthorise page with that query; the \A delimiter makes
        // next() read the whole body at once.
        Scanner agreed = new Scanner(new URL(base + "collectAuthorise?" + page.getQuery()).openStream(), "UTF-8");
        // Finds the first collectDone link in the page; its relative href is then resolved against
        // base.
        Matcher done = Pattern.compile("href=\"(collectDone[^\"]*)\"").matcher(agreed.useDelimiter("\\A").next());
        assertTrue(done.find());
        return agree(from, base + done.group(1));
    }

    @Test
    public void authorisationsNeedZhimaThenTheCarrier() throws Exception {
        // Step 4 makes the hub open the supplementary-authorisation screen.
        identity.state = 11;
        identity.step = 4;
        Activity hub = hub();
        hub.findViewById(R.id.bt_sure).performClick();
        Activity add = AppDriver.follow(hub);
        assertTrue(add instanceof AddMsgNewActivity);
        AppDriver.settle();
        // The carrier row refuses before zhima is authorised, and committing with neither
        // authorised is refused as well.
        add.findViewById(R.id.rl_tongxun).performClick();
        assertEquals("请先授权您的芝麻信用", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.bt_commit).performClick();
        assertEquals("请授权您的芝麻信用", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.rl_zhima).performClick();
        AppDriver.settle();
        Intent zhima = shadowOf(add).peekNextStartedActivityForResult().intent;
        assertEquals(RecommendedZhimaActivity.class.getName(), zhima.getComponent().getClassName());
        // The callback must echo the open_id the app put into loadurl; with success=true, the
        // record's hadSetZmOpenId becomes 1 and the row stops being clickable.
        String openId = Uri.parse(zhima.getStringExtra("loadurl")).getQueryParameter("open_id");
        agree(add, base + "zhimaCallback?open_id=" + openId + "&success=true");
        AppDriver.settle();
        assertEquals(1, identity.hadSetZmOpenId);
        assertFalse(add.findViewById(R.id.rl_zhima).isClickable());

        add.findViewById(R.id.bt_commit).performClick();
        assertEquals("请授权您的通讯运营商", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rl_tongxun).performClick();
        AppDriver.settle();
        assertEquals(RecommendedActivity2.class.getName(),
                shadowOf(add).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // Before the carrier page is agreed to, the record has not marked the carrier.
        assertEquals(0, identity.hasSubmitMobile);
        authorise(add);
        assertFalse(add.findViewById(R.id.rl_tongxun).isClickable());
        add.findViewById(R.id.bt_commit).performClick();
        // With both authorisations done, commit returns to the hub and the record's state becomes
        // 0.
        assertEquals(MyIdentifyActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, identity.state);
    }

    @Test
    public void zhimaWithAnotherOpenIdIsRefusedAndStudentsSkipTheCarrier() throws Exception {
        identity.state = 11;
        identity.step = 4;
        // With educationBackground 1, the screen shows tv_choice_2, and the commit below succeeds
        // after zhima alone, without the carrier.
        identity.educationBackground = 1;
        Activity add = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AddMsgNewActivity.class));
        AppDriver.settle();
        assertEquals(android.view.View.VISIBLE, add.findViewById(R.id.tv_choice_2).getVisibility());
        add.findViewById(R.id.rl_zhima).performClick();
        AppDriver.settle();
        // An open_id other than the one the app issued gets the failure toast, and the record
        // stays unmarked.
        agree(add, base + "zhimaCallback?open_id=forged&success=true");
        AppDriver.settle();
        assertEquals("芝麻信用授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, identity.hadSetZmOpenId);

        add.findViewById(R.id.rl_zhima).performClick();
        AppDriver.settle();
        // The retry takes the open_id from the new intent this click started.
        String openId = Uri.parse(shadowOf(add).peekNextStartedActivityForResult().intent.getStringExtra("loadurl")).getQueryParameter("open_id");
        agree(add, base + "zhimaCallback?open_id=" + openId + "&success=true");
        AppDriver.settle();
        add.findViewById(R.id.bt_commit).performClick();
        assertEquals(MyIdentifyActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, identity.state);
    }

    @Test
    public void olderAuthorisationScreenMarksTheCarrier() throws Exception {
        Activity old = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AddIdentificationActivity.class));
        // The older screen shows a dialog when it starts; its bt_left is pressed to get past it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        // Committing before the carrier is authorised is refused with a toast.
        old.findViewById(R.id.bt_sure).performClick();
        assertEquals("您还未补充资料", ShadowToast.getTextOfLatestToast());
        old.findViewById(R.id.rl_yunying).performClick();
        AppDriver.settle();
        // Agreeing on the carrier page marks tv_add_msg2 and sets the record's hasSubmitMobile to
        // 1, after which commit goes back to the hub.
        authorise(old);
        assertEquals("已授权", text(old, R.id.tv_add_msg2));
        assertEquals(1, identity.hasSubmitMobile);
        old.findViewById(R.id.bt_sure).performClick();
        assertEquals(MyIdentifyActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }
}
