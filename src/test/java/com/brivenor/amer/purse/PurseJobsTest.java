/*
 * Drives the app under Robolectric against a backend started fresh for each test. The tests cover
 * the purse tab, the loan market, the platform list and details, instalment cash-out with an SMS
 * code, refused cash-outs, the invite-reward cash-out and the other-lenders list. Each test first
 * sets backend state through typed areas keyed by PHONE. It then clicks views or types text, and
 * runs the main looper or AppDriver.settle so that responses arrive before it asserts. Navigation
 * is checked through the Intent recorded on the activity's shadow, and AppDriver.follow moves on
 * to the started activity. The helpers lay views out at a fixed size, which lets a RecyclerView
 * bind rows so that texts() can read what is visible.
 */
package com.brivenor.amer.purse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.AccountArea;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.BillsArea;
import com.brivenor.amer.backend.IdentityArea;
import com.brivenor.amer.backend.OrdersArea;
import com.brivenor.amer.backend.PurseArea;
import com.brivenor.amer.ui.dialog.ValidateCodeDialog;
import com.brivenor.amer.ui.activity.BorrowDetailsActivity;
import com.brivenor.amer.ui.activity.BorrowingRecommetActivity;
import com.brivenor.amer.ui.activity.CashMoneyActivity;
import com.brivenor.amer.ui.activity.ExtractCashActivity;
import com.brivenor.amer.ui.activity.ExtractCashDetailsActivity;
import com.brivenor.amer.ui.activity.FenQiConfirmActivity;
import com.brivenor.amer.ui.activity.LoginActivity;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity;
import com.brivenor.amer.ui.activity.TransactionRecordActivity;
import com.brivenor.amer.ui.dialog.ImportPasswordDialog;
import com.brivenor.amer.ui.fragment.YiBorrowFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

/** The purse and borrowing jobs, from the launcher Intent (the invite-reward cash-out from the screens its own flow opens). */
@RunWith(RobolectricTestRunner.class)
public class PurseJobsTest {
    /**
     * The single user every test works with: the key for identity, credit, orders, SMS codes and
     * transaction passwords in the backend areas.
     */
    private static final String PHONE = "13800000000";
    /**
     * A new backend for each test, started in setUp and stopped in tearDown, so state set in one
     * test does not reach the next.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Every test starts with this phone approved; the refusal test later sets the identity
        // state back to 0 to reach the unidentified path.
        backend.area(IdentityArea.class).approve(PHONE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Typed lookup of a backend area, so tests can call area methods without a cast.
     */
    private <T extends BackendStandIn.Area> T area(Class<T> type) {
        return backend.area(type);
    }

    /**
     * The purse credit record for PHONE; tests change fields such as cashLimit on it directly, and
     * the app reads those values on its next request.
     */
    private PurseArea.Credit credit() {
        return area(PurseArea.class).credit(PHONE);
    }

    /** The launcher Intent, the splash, MainActivity, then a tab. */
    private static Activity tab(int tabId) throws Exception {
        Activity boot = AppDriver.launch();
        // Advances the main looper by three seconds so that posts delayed within that window run
        // before the next activity is followed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        main.findViewById(tabId).performClick();
        // Lets the tab switch's posted work run, and settle then waits for the tab's backend
        // replies before the views are read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppDriver.settle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity from) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        // peek leaves the Intent queued, so a test can check the same navigation again; it returns
        // null when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Walks the view tree depth first and keeps only the text of shown TextViews, which also
     * includes EditTexts and Buttons, so hidden rows and views gone from the screen are ignored.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // isShown is false for a view that is not in a window or that has a hidden ancestor, so
        // this only reads a view after it has been attached and laid out.
        if (view instanceof TextView && view.isShown()) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static void layout(View root) {
        // A fixed 1080 by 4000 layout makes a RecyclerView bind and attach enough rows; without a
        // layout pass findViewHolderForAdapterPosition returns null and texts finds nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static PopupWindow popup() {
        // The popup most recently shown in the application, which is how the sort and filter
        // popups opened by the radio buttons are reached.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void purseTabShowsCreditAndOpensCash() throws Exception {
        AppDriver.logIn(backend);
        Activity main = tab(R.id.tab_purse);
        // The figures come from the credit the backend holds for PHONE once logged in: a total of
        // 10000, with 5000 of it available to withdraw as cash.
        assertEquals("¥10000.00", text(main, R.id.tv_avilible_money));
        assertEquals("可取现¥5000.00", text(main, R.id.tv_can_cash_money));
        assertEquals("还款日：每月10日前还款", text(main, R.id.tv_pay_day));
        assertEquals("暂无账单", text(main, R.id.tv_bill_money));
        main.findViewById(R.id.iv_user_status).performClick();
        assertEquals(CashMoneyActivity.class.getName(), next(main));
    }

    @Test
    public void purseBillStateFollowsOrdersOverdueAndLogin() throws Exception {
        // Logged out: fixed figures and the status icon asks for a login.
        Activity main = tab(R.id.tab_purse);
        assertEquals("¥8000.00", text(main, R.id.tv_avilible_money));
        main.findViewById(R.id.iv_user_status).performClick();
        ShadowLooper.idleMainLooper();
        // Only the login Intent is checked here; the same main activity is then reused for the
        // logged-in part that follows.
        assertEquals(LoginActivity.class.getName(), next(main));

        // A cash order of 1200 in 12 terms: this term's debt shows and the credit left drops.
        AppDriver.logIn(backend);
        Map<String, String> order = new HashMap<>();
        order.put("money", "1200");
        order.put("term", "12");
        area(OrdersArea.class).submit(backend.users.get(PHONE), "credit", order);
        main = tab(R.id.tab_purse);
        // A 1200 cash order lowers the shown credit from 10000 to 8800, and the tab reloads these
        // figures because tab() is called again.
        assertEquals("¥8800.00", text(main, R.id.tv_avilible_money));
        assertEquals("本期待还：", text(main, R.id.tv_bill_status));
        assertTrue(text(main, R.id.tv_bill_money).startsWith("¥1"));

        // A day past its payment day the term is overdue, and overdue debt comes first.
        BillsArea bills = area(BillsArea.class);
        // Integer division rounds down to whole days, so 5.5 days until due(0) gives 5 + 1 = 6
        // days ahead, half a day past the due time, which makes the term overdue.
        backend.daysAhead = (int) ((bills.due(0) - bills.today()) / 86400000L) + 1;
        main = tab(R.id.tab_purse);
        assertEquals("逾期金额：", text(main, R.id.tv_bill_status));
        // The expected amounts are read from the backend summary rather than written out, so this
        // check holds whatever late fee the bills area works out.
        assertEquals("¥" + String.format("%.2f", bills.summary(PHONE).getDouble("money")), text(main, R.id.tv_bill_money));
        assertEquals("(含逾期费用¥" + String.format("%.2f", bills.summary(PHONE).getDouble("lateFee")) + ")", text(main, R.id.tv_yuqi_money));
    }

    @Test
    public void loanMarketTabListsPlatformsAndOpensThem() throws Exception {
        Activity main = tab(R.id.tab_borrow);
        View page = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof YiBorrowFragment) page = f.getView();
        }
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
        // Five platforms plus one extra row at position 0; the click at position 1 below carries
        // platform id 1.
        assertEquals(1 + 5, list.getAdapter().getItemCount());
        layout(list);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("闪电借"));
        assertTrue(shown.toString(), shown.contains("最高可借：3000元"));
        TextSwitcher ticker = (TextSwitcher) page.findViewById(R.id.tv_scroll);
        // The slide text, in whichever of the ticker's two views it was written: the host's ViewAnimator
        // shadow keeps its own current child, apart from the one TextSwitcher writes next.
        Set<String> slides = new HashSet<>();
        for (int i = 0; i < ticker.getChildCount(); i++) {
            String slide = ((TextView) ticker.getChildAt(i)).getText().toString();
            if (!slide.isEmpty()) slides.add(slide);
        }
        assertEquals(Collections.singleton("尾号为3861成功在闪电借平台成功借款500元"), slides);

        page.findViewById(R.id.bt_borrowing).performClick();
        // getNextStartedActivity takes the Intent off the queue, so the next click's Intent is the
        // one read below.
        assertEquals(BorrowingRecommetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(BorrowDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("id", 0));

        // Logged out, the message icon asks for a login.
        page.findViewById(R.id.iv_msg).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    @Test
    public void platformListFiltersSortsAndEndsPaging() throws Exception {
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BorrowingRecommetActivity.class));
        AppDriver.settle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        assertEquals(5, rows.getAdapter().getItemCount());

        // Sort: credit limit, highest first.
        list.findViewById(R.id.radio2).performClick();
        // The sort options are a list inside the popup, and they need their own layout before
        // position 4, the highest-limit sort, has a view holder to click.
        RecyclerView options = (RecyclerView) popup().getContentView().findViewById(R.id.recyclerview);
        layout(options);
        options.findViewHolderForAdapterPosition(4).itemView.performClick();
        AppDriver.settle();
        layout(rows);
        // Row 0 is the platform with the highest credit limit once the sort has been applied.
        assertEquals("生意宝", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        // Filter: students only.
        list.findViewById(R.id.radio3).performClick();
        View filter = popup().getContentView();
        ((CheckBox) filter.findViewById(R.id.radio1)).setChecked(true);
        filter.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        // The students filter leaves 2 of the 5 platforms.
        assertEquals(2, rows.getAdapter().getItemCount());

        // A load-more past the end says there is no more, and the list keeps its rows.
        layout(rows);
        // setScrollState is private, so it is called by reflection; it dispatches
        // onScrollStateChanged to the list's scroll listeners, which is where the load-more is
        // triggered.
        Method scroll = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        scroll.setAccessible(true);
        // The state must change before IDLE is sent, because setScrollState does nothing when the
        // new state equals the current one, so DRAGGING comes first.
        scroll.invoke(rows, RecyclerView.SCROLL_STATE_DRAGGING);
        scroll.invoke(rows, RecyclerView.SCROLL_STATE_IDLE);
        AppDriver.settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // The failed load-more leaves the two filtered rows in place.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void platformDetailsEstimateRepaymentAndClampAmount() throws Exception {
        // Platform id 2 is the one whose details, rates and limits are checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BorrowDetailsActivity.class).putExtra("id", 2);
        Activity details = AppDriver.start(intent);
        AppDriver.settle();
        assertEquals("白领贷", text(details, R.id.tv_title));
        assertEquals("参考日利率：0.04%", text(details, R.id.tv_radio));
        assertEquals("3", text(details, R.id.tv_term));
        // 3 months of 20000 at 1.2% a month: 20000 + 3 * 240.
        assertEquals("20720.00", text(details, R.id.tv_payment_money));

        // Typing more than the platform lends, then closing the keyboard, clamps the amount.
        ((EditText) details.findViewById(R.id.et_money)).setText("50000");
        View root = details.getWindow().getDecorView();
        layout(root);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Laying the root out again at 10 pixels high instead of 4000 and dispatching a second
        // global layout gives the activity's layout listener the height change it treats as the
        // keyboard closing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), 10);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("最高可借20000元", text(details, R.id.tv_over_hint));
        assertEquals("20000", text(details, R.id.et_money));

        details.findViewById(R.id.bt_sure).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), web.getComponent().getClassName());
        // The web page is the backend's platform page with the same id that was passed to the
        // details screen.
        assertEquals("http://127.0.0.1:18080/platform/2", web.getStringExtra("loadurl"));
    }

    @Test
    public void cashByInstalmentsConfirmsWithSmsCode() throws Exception {
        AppDriver.logIn(backend);
        Activity main = tab(R.id.tab_purse);
        main.findViewById(R.id.ll_now_cash).performClick();
        Activity cash = AppDriver.follow(main);
        AppDriver.settle();
        EditText money = (EditText) cash.findViewById(R.id.et_money);
        // A typed amount under the least is raised to it; an emptied field counts as 0.
        money.setText("150");
        // Setting the text triggers the field's own watcher, which raises 150 to the least amount
        // of 200 straight away.
        assertEquals("200", money.getText().toString());
        money.setText("");
        cash.findViewById(R.id.bt_sure).performClick();
        assertEquals("提现金额至少200", ShadowToast.getTextOfLatestToast());

        money.setText("1000");
        cash.findViewById(R.id.bt_sure).performClick();
        Activity confirm = AppDriver.follow(cash);
        assertTrue(confirm instanceof FenQiConfirmActivity);
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        ValidateCodeDialog sms = (ValidateCodeDialog) ShadowDialog.getLatestDialog();
        // Picks a code that cannot match the one the backend sent: "111111" when the real code is
        // "000000", and "000000" otherwise, so this attempt always fails and the screen stays
        // open.
        sms.getCodeInput().setText("000000".equals(area(OrdersArea.class).smsCodes.get(PHONE)) ? "111111" : "000000");
        sms.confirmButton.performClick();
        AppDriver.settle();
        assertFalse(confirm.isFinishing());

        sms.getCodeInput().setText(area(OrdersArea.class).smsCodes.get(PHONE));
        sms.confirmButton.performClick();
        AppDriver.settle();
        assertTrue(confirm.isFinishing());
        // Available credit is 10000 minus the 1000 just taken as cash.
        assertEquals(9000, area(OrdersArea.class).available(backend.users.get(PHONE)), 0.001);
    }

    @Test
    public void cashOverTheLineIsRefusedAndUnidentifiedAreSentToIdentify() throws Exception {
        AppDriver.logIn(backend);
        Activity main = tab(R.id.tab_purse);
        main.findViewById(R.id.ll_now_cash).performClick();
        Activity cash = AppDriver.follow(main);
        AppDriver.settle();
        ((EditText) cash.findViewById(R.id.et_money)).setText("4000");
        cash.findViewById(R.id.bt_sure).performClick();
        Activity confirm = AppDriver.follow(cash);
        // The limit is lowered only after the cash screen has accepted 4000, so the refusal has to
        // come from the confirm step's backend check.
        credit().cashLimit = 3000;
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        // The dialog's text begins with three tab characters, and the check compares the whole
        // string including them.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("\t\t\t可取现额度不足"));

        // Not identified: "more cash" asks first, and its confirm opens identification.
        area(IdentityArea.class).identity(PHONE).state = 0;
        main = tab(R.id.tab_purse);
        main.findViewById(R.id.ll_more_cash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        Intent identify = shadowOf(main).getNextStartedActivity();
        assertEquals(MyIdentifyActivity.class.getName(), identify.getComponent().getClassName());
        // The identification screen is opened with isPurse set to "0" when it is reached from the
        // purse.
        assertEquals("0", identify.getStringExtra("isPurse"));
    }

    @Test
    public void inviteRewardCashOutIsRecordedAndDetailed() throws Exception {
        AppDriver.logIn(backend);
        // Sets the transaction password the backend will check, so "654321" below is wrong and
        // "123456" is right.
        area(AccountArea.class).transactionPasswords.put(PHONE, "123456");
        Activity extract = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ExtractCashActivity.class));
        AppDriver.settle();
        ((EditText) extract.findViewById(R.id.et_extract_cash)).setText("0");
        extract.findViewById(R.id.bt_confirm).performClick();
        // Either message is accepted, so the test holds whether or not a bank card is set.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("银行卡不能为空|请输入正确的金额"));
        // More digits than an int holds are over the limit, not a crash.
        ((EditText) extract.findViewById(R.id.et_extract_cash)).setText("99999999999");
        assertEquals("超出可取现金额", text(extract, R.id.tv_all_extract_cash));

        // The password screen as the cash-out screen opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportPasswordDialog.class)
                .putExtra("extractMoney", "100").putExtra("bankCardBank", "工商银行").putExtra("bankCardId", "6222020200112233");
        Activity password = AppDriver.start(intent);
        ((EditText) password.findViewById(R.id.et_password)).setText("654321");
        password.findViewById(R.id.bt_confirm).performClick();
        AppDriver.settle();
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the password screen open, and no withdrawal is recorded before
        // the retry.
        assertFalse(password.isFinishing());

        ((EditText) password.findViewById(R.id.et_password)).setText("123456");
        password.findViewById(R.id.bt_confirm).performClick();
        AppDriver.settle();
        // The correct password records exactly one withdrawal on PHONE's credit.
        assertEquals(1, credit().withdrawals.size());
        Activity records = AppDriver.follow(password);
        assertTrue(records instanceof TransactionRecordActivity);
        AppDriver.settle();
        View list = records.findViewById(R.id.list);
        // The whole window is laid out so that the list rows are attached and shown, which texts()
        // needs in order to see the "-100" entry.
        layout(records.getWindow().getDecorView());
        assertTrue(texts(list).toString(), texts(list).contains("-100"));
        View row = null;
        // The loop stops at the first child whose shown text includes "-100", which is the row for
        // the withdrawal just made.
        for (int i = 0; i < ((ViewGroup) list).getChildCount() && row == null; i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            if (texts(child).contains("-100")) row = child;
        }
        row.performClick();
        Activity detail = AppDriver.follow(records);
        assertTrue(detail instanceof ExtractCashDetailsActivity);
        // Only the start of the arrival-time text is checked, because the time that follows it
        // varies.
        assertTrue(text(detail, R.id.tv_to_account_time).startsWith("预计到账时间"));
    }

    @Test
    public void moreCashListsOtherLenders() throws Exception {
        AppDriver.logIn(backend);
        Activity main = tab(R.id.tab_purse);
        main.findViewById(R.id.ll_more_cash).performClick();
        Activity more = AppDriver.follow(main);
        AppDriver.settle();
        AppDriver.settle();
        RecyclerView lenders = (RecyclerView) more.findViewById(R.id.rv_ohter_company);
        // The other-lenders list holds the five platforms.
        assertEquals(5, lenders.getAdapter().getItemCount());
        layout(more.getWindow().getDecorView());
        List<String> shown = texts(lenders);
        assertTrue(shown.toString(), shown.contains("白领贷"));
        assertTrue(shown.toString(), shown.contains("2000~20000"));
        assertTrue(shown.toString(), shown.contains("月利率1.2%"));
        lenders.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 in this list is platform 2, and it opens the same backend page the platform
        // details screen opened for id 2.
        assertEquals("http://127.0.0.1:18080/platform/2", shadowOf(more).getNextStartedActivity().getStringExtra("loadurl"));
    }
}
