/*
 * Drives the recharge screens through Robolectric against a running BackendStandIn with one
 * logged-in user, and checks views, toasts, dialogs, started intents and the orders the backend
 * records. Before each test, setUp starts the backend, approves and logs in a fixed phone number,
 * and keeps the OrdersArea found among backend.areas; tearDown stops the backend. The tests reach
 * the recharge centre through rechargeCenter, which launches the app, lets the splash pass and
 * taps the home entry. Each tap goes through tapCell or follow, which settle the looper so
 * requests and activity starts finish before the assertions. The Contacts provider supplies a
 * fixed address book, used only by the contact-picking test.
 */
package com.brivenor.amer.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.IdentityArea;
import com.brivenor.amer.backend.OrdersArea;
import com.brivenor.amer.backend.RechargeArea;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.AppConfig;
import com.brivenor.amer.ui.activity.ContactActivity;
import com.brivenor.amer.ui.activity.FenQiDetailsActivity;
import com.brivenor.amer.ui.activity.OilCenterActivity;
import com.brivenor.amer.ui.activity.RechargeCenterActivity;
import com.brivenor.amer.ui.activity.RechargeOrderConfirmActivity;
import com.brivenor.amer.ui.activity.RechargeOrderDetailsActivity;
import com.brivenor.amer.ui.activity.VipReChargeCenterActivity;
import com.brivenor.amer.ui.activity.VipRechargeChoiceTypeActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Phone credit and data, oil cards, membership cards, recharge order confirm and details. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    /**
     * Created again for each test in setUp and stopped in tearDown, so no backend state carries
     * from one test to the next.
     */
    private BackendStandIn backend;
    /**
     * Tests read smsCodes and orders from it and set creditLimit on it; it stays null if no area
     * in backend.areas is an OrdersArea.
     */
    private OrdersArea orders;

    /** The phone's address book: two contacts, one with a mobile number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort order and returns the same two rows on
         * every call, so the picker always lists exactly two entries.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Each row below gives its values in this column order: number first, display name
            // second.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // The spaces are part of the stored number; once picked, the number reappears in the
            // history as the 11-digit run 13912345678, so the picker or the centre strips them.
            cursor.addRow(new Object[]{"139 1234 5678", "Zhang San"});
            cursor.addRow(new Object[]{"010-8888", "Li Si"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The number approved here is the one the recharge centre later prefills and the key under
     * which OrdersArea keeps SMS codes.
     */
    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        backend.area(IdentityArea.class).approve("13800000000");
        AppDriver.logIn(backend);
        // If several areas were OrdersArea instances, the last one in iteration order would be
        // kept.
        for (BackendStandIn.Area area : backend.areas) {
            if (area instanceof OrdersArea) orders = (OrdersArea) area;
        }
    }

    @After
    public void tearDown() {
        // Stops the backend started in setUp.
        backend.stop();
    }

    /**
     * Reads a view's text as a String; the view under the id must be a TextView, or the cast
     * fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the cell's view from the adapter with no recycled view and passes the position as
     * both position and row id, as a real tap on the grid would.
     */
    private static void tapCell(Activity activity, int gridId, int position) throws Exception {
        GridView grid = (GridView) activity.findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Settles afterwards so any request, toast or activity start the tap triggers is finished
        // before the caller asserts.
        AppDriver.settle();
    }

    /** The recharge centre from the home tab's quick entry. */
    private Activity rechargeCenter() throws Exception {
        // Each call launches a fresh app instance, so a second call in one test reaches a new
        // centre that still sees the preferences saved by the first.
        Activity boot = AppDriver.launch();
        // Moves the main looper three seconds ahead so anything the launch screen has delayed has
        // run before its next activity is followed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        AppDriver.settle();
        // The recharge entry is on the tab MainActivity shows first, so no tab is clicked before
        // it.
        main.findViewById(R.id.tv_recharge).performClick();
        Activity center = AppDriver.follow(main);
        AppDriver.settle();
        return center;
    }

    /**
     * Unlike AppDriver.follow on its own, this also settles the new activity's start-up requests
     * before returning it.
     */
    private static Activity follow(Activity from) throws Exception {
        Activity next = AppDriver.follow(from);
        AppDriver.settle();
        return next;
    }

    /**
     * Covers the prefilled number, number checking, saving of the number history, switching the
     * offer type and the confirm screen's fields.
     */
    @Test
    public void phoneCreditAndDataForATypedNumberOpenTheOrderConfirm() throws Exception {
        Activity center = rechargeCenter();
        assertTrue(center instanceof RechargeCenterActivity);
        assertEquals("13800000000", text(center, R.id.et_phone));
        assertEquals("预置号码(北京中国移动)", text(center, R.id.tv_phone_channel));
        // Four cells show before any radio button is touched.
        assertEquals(4, ((GridView) center.findViewById(R.id.mygridview)).getAdapter().getCount());

        EditText phone = (EditText) center.findViewById(R.id.et_phone);
        // Seven digits are too few, and the label changes without a settle, so the check runs
        // synchronously as the text changes.
        phone.setText("1391234");
        assertEquals("请输入正确的手机号", text(center, R.id.tv_phone_channel));
        center.findViewById(R.id.radio2).performClick();
        // With the number still invalid, switching the offer type is refused with a toast.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The spaces are dropped: "186 1234 5678" becomes 18612345678, and that form is both
        // looked up for the channel label and saved under historyPhone.
        phone.setText("186 1234 5678");
        AppDriver.settle();
        assertEquals("预置号码(上海中国联通)", text(center, R.id.tv_phone_channel));
        assertEquals("18612345678", AppConfig.getInstance(center).getPreferences().getString("historyPhone", ""));

        // Switching to radio1 and back to radio2, with a settle after each, ends on the three-cell
        // grid asserted below.
        center.findViewById(R.id.radio1).performClick();
        AppDriver.settle();
        center.findViewById(R.id.radio2).performClick();
        AppDriver.settle();
        GridView grid = (GridView) center.findViewById(R.id.mygridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Cell 1 of the three is the 1G data offer priced at 48.00.
        tapCell(center, R.id.mygridview, 1);
        Activity confirm = follow(center);
        assertTrue(confirm instanceof RechargeOrderConfirmActivity);
        assertEquals("上海 中国联通 流量充值 1G", text(confirm, R.id.tv_title));
        assertEquals("18612345678", text(confirm, R.id.tv_number));
        assertEquals("¥：48.00", text(confirm, R.id.tv_price));
    }

    @Test
    public void numbersComeFromTheContactsAndTheHistory() throws Exception {
        // Registered before the centre starts, so the picker's query of the contacts authority
        // reaches this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity center = rechargeCenter();
        center.findViewById(R.id.iv_get_contact).performClick();
        // Peeks rather than takes, so the request intent is kept for receiveResult while
        // AppDriver.follow still gets the pending start.
        Intent asked = shadowOf(center).peekNextStartedActivityForResult().intent;
        Activity picker = AppDriver.follow(center);
        assertTrue(picker instanceof ContactActivity);
        ListView list = (ListView) picker.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Sorted by pinyin: Li Si (no mobile number) first, then Zhang San.
        list.performItemClick(null, 0, 0);
        // The picker's result is handed back to the centre by hand and matched to the intent it
        // asked with; nothing delivers it on its own.
        shadowOf(center).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("该号码有误", ShadowToast.getTextOfLatestToast());
        // The rejected pick leaves the prefilled number as it was.
        assertEquals("13800000000", text(center, R.id.et_phone));

        center.findViewById(R.id.iv_get_contact).performClick();
        asked = shadowOf(center).peekNextStartedActivityForResult().intent;
        Activity picker2 = AppDriver.follow(center);
        ((ListView) picker2.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        shadowOf(center).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker2).getResultIntent());
        // The accepted pick triggers a channel lookup, so the label is checked only after a
        // settle.
        AppDriver.settle();
        assertEquals("预置号码(广东中国移动)", text(center, R.id.tv_phone_channel));

        // The next visit offers the number from the history while a number is typed.
        Activity again = rechargeCenter();
        ((EditText) again.findViewById(R.id.et_phone)).setText("1");
        // The history popup shows after a short delay once a character is typed, so the looper is
        // moved 100 ms ahead before the popup is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView history = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_history);
        // The number saved by the contact pick in the earlier visit is the first history entry,
        // stored without its spaces.
        assertEquals("13912345678", history.getAdapter().getItem(0));
        history.performItemClick(null, 0, 0);
        // Choosing the entry fills the field and runs the same channel lookup as typing the number
        // would.
        AppDriver.settle();
        assertEquals("13912345678", text(again, R.id.et_phone));
        assertEquals("预置号码(广东中国移动)", text(again, R.id.tv_phone_channel));
    }

    @Test
    public void oilCardNumberRulesThenTheOrderConfirm() throws Exception {
        // clickThrough returns the same activity after the click, so follow can take the activity
        // that click started.
        Activity oil = follow(clickThrough(rechargeCenter(), R.id.tv_oil_center));
        assertTrue(oil instanceof OilCenterActivity);
        assertEquals(3, ((GridView) oil.findViewById(R.id.mygridview)).getAdapter().getCount());
        tapCell(oil, R.id.mygridview, 0);
        // Tapping an amount with the card field empty is refused with a toast.
        assertEquals("请输入您的加油卡号", ShadowToast.getTextOfLatestToast());
        EditText card = (EditText) oil.findViewById(R.id.et_oil_card);
        // The card type label follows the number's leading digit: this number gets one label but
        // is refused when an amount is tapped, while the number starting with 1 below is accepted
        // and also shows the logo.
        card.setText("9000111122223333444");
        assertEquals("中国石油", text(oil, R.id.tv_oil_type));
        tapCell(oil, R.id.mygridview, 0);
        assertEquals("输入的油卡有误", ShadowToast.getTextOfLatestToast());
        card.setText("1000111122223333444");
        assertEquals("中国石化", text(oil, R.id.tv_oil_type));
        assertEquals(View.VISIBLE, oil.findViewById(R.id.iv_logo).getVisibility());
        // Cell 2 opens a dialog instead of an activity, which is why no start is pending
        // afterwards.
        tapCell(oil, R.id.mygridview, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(oil).peekNextStartedActivity());
        // Cell 1 is the 500 amount, which the confirm screen shows as its spec.
        tapCell(oil, R.id.mygridview, 1);
        Activity confirm = follow(oil);
        assertTrue(confirm instanceof RechargeOrderConfirmActivity);
        assertEquals("1000111122223333444", text(confirm, R.id.tv_number));
        assertEquals("规格：500元", text(confirm, R.id.tv_type));
    }

    /**
     * Clicks and returns the same activity so the call can be nested inside follow.
     */
    private static Activity clickThrough(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /**
     * Walks the membership flow: the card list, then the choice screen's two grids (card type,
     * then term), an account check and the confirm screen.
     */
    @Test
    public void membershipCardTypeAndTermOpenTheOrderConfirm() throws Exception {
        Activity cards = follow(clickThrough(rechargeCenter(), R.id.tv_vip_recharge));
        assertTrue(cards instanceof VipReChargeCenterActivity);
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // The RecyclerView is measured and laid out by hand at 1080 by 4000 so that rows are
        // bound; without layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity choice = follow(cards);
        assertTrue(choice instanceof VipRechargeChoiceTypeActivity);
        assertEquals(2, ((GridView) choice.findViewById(R.id.mygridview)).getAdapter().getCount());
        assertEquals(2, ((GridView) choice.findViewById(R.id.mygridview2)).getAdapter().getCount());
        // Picking type 1 cuts the term grid to one cell; picking type 0 again restores it before a
        // term is tapped.
        tapCell(choice, R.id.mygridview, 1);
        assertEquals(1, ((GridView) choice.findViewById(R.id.mygridview2)).getAdapter().getCount());
        tapCell(choice, R.id.mygridview, 0);
        tapCell(choice, R.id.mygridview2, 0);
        // A term tap with an empty account is refused with a toast; the same tap after the account
        // is typed opens the confirm screen.
        assertEquals("请输入您的会员账号", ShadowToast.getTextOfLatestToast());
        ((EditText) choice.findViewById(R.id.et_number)).setText("youku_fan");
        tapCell(choice, R.id.mygridview2, 0);
        Activity confirm = follow(choice);
        assertTrue(confirm instanceof RechargeOrderConfirmActivity);
        assertEquals("优酷 VIP会员 会员卡充值 1个月", text(confirm, R.id.tv_title));
        assertEquals("youku_fan", text(confirm, R.id.tv_number));
    }

    /** The confirm screen for 100 元 of phone credit for the session's number. */
    private Activity phoneConfirm() throws Exception {
        // Uses the number prefilled from the session and cell 1 of the default grid, which the
        // instalment test shows to be the 100 credit offer.
        Activity center = rechargeCenter();
        tapCell(center, R.id.mygridview, 1);
        return follow(center);
    }

    /**
     * Takes the instalment path: the first-payment field, the SMS code dialog with its length and
     * value checks, the result page and the stored order.
     */
    @Test
    public void instalmentRechargeIsConfirmedWithTheSmsCode() throws Exception {
        Activity confirm = phoneConfirm();
        assertEquals("北京 中国移动 话费充值 100元", text(confirm, R.id.tv_title));
        // A lone decimal point as the first payment counts as none, not a crash.
        ((EditText) confirm.findViewById(R.id.et_input_money)).setText(".");
        // Moves the looper one second ahead so any delayed handling of the edited amount has run
        // before the confirm tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        Dialog sms = ShadowDialog.getLatestDialog();
        assertTrue(sms.isShowing());
        // The code comes from the backend's record for the session number rather than from an SMS.
        String code = orders.smsCodes.get("13800000000");
        EditText input = (EditText) sms.findViewById(R.id.et_code);
        // Five digits fail the length check, and the toast shows without a settle, so no request
        // is sent for it.
        input.setText("12345");
        sms.findViewById(R.id.bt_right).performClick();
        assertEquals("验证码位数有误", ShadowToast.getTextOfLatestToast());
        // Changes only the first character, giving a code of the right length that differs from
        // the real one: a code starting with 4 gets a 9 there, and one starting with 9 gets a 0.
        input.setText((code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        sms.findViewById(R.id.bt_right).performClick();
        AppDriver.settle();
        assertTrue(((TextView) sms.findViewById(R.id.tv_content)).getText().toString().contains("验证码错误"));
        // A wrong code shows its error inside the dialog and leaves the confirm screen open for
        // another try.
        assertFalse(confirm.isFinishing());
        input.setText(code);
        sms.findViewById(R.id.bt_right).performClick();
        AppDriver.settle();
        assertTrue(confirm.isFinishing());
        Intent page = shadowOf(confirm).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("loadurl").contains("resultTipsFTL"));
        // Reads the last element, so it relies on a new order being added at the end of
        // orders.orders.
        JSONObject order = orders.orders.get(orders.orders.size() - 1);
        // These are the values the backend stored for the 100 credit order paid in instalments
        // with the chosen code.
        assertEquals(2, order.getInt("orderType"));
        assertEquals(1, order.getInt("term"));
        assertEquals(99.5, order.getDouble("itemPrice"), 0.001);
        assertEquals(1, order.getInt("state"));
    }

    /**
     * Covers one-time payment from the confirm screen, then the notice shown when no credit is
     * left and the one-time-only confirm screen it leads to.
     */
    @Test
    public void oneTimeRechargeOpensTheAlipayPageAndShortCreditSwitchesToIt() throws Exception {
        Activity confirm = phoneConfirm();
        GridView terms = (GridView) confirm.findViewById(R.id.mygridview);
        // The last term cell is the one-time option, whatever the grid's count is; choosing it
        // hides the first-payment row.
        tapCell(confirm, R.id.mygridview, terms.getAdapter().getCount() - 1);
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_first_money).getVisibility());
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        Intent page = shadowOf(confirm).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("loadurl").contains("total_fee=99.50"));
        assertEquals("支付宝支付", page.getStringExtra("title"));
        // The order is stored with state 0 when it is sent to the payment page, unlike the state 1
        // stored after the SMS confirmation.
        assertEquals(0, orders.orders.get(orders.orders.size() - 1).getInt("state"));

        // With no credit left the buy check says so and the confirm screen takes the whole price at once.
        orders.creditLimit = 0;
        Activity center = rechargeCenter();
        // Cell 0 is the offer whose full price, 29.90, is later passed to the payment page.
        tapCell(center, R.id.mygridview, 0);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(center).peekNextStartedActivity());
        // Only the notice's confirm button moves on to the confirm screen; until then nothing has
        // been started.
        notice.findViewById(R.id.bt_right).performClick();
        Activity once = follow(center);
        assertEquals(View.GONE, once.findViewById(R.id.ll_one_times_buy).getVisibility());
        once.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        assertTrue(shadowOf(once).getNextStartedActivity().getStringExtra("loadurl").contains("total_fee=29.90"));
    }

    /**
     * Submits two orders straight to the backend, then opens the order list and checks the details
     * screen for each.
     */
    @Test
    public void rechargeOrderDetailsPayTheOrderOrShowItsPlan() throws Exception {
        BackendStandIn.User user = backend.users.get("13800000000");
        // The same map serves both orders, so keys the second order does not set again, such as
        // itemPrice and itemCount, keep the first order's values.
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("cardId", "41"); p.put("rechargeType", "4"); p.put("rechargeNumber", "9130001122334455");
        p.put("itemPrice", "99.0"); p.put("firstPay", "99.0"); p.put("itemCount", "1"); p.put("title", "中国石油 油卡充值 100元");
        for (BackendStandIn.Area area : backend.areas) {
            // The submit is answered by each RechargeArea in backend.areas, as though the app had
            // sent it.
            if (area instanceof RechargeArea) area.answer(ApiAction.XNYW_SUBMIT_RECHARGE_ORDER, p, user);
        }
        p.put("cardId", "12"); p.put("rechargeType", "1"); p.put("rechargeNumber", "13800000000"); p.put("money", "99.5");
        p.put("firstPay", "0"); p.put("term", "3"); p.put("bankCard_id", "0"); p.put("title", "北京 中国移动 话费充值 100元");
        // A phone credit order for 99.5 over 3 terms with nothing paid up front, sent through the
        // OrdersArea.
        orders.submit(user, "recharge", p);

        // The app is launched only after both orders exist, so the list loads them on its first
        // request.
        Activity boot = AppDriver.launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        main.findViewById(R.id.tab_user).performClick();
        AppDriver.settle();
        main.findViewById(R.id.rl_all_orders).performClick();
        Activity list = follow(main);
        RecyclerView all = null;
        for (android.support.v4.app.Fragment page : ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            // Takes the fragment whose type argument is 0, the one listing every order; all stays
            // null if no fragment has it.
            if (page.getArguments().getInt("type") == 0) all = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        }
        all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        all.layout(0, 0, 1080, 8000);
        // Position 1 holds the oil order submitted first and position 0 the phone order submitted
        // second.
        assertEquals(2, all.getAdapter().getItemCount());
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity oneTime = follow(list);
        assertTrue(oneTime instanceof RechargeOrderDetailsActivity);
        assertEquals("待付款", text(oneTime, R.id.tv_order_type));
        assertEquals("规格:100元", text(oneTime, R.id.tv_type));
        // A PetroChina card's order keeps its operator: the PetroChina icon in the list and the details.
        ImageView row = (ImageView) all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo);
        // getCreatedFromResId shows which drawable resource the image was made from.
        assertEquals(R.mipmap.ic_zsy, shadowOf(row.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_zsy, shadowOf(((ImageView) oneTime.findViewById(R.id.iv_img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, oneTime.findViewById(R.id.ll_fenqi_details).getVisibility());
        // A one-time order has no plan, so tapping the monthly amount starts nothing.
        oneTime.findViewById(R.id.tv_month_money).performClick();
        AppDriver.settle();
        assertNull(shadowOf(oneTime).peekNextStartedActivity());
        oneTime.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        Intent pay = shadowOf(oneTime).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), pay.getComponent().getClassName());
        // The payment page is asked for 99.00, the full price given as the oil order's first
        // payment.
        assertTrue(pay.getStringExtra("loadurl").contains("total_fee=99.00"));

        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity instalments = follow(list);
        assertEquals("审核中", text(instalments, R.id.tv_order_type));
        // The instalment order shows no pay button.
        assertEquals(View.GONE, instalments.findViewById(R.id.bt_sure).getVisibility());
        instalments.findViewById(R.id.tv_month_money).performClick();
        AppDriver.settle();
        Intent plan = shadowOf(instalments).getNextStartedActivity();
        assertEquals(FenQiDetailsActivity.class.getName(), plan.getComponent().getClassName());
        // The plan list has one entry for each of the 3 terms submitted.
        assertEquals(3, ((java.util.List<?>) plan.getSerializableExtra("data")).size());
    }
}
