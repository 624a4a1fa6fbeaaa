/*
 * Covers both families of bill and repayment screens, chosen by profile.isPayForHy (0 opens the
 * old family, 1 the new one). The bills come from orders the test submits through the app's own
 * API requests. setUp logs in, approves the identity and keeps the BillsArea and the user's
 * ShellArea profile, which tests change before they open screens. makeBills builds a fixed mix of
 * a paid, an overdue, a current and a next term across two orders and two channels. term() reads
 * the backend's live state, so expected amounts are computed rather than written in. Most tests
 * end by reading the RepaymentPay a screen hands to the next screen.
 */
package com.brivenor.amer.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.BillsArea;
import com.brivenor.amer.backend.IdentityArea;
import com.brivenor.amer.backend.OrdersArea;
import com.brivenor.amer.backend.ShellArea;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.entity.BillDetails;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.ui.dialog.ValidateCodeDialog;
import com.brivenor.amer.ui.activity.AllBillNewActivity;
import com.brivenor.amer.ui.activity.NextBillActivity;
import com.brivenor.amer.ui.activity.NowMonthPayActivity;
import com.brivenor.amer.ui.activity.NowRefundNewActivity;
import com.brivenor.amer.ui.activity.OverTimeBillActivity;
import com.brivenor.amer.ui.activity.PayOtherOrderNewActivity;
import com.brivenor.amer.ui.activity.ShouldPayMoneyctivity;
import com.brivenor.amer.ui.activity.SingleOrderShouldPayActivity;
import com.brivenor.amer.ui.activity.repayment.AllBillActivity;
import com.brivenor.amer.ui.activity.repayment.NextBillNewActivity;
import com.brivenor.amer.ui.activity.repayment.NowRefundActivity;
import com.brivenor.amer.ui.activity.repayment.OverTimeBillNewActivity;
import com.brivenor.amer.ui.activity.repayment.PayOtherOrderActivity;
import com.brivenor.amer.ui.activity.repayment.PaymentResultActivity;
import com.brivenor.amer.ui.activity.repayment.ThisTermShouldPayActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The bill and repayment screens, old and new family, over bills made through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class BillsJobsTest {
    private static final String PHONE = "13800000000";
    private BackendStandIn backend;
    private BillsArea bills;
    /**
     * Its channel decides which channel a new order is billed to, and isPayForHy decides which
     * screen family opens.
     */
    private ShellArea.Profile profile;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        AppDriver.logIn(backend);
        // The identity is approved before any test submits an order.
        backend.area(IdentityArea.class).approve(PHONE);
        bills = backend.area(BillsArea.class);
        profile = backend.area(ShellArea.class).profile(PHONE);
    }

    /** An instalment order as the confirm screens make it: the pre-submit, then the SMS code the user got. */
    private void order(ApiAction preSubmit, String... params) throws Exception {
        // The pre-submit reply carries data.preOrderId. The confirm request pairs it with the
        // latest SMS code the backend holds for PHONE, so the two requests must be made in this
        // order.
        String preOrderId = new JSONObject(AppDriver.request(preSubmit, params)).getJSONObject("data").get("preOrderId").toString();
        AppDriver.request(ApiAction.CONFIRM_SUBMIT_ORDER, "preOrderId", preOrderId, "smsCode", backend.area(OrdersArea.class).smsCodes.get(PHONE));
    }

    /**
     * The bills most tests read: a mall order (1) with a first payment and 6 terms repaid by Alipay, then, a day after
     * its second payment day, a cash order (2) of 3 terms repaid by bank card. Term 1 of the mall
     * order was paid at the Alipay cashier and term 2 is overdue; term 3 falls due with the cash
     * order's first (the current bill), term 4 with its second (the next bill).
     */
    private void makeBills() throws Exception {
        // Channel 0 for the mall order and 1 for the cash order; the new-family screens report
        // these as the RepaymentPay channel.
        profile.channel = 0;
        order(ApiAction.PRE_SUBMIT_ITEM_ORDER, "priceId", "401", "firstPay", "49", "term", "6");
        // Moves the backend's clock to one day past term 102's latest payment date, so that term
        // is overdue when the cash order is made. Integer division drops part-days (86,400,000 ms
        // a day): if term 102 falls due 40.5 days after today, daysAhead is 40 + 1 = 41.
        backend.daysAhead = (int) ((term(102).latestPaymentDate - bills.today()) / 86400000L) + 1;
        profile.channel = 1;
        order(ApiAction.PRE_SUBMIT_CREDIT_ORDER, "money", "900", "term", "3", "bankCard_id", "1");
        // Term 101 is marked paid without going through the app.
        bills.paidElsewhere(PHONE, 101);
    }

    /** A term by its id (order id × 100 + term), as the bills stand now. */
    private BillsArea.Term term(int id) throws Exception {
        for (BillsArea.Order o : bills.orders(PHONE)) {
            // Term ids are the order id × 100 plus the term number, so order 1, term 3 is 103.
            for (BillsArea.Term t : o.terms) if (t.id == id) return t;
        }
        throw new AssertionError("no term " + id);
    }

    private static String money(double value) {
        // Two decimals in the default locale, which is the form the screens' amounts are compared
        // in.
        return String.format("%.2f", value);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The app from its launcher Intent, on one tab of MainActivity. */
    private static Activity tab(int tab) throws Exception {
        Activity boot = AppDriver.launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        main.findViewById(tab).performClick();
        // A short idle lets the tab switch take place before the tab's requests are settled.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppDriver.settle();
        return main;
    }

    /** Taps an entry of a tab and follows to the screen it opens, once its bills are in. */
    private static Activity tap(Activity main, int entry) throws Exception {
        main.findViewById(entry).performClick();
        Activity next = AppDriver.follow(main);
        AppDriver.settle();
        return next;
    }

    private static Activity open(Class<? extends Activity> screen, Intent extras) throws Exception {
        // setClass keeps the given extras and only sets the target screen.
        Activity activity = AppDriver.start(extras.setClass(RuntimeEnvironment.getApplication(), screen));
        AppDriver.settle();
        return activity;
    }

    /** Lays the list out and gives the row at an adapter position. */
    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The fixed 1080×20000 size lets every row of these lists be laid out, so any adapter
        // position has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String day(long ms) {
        // Uses the JVM's default time zone, so the formatted date must fall on the same day as the
        // app's own.
        return new SimpleDateFormat("yyyy-MM-dd").format(ms);
    }

    private static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Takes the next started Intent off the queue, failing if there is none
        // (NullPointerException) or if it names another screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static RepaymentPay pay(Intent intent) {
        // Screens pass the RepaymentPay as a Serializable extra under data.
        return (RepaymentPay) intent.getSerializableExtra("data");
    }

    private static void clickDialogButton(int id) {
        // Acts on the most recently shown dialog, so it must be called before any other dialog
        // opens.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void aCashOrderMadeOnTheScreensIsBilledAndPayingItClearsBillAndPurse() throws Exception {
        // 钱包 → 立即取现 → the confirm screen and its SMS code: 1800 in 3 terms.
        Activity main = tab(R.id.tab_purse);
        // No makeBills here: the cash order made on these screens is the user's only order, so its
        // first term is 101.
        main.findViewById(R.id.ll_now_cash).performClick();
        Activity cash = AppDriver.follow(main);
        AppDriver.settle();
        ((EditText) cash.findViewById(R.id.et_money)).setText("1800");
        cash.findViewById(R.id.bt_sure).performClick();
        Activity confirm = AppDriver.follow(cash);
        AppDriver.settle();
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        // The latest dialog is the SMS code dialog, filled with the code the backend sent for this
        // order.
        ValidateCodeDialog sms = (ValidateCodeDialog) ShadowDialog.getLatestDialog();
        sms.getCodeInput().setText(backend.area(OrdersArea.class).smsCodes.get(PHONE));
        sms.confirmButton.performClick();
        AppDriver.settle();
        String first = money(term(101).money());

        // The purse and the current bill show its first term.
        main = tab(R.id.tab_purse);
        assertEquals("本期待还：", text(main.getWindow().getDecorView(), R.id.tv_bill_status));
        assertEquals("¥" + first, text(main.getWindow().getDecorView(), R.id.tv_bill_money));
        Activity now = tap(tab(R.id.tab_user), R.id.ll_now_month_pay);
        assertEquals(first, text(row(now, 0), R.id.tv_money));

        // Paid by bank card through the repayment screen: gone from both.
        now.findViewById(R.id.bt_now).performClick();
        Activity refund = AppDriver.follow(now);
        AppDriver.settle();
        refund.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        // State 1 is the success state that PaymentResultActivity shows as a successful repayment.
        assertEquals(1, started(refund, PaymentResultActivity.class).getIntExtra("state", 0));
        main = tab(R.id.tab_purse);
        assertEquals("本期已还清", text(main.getWindow().getDecorView(), R.id.tv_bill_status));
        now = tap(tab(R.id.tab_user), R.id.ll_now_month_pay);
        // With nothing left to pay, the bottom pay bar is hidden.
        assertEquals(View.GONE, now.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void allBillsListUnpaidMonthsAndOnlyTheFirstOpens() throws Exception {
        // Old family, from the user tab: the unpaid due dates, from the overdue term to the mall order's last.
        makeBills();
        profile.isPayForHy = 0;
        Activity all = tap(tab(R.id.tab_user), R.id.user_mybill);
        assertTrue(all instanceof AllBillActivity);
        // Five unpaid due dates: overdue term 102, then terms 103 to 106 of the mall order. The
        // cash order's terms fall on dates already listed, so row 1 adds 103 and 201.
        assertEquals(5, ((RecyclerView) all.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // due() is compared rather than money(), the amount the test uses wherever a term is
        // overdue.
        assertEquals("¥" + money(term(102).due()), text(row(all, 0), R.id.tv_money));
        assertEquals("¥" + money(term(103).due() + term(201).due()), text(row(all, 1), R.id.tv_money));
        row(all, 1).performClick();
        // Any row but the first is refused while the first is unpaid.
        assertEquals("您的第一笔账单未还清", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(all).getNextStartedActivity());
        row(all, 0).performClick();
        Intent next = started(all, SingleOrderShouldPayActivity.class);
        // due(-1) is the date the test uses for the overdue term, due(0) for the current one and
        // due(-2) for the paid first term.
        assertEquals(day(bills.due(-1)), next.getStringExtra("date"));
        assertEquals(1, next.getIntExtra("isYuqi", 0));

        // New family: the first row opens the amount due on that date.
        profile.isPayForHy = 1;
        Activity allNew = tap(tab(R.id.tab_user), R.id.user_mybill);
        assertTrue(allNew instanceof AllBillNewActivity);
        row(allNew, 0).performClick();
        next = started(allNew, NextBillNewActivity.class);
        assertTrue(next.getBooleanExtra("isAll", false));
        assertEquals(day(bills.due(-1)), next.getStringExtra("date"));
    }

    @Test
    public void allBillsWithoutOrdersSaysNoneYet() throws Exception {
        // With no orders, the list shows only a hint row.
        Activity all = open(AllBillActivity.class, new Intent());
        assertEquals("暂未生成账单", text(row(all, 0), R.id.tv_hint));
    }

    @Test
    public void currentBillOldPaysThisMonthsTermsAndPointsToOverdue() throws Exception {
        makeBills();
        profile.isPayForHy = 0;
        // This month's bill is the mall order's term 103 plus the cash order's first term 201.
        String due = money(term(103).money() + term(201).money());
        Activity now = tap(tab(R.id.tab_user), R.id.ll_now_month_pay);
        assertTrue(now instanceof NowMonthPayActivity);
        View header = row(now, 0);
        assertEquals("还款日：每月10日", text(header, R.id.tv_pay_day));
        assertEquals("本期账单共2笔,共" + due + "元", text(header, R.id.tv_bill_msg));
        assertEquals(due, text(header, R.id.tv_current_debt));
        assertEquals("白条订单", text(row(now, 2), R.id.tv_order_type));
        // An overdue term exists: the prompt leads to the overdue bills with the pay day.
        clickDialogButton(R.id.tv_confirm);
        assertEquals(10, started(now, OverTimeBillActivity.class).getIntExtra("payDay", 0));
        now.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(now, NowRefundActivity.class));
        // The bill ids are joined by commas in the order shown, and the term count matches them.
        assertEquals("103,201", rp.getOrderIdStr());
        assertEquals(2, rp.getPayTerm());
        assertEquals(due, money(rp.getPayMoney()));
        // The next bill exists, so the header's next-bill entry opens it.
        header.findViewById(R.id.ll_next_bill).performClick();
        started(now, NextBillActivity.class);
    }

    @Test
    public void currentBillOldWithoutNextBillSaysSo() throws Exception {
        // A one-term cash order leaves no next bill to show.
        order(ApiAction.PRE_SUBMIT_CREDIT_ORDER, "money", "900", "term", "1", "bankCard_id", "1");
        // The extras give the pay day and the bill day that this screen reads.
        Activity now = open(NowMonthPayActivity.class, new Intent().putExtra("pamentDay", 10).putExtra("billDay", 1));
        row(now, 0).findViewById(R.id.ll_next_bill).performClick();
        assertEquals("暂无下期账单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(now).getNextStartedActivity());
    }

    @Test
    public void currentBillNewPaysOneChannelAndPointsToOverdue() throws Exception {
        makeBills();
        Activity now = tap(tab(R.id.tab_user), R.id.ll_now_month_pay);
        assertTrue(now instanceof ThisTermShouldPayActivity);
        assertEquals(money(term(103).money() + term(201).money()), text(row(now, 0), R.id.tv_money));
        assertEquals(day(bills.due(0)), text(row(now, 0), R.id.tv_pay_day));
        // Both channels have bills: no common pay bar, each channel's title pays its own.
        assertEquals(View.GONE, now.findViewById(R.id.rl_bottom).getVisibility());
        clickDialogButton(R.id.tv_confirm);
        started(now, OverTimeBillNewActivity.class);
        // Row 1 is the second channel's title; its button pays only that channel's term 201.
        row(now, 1).findViewById(R.id.iv_bt).performClick();
        RepaymentPay rp = pay(started(now, NowRefundNewActivity.class));
        assertEquals("201", rp.getOrderIdStr());
        assertEquals(1, rp.getChannel());
        assertEquals(money(term(201).money()), money(rp.getPayMoney()));
    }

    @Test
    public void currentBillNewWithoutOrdersSaysNoBill() throws Exception {
        Activity now = open(ThisTermShouldPayActivity.class, new Intent());
        // With no orders, the no-bill hint shows and the all-bills icon is hidden.
        assertEquals(View.VISIBLE, now.findViewById(R.id.tv_is_has_bill).getVisibility());
        assertEquals(View.GONE, now.findViewById(R.id.iv_all_bill).getVisibility());
    }

    @Test
    public void nextBillOldPaysNextMonthsTermsAndNothingWhenAllPaid() throws Exception {
        makeBills();
        String due = money(term(104).money() + term(202).money());
        Activity next = open(NextBillActivity.class, new Intent());
        assertEquals("下期账单共2笔，共" + due + "元", text(next.getWindow().getDecorView(), R.id.tv_bill_msg));
        next.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(next, NowRefundActivity.class));
        assertEquals("104,202", rp.getOrderIdStr());
        assertEquals(due, money(rp.getPayMoney()));

        // Both next terms paid ahead: the list still shows them, and paying offers nothing.
        bills.paidElsewhere(PHONE, 104);
        bills.paidElsewhere(PHONE, 202);
        Activity paid = open(NextBillActivity.class, new Intent());
        paid.findViewById(R.id.bt_now).performClick();
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void nextBillNewPaysTheOneChannelLeft() throws Exception {
        makeBills();
        // With 202 paid, only channel 0's term 104 is left, so the common pay bar shows.
        bills.paidElsewhere(PHONE, 202);
        Activity next = open(NextBillNewActivity.class, new Intent());
        assertEquals("下期账单", text(next.getWindow().getDecorView(), R.id.topbar_name));
        assertEquals(View.VISIBLE, next.findViewById(R.id.rl_bottom).getVisibility());
        next.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(next, NowRefundNewActivity.class));
        assertEquals("104", rp.getOrderIdStr());
        assertEquals(0, rp.getChannel());
        assertEquals(money(term(104).money()), money(rp.getPayMoney()));
    }

    @Test
    public void dueOnOneDateOldPaysWithLateFeeAndNothingForAPaidDate() throws Exception {
        makeBills();
        Activity single = open(SingleOrderShouldPayActivity.class, new Intent().putExtra("date", day(bills.due(-1)))
                .putExtra("isCurrentMonth", 0).putExtra("isYuqi", 1));
        // The overdue date's amount includes the late fee, taken from due().
        assertEquals(money(term(102).due()), text(row(single, 0), R.id.tv_all_money));
        single.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(single, NowRefundActivity.class));
        assertEquals("102", rp.getOrderIdStr());
        assertEquals(term(102).due(), rp.getPayMoney(), 0.001);

        // The due(-2) date holds only the paid term 101, so there is nothing to pay.
        Activity paid = open(SingleOrderShouldPayActivity.class, new Intent().putExtra("date", day(bills.due(-2))));
        paid.findViewById(R.id.bt_now).performClick();
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void dueOnOneDateNewPaysOverdueWithRedButton() throws Exception {
        makeBills();
        Activity due = open(NextBillNewActivity.class, new Intent().putExtra("date", day(bills.due(-1))).putExtra("isAll", true));
        assertEquals("应还金额", text(due.getWindow().getDecorView(), R.id.topbar_name));
        // getCreatedFromResId tells which drawable resource the button's background came from.
        assertEquals(R.drawable.bg_buy_red10, shadowOf(due.findViewById(R.id.bt_now).getBackground()).getCreatedFromResId());
        due.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(due, NowRefundNewActivity.class));
        assertEquals("102", rp.getOrderIdStr());
        assertEquals(term(102).due(), rp.getPayMoney(), 0.001);
    }

    @Test
    public void overdueOldGroupsByDateAndPaysAll() throws Exception {
        // The purse tab shows overdue debt and opens the overdue bills with the pay day.
        makeBills();
        profile.isPayForHy = 0;
        Activity over = tap(tab(R.id.tab_purse), R.id.iv_user_status);
        assertTrue(over instanceof OverTimeBillActivity);
        assertEquals(money(term(102).due()), text(row(over, 0), R.id.tv_current_debt));
        over.findViewById(R.id.tv_now_pay).performClick();
        RepaymentPay rp = pay(started(over, NowRefundActivity.class));
        assertEquals("102", rp.getOrderIdStr());
        assertEquals(1, rp.getPayTerm());
    }

    @Test
    public void overdueNewPaysAndShowsHintWhenNone() throws Exception {
        makeBills();
        Activity over = tap(tab(R.id.tab_purse), R.id.iv_user_status);
        assertTrue(over instanceof OverTimeBillNewActivity);
        assertEquals(View.VISIBLE, over.findViewById(R.id.rl_bottom).getVisibility());
        over.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(over, NowRefundNewActivity.class));
        assertEquals("102", rp.getOrderIdStr());
        assertEquals(0, rp.getChannel());

        bills.paidElsewhere(PHONE, 102);
        Activity none = open(OverTimeBillNewActivity.class, new Intent());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_hint).getVisibility());
    }

    @Test
    public void orderTermsOldSelectsUpToTermKeepsHeaderAndWaivesFeeWhenAllChosen() throws Exception {
        makeBills();
        // When every remaining term of the cash order is chosen, the test expects the total to
        // equal their summed principal.
        String principal = money(term(201).primeCost + term(202).primeCost + term(203).primeCost);
        Activity terms = open(PayOtherOrderActivity.class, new Intent().putExtra("orderId", 2).putExtra("orderType", 1).putExtra("curTerm", 1));
        View header = row(terms, 0);
        // The order summary keeps its own height once the terms are listed.
        assertTrue(header.getLayoutParams().height < 0);
        assertEquals("¥" + money(term(201).money()), text(terms.getWindow().getDecorView(), R.id.tv_all_money));
        // Three clicks in turn: select all (total becomes the principal and the fee hint shows),
        // clear all, and select all again before paying.
        terms.findViewById(R.id.ll_check_all).performClick();
        assertEquals("¥" + principal, text(terms.getWindow().getDecorView(), R.id.tv_all_money));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.tv_hint).getVisibility());
        terms.findViewById(R.id.ll_check_all).performClick();
        // The fee-waiver hint is the screen's own; the header's paid/unpaid line stays.
        assertEquals(View.GONE, terms.findViewById(R.id.tv_hint).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_hint).getVisibility());
        terms.findViewById(R.id.tv_refound).performClick();
        assertEquals("未选中还款期数", ShadowToast.getTextOfLatestToast());
        terms.findViewById(R.id.ll_check_all).performClick();
        terms.findViewById(R.id.tv_refound).performClick();
        Intent next = started(terms, NowRefundActivity.class);
        assertEquals(1, next.getIntExtra("type", 0));
        // The test expects only the last term's id, 203, in the RepaymentPay, with type 1 in the
        // Intent.
        assertEquals("203", pay(next).getOrderIdStr());
        assertEquals(principal, money(pay(next).getPayMoney()));
    }

    @Test
    public void orderTermsNewSendsToOverdueFirstThenPaysOnceItIsPaid() throws Exception {
        makeBills();
        // The controller is kept so the screen can be paused and resumed after the bills change.
        ActivityController<PayOtherOrderNewActivity> controller = Robolectric.buildActivity(PayOtherOrderNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayOtherOrderNewActivity.class)
                        .putExtra("orderId", 1).putExtra("orderType", 0).putExtra("curTerm", 3)).setup();
        AppDriver.settle();
        Activity terms = controller.get();
        // The header's total is what the terms add up to, the first payment left out.
        double plan = 0;
        // Sums money() over every term of order 1; the first payment is not one of its terms.
        for (BillsArea.Term t : bills.orders(PHONE).get(0).terms) plan += t.money();
        assertEquals(money(plan), text(terms.getWindow().getDecorView(), R.id.tv_all_pay_money));
        // The amount to pay now is current term 103 plus overdue term 102 with its late fee.
        assertEquals("¥" + money(term(103).money() + term(102).due()), text(terms.getWindow().getDecorView(), R.id.tv_all_money));
        terms.findViewById(R.id.tv_refound).performClick();
        assertEquals("您当前有逾期账单，请及时还款", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertNull(shadowOf(terms).getNextStartedActivity());

        // The overdue term is paid elsewhere; back on this screen the order pays normally.
        bills.paidElsewhere(PHONE, 102);
        // The test relies on resume loading the bills again, so the paid overdue term no longer
        // blocks payment.
        controller.pause().resume();
        AppDriver.settle();
        terms.findViewById(R.id.tv_refound).performClick();
        RepaymentPay rp = pay(started(terms, NowRefundNewActivity.class));
        assertEquals("103", rp.getOrderIdStr());
        assertEquals(0, rp.getChannel());
    }

    @Test
    public void payOldOpensAlipayCashierAndRefusesAPaidBill() throws Exception {
        makeBills();
        RepaymentPay rp = new RepaymentPay();
        rp.setOrderIdStr("103,201");
        rp.setPayTerm(2);
        // The amount is only shown and passed on; it is not checked against the terms.
        rp.setPayMoney(425);
        Activity refund = open(NowRefundActivity.class, new Intent().putExtra("data", rp));
        assertEquals("共2笔账单，共425.00元", text(refund.getWindow().getDecorView(), R.id.tv_money));
        refund.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        // The old family pays at the Alipay cashier web page, with the bill ids in its URL.
        assertTrue(started(refund, RecommendedActivity.class).getStringExtra("loadurl").contains("alipayCashierFTL?billIds=103,201"));

        rp.setOrderIdStr("101");
        Activity paid = open(NowRefundActivity.class, new Intent().putExtra("data", rp));
        paid.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        // Term 101 was already paid, so the backend's refusal shows as a toast and no screen
        // opens.
        assertEquals("该账单已还清", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void payNewByAlipayOpensCashierAndByCardPaysOrAsksForACard() throws Exception {
        makeBills();
        RepaymentPay rp = new RepaymentPay();
        rp.setOrderIdStr("103");
        rp.setPayTerm(1);
        rp.setPayMoney(110);
        rp.setChannel(0);
        Activity alipay = open(NowRefundNewActivity.class, new Intent().putExtra("data", rp));
        assertEquals("支付宝", text(alipay.getWindow().getDecorView(), R.id.tv_channel));
        alipay.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        assertTrue(started(alipay, RecommendedActivity.class).getStringExtra("loadurl").contains("alipayCashierFTL?billIds=103"));
        // The screen finishes once it has handed the payment to the cashier page.
        assertTrue(alipay.isFinishing());

        // By bank card: the card on file pays at once, the result screen follows and the term is paid.
        rp.setOrderIdStr("201");
        rp.setChannel(1);
        Activity card = open(NowRefundNewActivity.class, new Intent().putExtra("data", rp));
        assertEquals("工商银行", text(card.getWindow().getDecorView(), R.id.tv_channel));
        // The card on file is shown by its last four digits.
        assertEquals("尾号3445>", text(card.getWindow().getDecorView(), R.id.tv_choice_bank));
        card.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        assertEquals(1, started(card, PaymentResultActivity.class).getIntExtra("state", 0));
        // State 3 is what the test expects the backend to hold for a term paid by card.
        assertEquals(3, term(201).state);

        // No card on file: the payment asks for one and sends nothing.
        backend.area(IdentityArea.class).cards(PHONE).clear();
        rp.setOrderIdStr("202");
        card = open(NowRefundNewActivity.class, new Intent().putExtra("data", rp));
        assertEquals("请选择还款银行卡>", text(card.getWindow().getDecorView(), R.id.tv_choice_bank));
        card.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        assertEquals("请选择还款银行卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void paymentResultShowsSuccessThenCloses() throws Exception {
        Activity result = open(PaymentResultActivity.class, new Intent().putExtra("state", 1));
        assertEquals("还款成功！", text(result.getWindow().getDecorView(), R.id.tv_state));
        // Seven seconds of app time are enough for the result screen to close itself.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertTrue(result.isFinishing());
        Activity failed = open(PaymentResultActivity.class, new Intent().putExtra("state", 2));
        assertEquals("原因：网络异常，请稍后再试", text(failed.getWindow().getDecorView(), R.id.tv_reason));
    }

    @Test
    public void oneTermPaysItselfOpensItsAgreementAndOnlyClosesWhenPaid() throws Exception {
        makeBills();
        // BillDetails is built from the backend's own JSON for term 102.
        Activity one = open(ShouldPayMoneyctivity.class, new Intent().putExtra("data", new BillDetails(BillsArea.json(term(102)))));
        assertEquals("立即还款", text(one.getWindow().getDecorView(), R.id.bt_now));
        one.findViewById(R.id.bt_now).performClick();
        assertEquals("102", pay(started(one, NowRefundNewActivity.class)).getOrderIdStr());
        one.findViewById(R.id.rl_coperation).performClick();
        String url = started(one, RecommendedActivity.class).getStringExtra("loadurl");
        // The agreement preview URL carries the session cookie and ends with the order's type and
        // id.
        assertTrue(url, url.contains("bestSignAgreementPreviewFTL?cookie=") && url.endsWith("&orderType=1&orderId=1"));

        Activity paid = open(ShouldPayMoneyctivity.class, new Intent().putExtra("data", new BillDetails(BillsArea.json(term(101)))));
        // For a paid term the button changes its text and only closes the screen.
        assertEquals("知道了", text(paid.getWindow().getDecorView(), R.id.bt_now));
        paid.findViewById(R.id.bt_now).performClick();
        assertTrue(paid.isFinishing());
        assertNull(shadowOf(paid).getNextStartedActivity());
    }
}
