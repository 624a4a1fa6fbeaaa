/*
 * Drives the account screens end to end, starting from the launcher Intent: login, registration
 * with an SMS code, password reset, avatar upload, invites, the message centre and the payment
 * password. Each test starts a fresh backend and finds its AccountArea, and reads that area's
 * records (SMS codes, invitations, avatars, transaction passwords) to check what the screens sent.
 * The helpers reach screens as a user does, tapping views and following the Intents the app
 * starts. AppDriver.settle follows every tap that sends a request, so the reply is handled before
 * the next assertion.
 */
package com.brivenor.amer.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.AccountArea;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.ui.activity.ChangePswSuccessActivity;
import com.brivenor.amer.ui.activity.ForgetPswActivity;
import com.brivenor.amer.ui.activity.ForgetPswSureActivity;
import com.brivenor.amer.ui.activity.InputTransPswActivity;
import com.brivenor.amer.ui.activity.InviteFriendActivity;
import com.brivenor.amer.ui.activity.LoginActivity;
import com.brivenor.amer.ui.activity.MainActivity;
import com.brivenor.amer.ui.activity.MyMessageActivity;
import com.brivenor.amer.ui.activity.RegisterActivity;
import com.brivenor.amer.ui.activity.RegisterConfirmActivity;
import com.brivenor.amer.ui.activity.RegisterSuccessActivity;
import com.brivenor.amer.ui.activity.SettingZhiFuPswActivity;
import com.brivenor.amer.ui.activity.UserInfoActivity;
import com.brivenor.amer.ui.dialog.NoticeTitleDialog;
import com.brivenor.amer.ui.dialog.QRCodeDialog;
import com.brivenor.amer.ui.fragment.NoticeFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yalantis.ucrop.UCrop;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgot password, avatar, invite, messages, payment password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Fresh for each test; stopped in tearDown.
     */
    private BackendStandIn backend;
    /**
     * Set in setUp by scanning the backend's areas; it stays null if none is an AccountArea, and
     * the tests that read it then fail with a NullPointerException.
     */
    private AccountArea account;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // If more than one area is an AccountArea, the last one wins.
        for (BackendStandIn.Area area : backend.areas) {
            if (area instanceof AccountArea) account = (AccountArea) area;
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The launcher Intent, the splash, then MainActivity with its pages laid out. */
    private static Activity main() throws Exception {
        Activity boot = AppDriver.launch();
        // The splash's move to MainActivity is given three seconds of app time before follow reads
        // it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        // Lets MainActivity's first requests be answered so that its pages hold data.
        AppDriver.settle();
        return main;
    }

    /** Logged out, the message icon of the home page asks for the login screen. */
    private static Activity loginScreen() throws Exception {
        Activity main = main();
        // loginScreen only works logged out: it asserts that the icon opened LoginActivity. Tests
        // that need a session call AppDriver.logIn and never use it.
        main.findViewById(R.id.iv_msg).performClick();
        Activity login = AppDriver.follow(main);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * setText notifies the field's TextWatchers just as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once, with no check of visibility or layout.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordThenLogsIn() throws Exception {
        Activity login = loginScreen();
        // Both fields are empty. The toasts in this test and the next are read without settling,
        // so they come from checks made on the main thread.
        tap(login, R.id.bt_login);
        assertEquals("账号格式不对", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800000000");
        tap(login, R.id.bt_login);
        assertEquals("密码格式不对", ShadowToast.getTextOfLatestToast());
        // Seven digits pass the local format check; the backend then refuses the password and the
        // screen stays open.
        type(login, R.id.et_psw, "1234567");
        tap(login, R.id.bt_login);
        AppDriver.settle();
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        type(login, R.id.et_psw, "123456");
        tap(login, R.id.bt_login);
        AppDriver.settle();
        assertTrue(login.isFinishing());
        // The cookie saved in AppConfig must be the one the backend issued to this user.
        assertEquals(backend.users.get("13800000000").cookie, AppConfig.getInstance(login).getCookie());
    }

    @Test
    public void registerChecksTheSmsCodeThenRegistersAndLogsIn() throws Exception {
        Activity login = loginScreen();
        tap(login, R.id.bt_register);
        Activity register = AppDriver.follow(login);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.et_phone, "13800000000");
        // A phone that is already registered is refused when a code is asked for.
        tap(register, R.id.bt_get_code);
        AppDriver.settle();
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_phone, "13912345678");
        tap(register, R.id.bt_get_code);
        AppDriver.settle();
        // The keys join a number and the phone: 0 in the registration flow here, 1 in the reset
        // flow below.
        String code = account.smsCodes.get("0:13912345678");
        assertNotNull(code);
        // After a code is sent, the button shows a countdown.
        assertTrue(text(register, R.id.bt_get_code).endsWith("秒后获取"));
        type(register, R.id.et_invite_code, "1");
        // This picks a code sure to differ from the real one: 222222 if the real one is 111111,
        // otherwise 111111.
        type(register, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        tap(register, R.id.bt_next);
        AppDriver.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // peek leaves the queue untouched; an empty queue shows that the wrong code moved nowhere.
        assertNull(shadowOf(register).peekNextStartedActivity());
        type(register, R.id.et_code, code);
        tap(register, R.id.bt_next);
        AppDriver.settle();
        Activity confirm = AppDriver.follow(register);
        assertTrue(confirm instanceof RegisterConfirmActivity);

        // Three letters fail the local password format check, and no request is sent.
        type(confirm, R.id.et_psw, "abc");
        tap(confirm, R.id.bt_sure);
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.et_psw, "abc123");
        tap(confirm, R.id.bt_sure);
        AppDriver.settle();
        Activity success = AppDriver.follow(confirm);
        assertTrue(success instanceof RegisterSuccessActivity);
        assertEquals("abc123", backend.users.get("13912345678").password);
        assertEquals(backend.users.get("13912345678").cookie, AppConfig.getInstance(success).getCookie());
        assertEquals("13912345678", AppConfig.getInstance(success).getCellPhone());
        // The invite code typed earlier puts the new phone among the invites of the already
        // registered user.
        assertTrue(account.invited.get("13800000000").contains("13912345678"));
        tap(success, R.id.bt_go_main);
        assertTrue(AppDriver.follow(success) instanceof MainActivity);
    }

    @Test
    public void forgotPasswordSetsANewOneTheLoginAccepts() throws Exception {
        Activity login = loginScreen();
        tap(login, R.id.tv_forget_psw);
        Activity forget = AppDriver.follow(login);
        assertTrue(forget instanceof ForgetPswActivity);
        // A phone with no account is refused when a code is asked for.
        type(forget, R.id.et_phone, "13700000000");
        tap(forget, R.id.bt_get_code);
        AppDriver.settle();
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_phone, "13800000000");
        tap(forget, R.id.bt_get_code);
        AppDriver.settle();
        String code = account.smsCodes.get("1:13800000000");
        assertNotNull(code);
        // Pressing next with no code typed is refused locally.
        tap(forget, R.id.bt_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_code, code);
        tap(forget, R.id.bt_next);
        AppDriver.settle();
        Activity sure = AppDriver.follow(forget);
        assertTrue(sure instanceof ForgetPswSureActivity);

        type(sure, R.id.et_psw, "654321");
        // Mismatched entries are refused before anything is sent.
        type(sure, R.id.et_confirm_psw, "654320");
        tap(sure, R.id.bt_next);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(sure, R.id.et_confirm_psw, "654321");
        tap(sure, R.id.bt_next);
        AppDriver.settle();
        Activity done = AppDriver.follow(sure);
        assertTrue(done instanceof ChangePswSuccessActivity);
        assertEquals("654321", backend.users.get("13800000000").password);

        // The success screen leads back to a login screen, and logging in there with the new
        // password finishes it.
        tap(done, R.id.bt_next);
        Activity again = AppDriver.follow(done);
        type(again, R.id.et_phone, "13800000000");
        type(again, R.id.et_psw, "654321");
        tap(again, R.id.bt_login);
        AppDriver.settle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        // The session is written before launch, so the screens open logged in.
        AppDriver.logIn(backend);
        Activity main = main();
        tap(main, R.id.tab_user);
        AppDriver.settle();
        tap(main, R.id.ll_login);
        Activity info = AppDriver.follow(main);
        assertTrue(info instanceof UserInfoActivity);
        ShadowActivity screen = shadowOf(info);
        // The loop body is empty because each call removes one queued Intent. It drains whatever
        // the tab started for a result, so the next Intent read belongs to the tap below.
        while (screen.getNextStartedActivityForResult() != null) {
            // what the tab started before
        }

        // A cancelled pick crops nothing.
        tap(info, R.id.user_name);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        // A cancelled pick must start no crop.
        screen.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(screen.peekNextStartedActivityForResult());

        tap(info, R.id.user_name);
        pick = screen.getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        writeJpeg(photo, Color.RED);
        // The picker's result carries the chosen paths as a string list under SELECTED_PHOTOS.
        screen.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<String>(Arrays.asList(photo.getPath()))));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // 69 is UCrop.REQUEST_CROP.
        assertEquals(69, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop screen writes the square picture to the output it was given.
        File cropped = new File(output.getPath());
        // The cropped file is blue while the picked one is red, so the pixel check at the end
        // proves the screen shows the cropped picture.
        writeJpeg(cropped, Color.BLUE);
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Up to ten further settles (about ten seconds), stopping once the backend has recorded an
        // avatar for the user.
        for (int i = 0; i < 10 && account.avatar("13800000000").isEmpty(); i++) {
            AppDriver.settle();
        }
        AppDriver.settle();
        // The backend serves the upload at the avatar's URL.
        String avatar = account.avatar("13800000000");
        // The avatar URL is expected under the backend's base, in head/ with a name starting with
        // 1-.
        assertTrue(avatar, avatar.startsWith(backend.base + "head/1-"));
        byte[] sent = Files.readAllBytes(cropped.toPath());
        // Downloads what the backend serves and compares it byte for byte with the cropped file;
        // readFully throws EOFException if fewer bytes arrive.
        InputStream served = new URL(avatar).openStream();
        byte[] got = new byte[sent.length];
        new DataInputStream(served).readFully(got);
        assertArrayEquals(sent, got);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.userinfo_header_img)).getDrawable()).getBitmap();
        // JPEG is lossy, so the colour is checked against thresholds rather than exactly; pixel
        // (1, 1) lies inside the 8×8 image.
        assertTrue(Color.blue(shown.getPixel(1, 1)) > 200 && Color.red(shown.getPixel(1, 1)) < 50);
    }

    private static void writeJpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // An 8×8 bitmap of one colour is enough to tell the two files apart.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /**
     * The host's SystemClock.sleep only moves the fake clock; on a device it waits. The invite
     * screen's tip thread sleeps 3 s between tips, so here it waits too.
     */
    @Implements(SystemClock.class)
    public static class WaitingClock extends ShadowPausedSystemClock {
        /**
         * Really sleeps, so the tip thread's waits take real time; an interrupt ends the wait
         * early and the interrupt flag is set again.
         */
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restoring the flag lets the tip thread see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    @Config(shadows = WaitingClock.class)
    public void inviteShowsEarningsPagesFriendsAndTheQrOfTheLink() throws Exception {
        AppDriver.logIn(backend);
        Activity main = main();
        tap(main, R.id.tab_user);
        AppDriver.settle();
        tap(main, R.id.rl_invite_friend);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Built by hand and only created and started, so the QR code can be tapped before resume;
        // the test then resumes it and expects the invite info to arrive.
        ActivityController<InviteFriendActivity> controller = Robolectric.buildActivity(InviteFriendActivity.class, next).create().start();
        Activity invite = controller.get();
        // Before the invite info arrives, the QR code has no user to show.
        tap(invite, R.id.iv_my_qrcode);
        // No Intent means the QR code was refused for lack of a user.
        assertNull(shadowOf(invite).peekNextStartedActivity());
        // visible() attaches the window so that views can be laid out and clicked.
        controller.resume().visible();
        AppDriver.settle();
        assertEquals("可取现金 : ¥ 120", text(invite, R.id.tv_limit_invite_money));
        assertEquals("累计邀请: 6人", text(invite, R.id.tv_invite_user));
        RecyclerView friends = (RecyclerView) invite.findViewById(R.id.rv_invite_friend);
        // The counts include the footer row that loadMore clicks: the second page adds one row,
        // and a further request leaves the footer saying there is no more.
        assertEquals(6, friends.getAdapter().getItemCount());
        loadMore(friends);
        assertEquals(7, friends.getAdapter().getItemCount());
        loadMore(friends);
        RecyclerView.ViewHolder footer = holder(friends, friends.getAdapter().getItemCount() - 1);
        assertEquals("没有更多了", ((TextView) footer.itemView.findViewById(R.id.tv_load_more)).getText().toString());

        tap(invite, R.id.tv_activity_rule);
        Activity rule = AppDriver.follow(invite);
        assertTrue(rule instanceof NoticeTitleDialog);
        assertEquals("每邀请一位好友注册，奖励20元", text(rule, R.id.tv_rule));

        tap(invite, R.id.iv_my_qrcode);
        Activity qr = AppDriver.follow(invite);
        assertTrue(qr instanceof QRCodeDialog);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The QR image is decoded with ZXing from its ARGB pixels; the link is the API base plus
        // the registration page for user id 1.
        assertEquals(invite.getString(R.string.api_base_url) + "web/registerFTL?userId=1", link);
        tap(invite, R.id.bt_immediately_share);
        // Runs the rest of the lifecycle so the screen is torn down before the test ends.
        controller.pause().stop().destroy();
    }

    /** The holder at a position, once the list is laid out. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Fixed 1000×5000 measure specs give the list room to bind its rows;
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void loadMore(RecyclerView list) throws Exception {
        // The last row is the footer; clicking it asks for the next page.
        holder(list, list.getAdapter().getItemCount() - 1).itemView.performClick();
        AppDriver.settle();
    }

    @Test
    public void messageCentreLoadsNoticesPageByPageAndOpensOne() throws Exception {
        AppDriver.logIn(backend);
        Activity main = main();
        tap(main, R.id.iv_msg);
        Activity centre = AppDriver.follow(main);
        assertTrue(centre instanceof MyMessageActivity);
        AppDriver.settle();
        NoticeFragment notices = null;
        // If no NoticeFragment is attached, notices stays null and the next line throws.
        for (Fragment fragment : ((FragmentActivity) centre).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoticeFragment) notices = (NoticeFragment) fragment;
        }
        RecyclerView list = (RecyclerView) notices.getView().findViewById(R.id.recyclerview);
        // The first page holds 10 notices and the second adds 2; a third request adds none and
        // shows a toast.
        assertEquals(10, list.getAdapter().getItemCount());
        notices.onLoadMore();
        AppDriver.settle();
        assertEquals(12, list.getAdapter().getItemCount());
        notices.onLoadMore();
        AppDriver.settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder first = holder(list, 0);
        // Position 0 holds notice 12, and clicking it opens a web page whose URL ends with that
        // notice's id.
        assertEquals("公告12", ((TextView) first.itemView.findViewById(R.id.tv_title)).getText().toString());
        first.itemView.performClick();
        assertTrue(shadowOf(centre).getNextStartedActivity().getStringExtra("loadurl").endsWith("newsInfoFTL?id=12"));
    }

    @Test
    public void paymentPasswordMustBeSixMatchingDigits() throws Exception {
        AppDriver.logIn(backend);
        Activity set = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SettingZhiFuPswActivity.class));
        // Each wrong entry is refused locally with its own toast: too short, not all digits, then
        // not matching.
        type(set, R.id.et_psw, "12345");
        tap(set, R.id.bt_complete);
        assertEquals("请输入6位密码！", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_psw, "12a456");
        tap(set, R.id.bt_complete);
        assertEquals("请输入6纯数字！", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_psw, "123456");
        type(set, R.id.et_confirm_psw, "123457");
        tap(set, R.id.bt_complete);
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_confirm_psw, "123456");
        tap(set, R.id.bt_complete);
        AppDriver.settle();
        assertTrue(set.isFinishing());
        // The screen returns the password to its caller as well as sending it to the backend.
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("123456", shadowOf(set).getResultIntent().getStringExtra("psw"));
        assertEquals("123456", account.transactionPasswords.get("13800000000"));

        Activity input = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), InputTransPswActivity.class));
        // No button is pressed: the screen finishes by itself once six digits are entered, and not
        // at five.
        type(input, R.id.pswView, "24681");
        assertFalse(input.isFinishing());
        type(input, R.id.pswView, "246810");
        assertTrue(input.isFinishing());
        assertEquals("246810", shadowOf(input).getResultIntent().getStringExtra("psw"));
    }
}
