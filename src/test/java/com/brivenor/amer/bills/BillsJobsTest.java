package com.brivenor.amer.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.BillsArea;
import com.brivenor.amer.backend.PurseArea;
import com.brivenor.amer.backend.ShellArea;
import com.brivenor.amer.common.entity.BillDetails;
import com.brivenor.amer.common.entity.RepaymentPay;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** F1–F8: the bill and repayment screens, old and new family, against BillsArea's seeded orders. */
@RunWith(RobolectricTestRunner.class)
public class BillsJobsTest {
    private static final String PHONE = "13800000000";
    private BackendStandIn backend;
    private BillsArea bills;
    private ShellArea.Profile profile;
    private PurseArea.Credit credit;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        AppDriver.logIn(backend);
        for (BackendStandIn.Area area : backend.areas) {
            if (area instanceof BillsArea) bills = (BillsArea) area;
            if (area instanceof ShellArea) profile = ((ShellArea) area).profile(PHONE);
            if (area instanceof PurseArea) credit = ((PurseArea) area).credit(PHONE);
        }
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
        Activity activity = AppDriver.start(extras.setClass(RuntimeEnvironment.getApplication(), screen));
        AppDriver.settle();
        return activity;
    }

    /** Lays the list out and gives the row at an adapter position. */
    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(ms);
    }

    private BillsArea.Order order(int index) {
        return bills.orders.get(PHONE).get(index);
    }

    /** The mall order's overdue term 2 costs its money plus the late fee of its days overdue. */
    private String overdueDue() {
        return String.format("%.2f", order(0).terms.get(1).due());
    }

    private static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static RepaymentPay pay(Intent intent) {
        return (RepaymentPay) intent.getSerializableExtra("data");
    }

    private static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void allBillsListUnpaidMonthsAndOnlyTheFirstOpens() throws Exception {
        // Old family, from the user tab: the unpaid due dates, from last month's overdue term to the mall order's last.
        profile.isPayForHy = 0;
        Activity all = tap(tab(R.id.tab_user), R.id.user_mybill);
        assertTrue(all instanceof AllBillActivity);
        assertEquals(5, ((RecyclerView) all.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("¥" + overdueDue(), text(row(all, 0), R.id.tv_money));
        assertEquals("¥425.00", text(row(all, 1), R.id.tv_money));
        row(all, 1).performClick();
        assertEquals("您的第一笔账单未还清", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(all).getNextStartedActivity());
        row(all, 0).performClick();
        Intent next = started(all, SingleOrderShouldPayActivity.class);
        assertEquals(day(BillsArea.due(-1)), next.getStringExtra("date"));
        assertEquals(1, next.getIntExtra("isYuqi", 0));

        // New family: the first row opens the amount due on that date.
        profile.isPayForHy = 1;
        Activity allNew = tap(tab(R.id.tab_user), R.id.user_mybill);
        assertTrue(allNew instanceof AllBillNewActivity);
        row(allNew, 0).performClick();
        next = started(allNew, NextBillNewActivity.class);
        assertTrue(next.getBooleanExtra("isAll", false));
        assertEquals(day(BillsArea.due(-1)), next.getStringExtra("date"));
    }

    @Test
    public void allBillsWithoutOrdersSaysNoneYet() throws Exception {
        bills.orders.clear();
        Activity all = open(AllBillActivity.class, new Intent());
        assertEquals("暂未生成账单", text(row(all, 0), R.id.tv_hint));
    }

    @Test
    public void currentBillOldPaysThisMonthsTermsAndPointsToOverdue() throws Exception {
        profile.isPayForHy = 0;
        Activity now = tap(tab(R.id.tab_user), R.id.ll_now_month_pay);
        assertTrue(now instanceof NowMonthPayActivity);
        View header = row(now, 0);
        assertEquals("还款日：每月10日", text(header, R.id.tv_pay_day));
        assertEquals("本期账单共2笔,共425.00元", text(header, R.id.tv_bill_msg));
        assertEquals("425.00", text(header, R.id.tv_current_debt));
        assertEquals("白条订单", text(row(now, 2), R.id.tv_order_type));
        // An overdue term exists: the prompt leads to the overdue bills with the pay day.
        clickDialogButton(R.id.tv_confirm);
        assertEquals(10, started(now, OverTimeBillActivity.class).getIntExtra("payDay", 0));
        now.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(now, NowRefundActivity.class));
        assertEquals("1013,1021", rp.getOrderIdStr());
        assertEquals(2, rp.getPayTerm());
        assertEquals(425, rp.getPayMoney(), 0.001);
        // The next bill exists, so the header's next-bill entry opens it.
        header.findViewById(R.id.ll_next_bill).performClick();
        started(now, NextBillActivity.class);
    }

    @Test
    public void currentBillOldWithoutNextBillSaysSo() throws Exception {
        for (BillsArea.Order o : bills.orders.get(PHONE)) {
            for (BillsArea.Term t : o.terms) {
                if (t.latestPaymentDate == BillsArea.due(1)) t.state = 3;
            }
        }
        Activity now = open(NowMonthPayActivity.class, new Intent().putExtra("pamentDay", 10).putExtra("billDay", 1));
        row(now, 0).findViewById(R.id.ll_next_bill).performClick();
        assertEquals("暂无下期账单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(now).getNextStartedActivity());
    }

    @Test
    public void currentBillNewPaysOneChannelAndPointsToOverdue() throws Exception {
        Activity now = tap(tab(R.id.tab_user), R.id.ll_now_month_pay);
        assertTrue(now instanceof ThisTermShouldPayActivity);
        assertEquals("425.00", text(row(now, 0), R.id.tv_money));
        assertEquals(day(BillsArea.due(0)), text(row(now, 0), R.id.tv_pay_day));
        // Both channels have bills: no common pay bar, each channel's title pays its own.
        assertEquals(View.GONE, now.findViewById(R.id.rl_bottom).getVisibility());
        clickDialogButton(R.id.tv_confirm);
        started(now, OverTimeBillNewActivity.class);
        row(now, 1).findViewById(R.id.iv_bt).performClick();
        RepaymentPay rp = pay(started(now, NowRefundNewActivity.class));
        assertEquals("1021", rp.getOrderIdStr());
        assertEquals(1, rp.getChannel());
        assertEquals(315, rp.getPayMoney(), 0.001);
    }

    @Test
    public void currentBillNewWithoutOrdersSaysNoBill() throws Exception {
        bills.orders.clear();
        Activity now = open(ThisTermShouldPayActivity.class, new Intent());
        assertEquals(View.VISIBLE, now.findViewById(R.id.tv_is_has_bill).getVisibility());
        assertEquals(View.GONE, now.findViewById(R.id.iv_all_bill).getVisibility());
    }

    @Test
    public void nextBillOldPaysNextMonthsTermsAndNothingWhenAllPaid() throws Exception {
        Activity next = open(NextBillActivity.class, new Intent());
        assertEquals("下期账单共2笔，共425.00元", text(next.getWindow().getDecorView(), R.id.tv_bill_msg));
        next.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(next, NowRefundActivity.class));
        assertEquals("1014,1022", rp.getOrderIdStr());
        assertEquals(425, rp.getPayMoney(), 0.001);

        // Both next terms paid ahead: the list still shows them, and paying offers nothing.
        order(0).terms.get(3).state = 3;
        order(1).terms.get(1).state = 3;
        Activity paid = open(NextBillActivity.class, new Intent());
        paid.findViewById(R.id.bt_now).performClick();
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void nextBillNewPaysTheOneChannelLeft() throws Exception {
        order(1).terms.get(1).state = 3;
        Activity next = open(NextBillNewActivity.class, new Intent());
        assertEquals("下期账单", text(next.getWindow().getDecorView(), R.id.topbar_name));
        assertEquals(View.VISIBLE, next.findViewById(R.id.rl_bottom).getVisibility());
        next.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(next, NowRefundNewActivity.class));
        assertEquals("1014", rp.getOrderIdStr());
        assertEquals(0, rp.getChannel());
        assertEquals(110, rp.getPayMoney(), 0.001);
    }

    @Test
    public void dueOnOneDateOldPaysWithLateFeeAndNothingForAPaidDate() throws Exception {
        Activity single = open(SingleOrderShouldPayActivity.class, new Intent().putExtra("date", day(BillsArea.due(-1)))
                .putExtra("isCurrentMonth", 0).putExtra("isYuqi", 1));
        assertEquals(overdueDue(), text(row(single, 0), R.id.tv_all_money));
        single.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(single, NowRefundActivity.class));
        assertEquals("1012", rp.getOrderIdStr());
        assertEquals(order(0).terms.get(1).due(), rp.getPayMoney(), 0.001);

        Activity paid = open(SingleOrderShouldPayActivity.class, new Intent().putExtra("date", day(BillsArea.due(-2))));
        paid.findViewById(R.id.bt_now).performClick();
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void dueOnOneDateNewPaysOverdueWithRedButton() throws Exception {
        Activity due = open(NextBillNewActivity.class, new Intent().putExtra("date", day(BillsArea.due(-1))).putExtra("isAll", true));
        assertEquals("应还金额", text(due.getWindow().getDecorView(), R.id.topbar_name));
        assertEquals(R.drawable.bg_buy_red10, shadowOf(due.findViewById(R.id.bt_now).getBackground()).getCreatedFromResId());
        due.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(due, NowRefundNewActivity.class));
        assertEquals("1012", rp.getOrderIdStr());
        assertEquals(order(0).terms.get(1).due(), rp.getPayMoney(), 0.001);
    }

    @Test
    public void overdueOldGroupsByDateAndPaysAll() throws Exception {
        // The purse tab shows overdue debt and opens the overdue bills with the pay day.
        credit.overdueMoney = 110;
        credit.isPayForHy = 0;
        Activity over = tap(tab(R.id.tab_purse), R.id.iv_user_status);
        assertTrue(over instanceof OverTimeBillActivity);
        assertEquals(overdueDue(), text(row(over, 0), R.id.tv_current_debt));
        over.findViewById(R.id.tv_now_pay).performClick();
        RepaymentPay rp = pay(started(over, NowRefundActivity.class));
        assertEquals("1012", rp.getOrderIdStr());
        assertEquals(1, rp.getPayTerm());
    }

    @Test
    public void overdueNewPaysAndShowsHintWhenNone() throws Exception {
        credit.overdueMoney = 110;
        Activity over = tap(tab(R.id.tab_purse), R.id.iv_user_status);
        assertTrue(over instanceof OverTimeBillNewActivity);
        assertEquals(View.VISIBLE, over.findViewById(R.id.rl_bottom).getVisibility());
        over.findViewById(R.id.bt_now).performClick();
        RepaymentPay rp = pay(started(over, NowRefundNewActivity.class));
        assertEquals("1012", rp.getOrderIdStr());
        assertEquals(0, rp.getChannel());

        order(0).terms.get(1).state = 3;
        Activity none = open(OverTimeBillNewActivity.class, new Intent());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_hint).getVisibility());
    }

    @Test
    public void orderTermsOldSelectsUpToTermKeepsHeaderAndWaivesFeeWhenAllChosen() throws Exception {
        Activity terms = open(PayOtherOrderActivity.class, new Intent().putExtra("orderId", 102).putExtra("orderType", 1).putExtra("curTerm", 1));
        View header = row(terms, 0);
        // The order summary keeps its own height once the terms are listed.
        assertTrue(header.getLayoutParams().height < 0);
        assertEquals("¥315.00", text(terms.getWindow().getDecorView(), R.id.tv_all_money));
        terms.findViewById(R.id.ll_check_all).performClick();
        assertEquals("¥900.00", text(terms.getWindow().getDecorView(), R.id.tv_all_money));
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
        assertEquals("1023", pay(next).getOrderIdStr());
        assertEquals(900, pay(next).getPayMoney(), 0.001);
    }

    @Test
    public void orderTermsNewSendsToOverdueFirstThenPaysOnceItIsPaid() throws Exception {
        ActivityController<PayOtherOrderNewActivity> controller = Robolectric.buildActivity(PayOtherOrderNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayOtherOrderNewActivity.class)
                        .putExtra("orderId", 101).putExtra("orderType", 0).putExtra("curTerm", 3)).setup();
        AppDriver.settle();
        Activity terms = controller.get();
        assertEquals("¥" + String.format("%.2f", 110 + order(0).terms.get(1).due()), text(terms.getWindow().getDecorView(), R.id.tv_all_money));
        terms.findViewById(R.id.tv_refound).performClick();
        assertEquals("您当前有逾期账单，请及时还款", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertNull(shadowOf(terms).getNextStartedActivity());

        // The overdue term is paid elsewhere; back on this screen the order pays normally.
        order(0).terms.get(1).state = 3;
        controller.pause().resume();
        AppDriver.settle();
        terms.findViewById(R.id.tv_refound).performClick();
        RepaymentPay rp = pay(started(terms, NowRefundNewActivity.class));
        assertEquals("1013", rp.getOrderIdStr());
        assertEquals(0, rp.getChannel());
    }

    @Test
    public void payOldOpensAlipayCashierAndRefusesAPaidBill() throws Exception {
        RepaymentPay rp = new RepaymentPay();
        rp.setOrderIdStr("1013,1021");
        rp.setPayTerm(2);
        rp.setPayMoney(425);
        Activity refund = open(NowRefundActivity.class, new Intent().putExtra("data", rp));
        assertEquals("共2笔账单，共425.00元", text(refund.getWindow().getDecorView(), R.id.tv_money));
        refund.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        assertTrue(started(refund, RecommendedActivity.class).getStringExtra("loadurl").endsWith("alipayCashierFTL?billIds=1013,1021"));

        rp.setOrderIdStr("1011");
        Activity paid = open(NowRefundActivity.class, new Intent().putExtra("data", rp));
        paid.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        assertEquals("该账单已还清", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void payNewByAlipayOpensCashierAndByCardPaysOrAsksForACard() throws Exception {
        RepaymentPay rp = new RepaymentPay();
        rp.setOrderIdStr("1013");
        rp.setPayTerm(1);
        rp.setPayMoney(110);
        rp.setChannel(0);
        Activity alipay = open(NowRefundNewActivity.class, new Intent().putExtra("data", rp));
        assertEquals("支付宝", text(alipay.getWindow().getDecorView(), R.id.tv_channel));
        alipay.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        assertTrue(started(alipay, RecommendedActivity.class).getStringExtra("loadurl").endsWith("alipayCashierFTL?billIds=1013"));
        assertTrue(alipay.isFinishing());

        // By bank card: the card on file pays at once, the result screen follows and the term is paid.
        rp.setOrderIdStr("1021");
        rp.setChannel(1);
        Activity card = open(NowRefundNewActivity.class, new Intent().putExtra("data", rp));
        assertEquals("工商银行", text(card.getWindow().getDecorView(), R.id.tv_channel));
        assertEquals("尾号2233>", text(card.getWindow().getDecorView(), R.id.tv_choice_bank));
        card.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        assertEquals(1, started(card, PaymentResultActivity.class).getIntExtra("state", 0));
        assertEquals(3, order(1).terms.get(0).state);

        // No card on file: the payment asks for one and sends nothing.
        credit.bankCardID = "";
        rp.setOrderIdStr("1022");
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
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertTrue(result.isFinishing());
        Activity failed = open(PaymentResultActivity.class, new Intent().putExtra("state", 2));
        assertEquals("原因：网络异常，请稍后再试", text(failed.getWindow().getDecorView(), R.id.tv_reason));
    }

    @Test
    public void oneTermPaysItselfOpensItsAgreementAndOnlyClosesWhenPaid() throws Exception {
        BillDetails term = new BillDetails(BillsArea.json(order(0).terms.get(1)));
        Activity one = open(ShouldPayMoneyctivity.class, new Intent().putExtra("data", term));
        assertEquals("立即还款", text(one.getWindow().getDecorView(), R.id.bt_now));
        one.findViewById(R.id.bt_now).performClick();
        assertEquals("1012", pay(started(one, NowRefundNewActivity.class)).getOrderIdStr());
        one.findViewById(R.id.rl_coperation).performClick();
        String url = started(one, RecommendedActivity.class).getStringExtra("loadurl");
        assertTrue(url, url.contains("bestSignAgreementPreviewFTL?cookie=") && url.endsWith("&orderType=1&orderId=101"));

        Activity paid = open(ShouldPayMoneyctivity.class, new Intent().putExtra("data", new BillDetails(BillsArea.json(order(0).terms.get(0)))));
        assertEquals("知道了", text(paid.getWindow().getDecorView(), R.id.bt_now));
        paid.findViewById(R.id.bt_now).performClick();
        assertTrue(paid.isFinishing());
        assertNull(shadowOf(paid).getNextStartedActivity());
    }
}
