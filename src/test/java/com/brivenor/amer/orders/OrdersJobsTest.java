/*
 * Robolectric tests of the order flows: confirming mall, one-time and merchant orders with SMS
 * codes, binding a card, saving a delivery address, the my-orders tabs and detail screens,
 * logistics, after-sale photo uploads and the pay result screens. setUp starts a fresh backend,
 * approves the identity of user 13800000000, picks out its OrdersArea and logs that user in, so
 * each test starts from an identified, logged-in user with no orders. Tests drive the screens and
 * then check both the views and the backend's records: orders, available credit, bills and
 * uploads. mallIntent builds the confirm screen's Intent from the catalogue's first item and its
 * first price. makeOrders seeds four orders, myOrders launches the app through the user tab to the
 * list of all orders, and details opens one of that list's rows.
 */
package com.brivenor.amer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.BillsArea;
import com.brivenor.amer.backend.IdentityArea;
import com.brivenor.amer.backend.OrdersArea;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.entity.BuyUserInfo;
import com.brivenor.amer.common.entity.GoodDetails;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.ui.activity.AddBankCardActivity;
import com.brivenor.amer.ui.activity.BaiTiaoOrderDetailsActivity;
import com.brivenor.amer.ui.activity.FenQiDetailsActivity;
import com.brivenor.amer.ui.activity.FlagShipStoreConfirmActivity;
import com.brivenor.amer.ui.activity.FlagShipStoreDetailsActivity;
import com.brivenor.amer.ui.activity.LookExpressActivity;
import com.brivenor.amer.ui.activity.MallOrderDetailsActivity;
import com.brivenor.amer.ui.activity.NowMonthPayActivity;
import com.brivenor.amer.ui.activity.NowRefundNewActivity;
import com.brivenor.amer.ui.activity.PaySuccessActivity;
import com.brivenor.amer.ui.activity.PaySuccessActivity2;
import com.brivenor.amer.ui.activity.ServiceChoiceActivity;
import com.yalantis.ucrop.UCrop;
import com.brivenor.amer.ui.activity.MyOrdersActivity;
import com.brivenor.amer.ui.activity.OrderDetailsActivity;
import com.brivenor.amer.ui.activity.PayResultActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import org.json.JSONObject;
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

/** Order confirm, my orders, order details, logistics, after-sale, pay results. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {
    private BackendStandIn backend;
    /**
     * Kept directly so tests can read orders, smsCodes and available credit without looking the
     * area up each time.
     */
    private OrdersArea orders;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Approval comes before the login so the app's buy checks see an identified user from the
        // start.
        backend.area(IdentityArea.class).approve("13800000000");
        // The last OrdersArea among the backend's areas is kept; orders stays null if there is
        // none.
        for (BackendStandIn.Area area : backend.areas) {
            if (area instanceof OrdersArea) orders = (OrdersArea) area;
        }
        AppDriver.logIn(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Types a code into the open SMS dialog and confirms it. */
    private static void typeSmsCode(String code) throws Exception {
        // Relies on the SMS dialog being the newest dialog; any other dialog on top would send the
        // code to the wrong window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
        dialog.findViewById(R.id.bt_right).performClick();
        // Lets the verification reply arrive before the caller asserts on toasts, dialogs or
        // finishing.
        AppDriver.settle();
    }

    /**
     * Gives a code of the same length that differs only in its first digit: a leading 9 becomes 0
     * and any other digit becomes 9, so "48213" gives "98213". It therefore never equals the real
     * code, yet it passes the length check and reaches the backend.
     */
    private static String wrong(String code) {
        return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A buyer that is identified, has card 1, may buy and may choose 3 to 12 terms. Its available
     * money is read from the backend so that the screen and the backend start from the same
     * credit. Its pay day is taken from the bills area so the screen's plan dates line up with the
     * bills.
     */
    private Activity mallConfirm() throws Exception {
        BuyUserInfo.BuyUserBean buyer = new BuyUserInfo.BuyUserBean();
        buyer.setHasIdentified(1);
        buyer.setAvailableMoney(orders.available(backend.users.get("13800000000")));
        buyer.setBankCard_id(1);
        buyer.setBuyStatus(1);
        buyer.setMinTerm(3);
        buyer.setMaxTerm(12);
        buyer.setPayDay(backend.area(BillsArea.class).daysToFirstPayment());
        return mallConfirm(buyer);
    }

    /** The order confirm screen as GoodsDetailsActivity starts it for the catalogue's first item. */
    private Activity mallConfirm(BuyUserInfo.BuyUserBean buyer) throws Exception {
        Activity confirm = AppDriver.start(mallIntent(buyer));
        // Lets the screen's start-up requests, such as the receiver lookup, finish before the
        // caller reads its views.
        AppDriver.settle();
        return confirm;
    }

    private Intent mallIntent(BuyUserInfo.BuyUserBean buyer) throws Exception {
        // Every extra is taken from the catalogue's first item and its first price entry. The
        // ratio extra uses the same interest and service ratios as OrdersArea, with the buyer's
        // pay day as "betweenDay". This way the plan the screen works out matches the one the
        // backend bills.
        JSONObject item = backend.catalogue.getJSONArray("items").getJSONObject(0);
        JSONObject sku = item.getJSONArray("prices").getJSONObject(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("data", new GoodDetails(item)).putExtra("price", sku.getDouble("price"))
                .putExtra("color", sku.getString("color")).putExtra("type", sku.getString("type"))
                .putExtra("goodsID", item.getString("id")).putExtra("priceID", sku.getInt("id"))
                .putExtra("buyuserData", buyer).putExtra("limitFirstPrice", item.getDouble("limitFirstPay"))
                .putExtra("ratio", new Ratio(new JSONObject().put("creditInterestRatio", OrdersArea.INTEREST_RATIO)
                        .put("creditServiceRaio", OrdersArea.SERVICE_RATIO).put("betweenDay", buyer.getPayDay())));
        return intent;
    }

    @Test
    public void mallInstalmentOrderConfirmsWithTheSmsCodeAndShowsInMyOrders() throws Exception {
        Activity confirm = mallConfirm();
        assertEquals("收货人：张三", text(confirm, R.id.tv_people));
        // The default is the buyer's minimum of 3 terms, so the label shows the per-term amount
        // times 3.
        assertEquals("¥1850.15x3期", text(confirm, R.id.tv_fenqidetails));
        // The total shown is what the plan and the bills made from the order charge.
        String total = text(confirm, R.id.tv_all_pay_money);
        // The plan screen gets its terms as the "data" extra; summing each term's money gives the
        // total the plan charges.
        confirm.findViewById(R.id.tv_fenqidetails).performClick();
        AppDriver.settle();
        double plan = 0;
        for (Object term : (ArrayList<?>) AppDriver.follow(confirm).getIntent().getSerializableExtra("data")) {
            plan += ((RepayMentDetails) term).getMoney();
        }
        // Formatting the sum to two decimals makes it comparable with the displayed total string.
        assertEquals(total, String.format("¥%.2f", plan));
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        // The backend records the code it sends when the confirm button asks for one, so it can
        // only be read after that click.
        String code = orders.smsCodes.get("13800000000");

        // A five-digit code is turned down with a toast about its length.
        typeSmsCode("12345");
        assertEquals("验证码位数有误", ShadowToast.getTextOfLatestToast());
        // A code of the right length but wrong value brings up an error dialog and leaves the
        // screen open.
        typeSmsCode(wrong(code));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().contains("验证码错误"));
        assertFalse(confirm.isFinishing());

        typeSmsCode(code);
        assertTrue(confirm.isFinishing());
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("loadurl").contains("resultTipsFTL"));
        // The first recorded order is this one: state 1, 3 terms.
        JSONObject order = orders.orders.get(0);
        assertEquals(1, order.getInt("state"));
        assertEquals(3, order.getInt("term"));
        // Available credit falls from 10000 by 5388 once the order is placed.
        assertEquals(10000 - 5388, orders.available(backend.users.get("13800000000")), 0.001);
        BillsArea.Order billed = backend.area(BillsArea.class).orders("13800000000").get(0);
        double bills = 0;
        // The bills the backend made for the order add up to the same total the screen showed.
        for (BillsArea.Term t : billed.terms) bills += t.money();
        assertEquals(total, String.format("¥%.2f", bills));

        // Paying the first term by card gives its principal back to the credit line.
        RepaymentPay pay = new RepaymentPay();
        // The payment names the first bill term by id and its money, so only that term is paid.
        pay.setOrderIdStr(String.valueOf(billed.terms.get(0).id));
        pay.setPayTerm(1);
        pay.setPayMoney(billed.terms.get(0).money());
        pay.setChannel(1);
        Activity refund = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NowRefundNewActivity.class).putExtra("data", pay));
        AppDriver.settle();
        refund.findViewById(R.id.bt_now).performClick();
        AppDriver.settle();
        // Paying the term adds its principal, primeCost, back to the available credit.
        assertEquals(10000 - 5388 + billed.terms.get(0).primeCost, orders.available(backend.users.get("13800000000")), 0.001);
    }

    @Test
    public void withoutACardTheDialogOpensTheCardScreenWithTheUsersOwnNameAndIdNumber() throws Exception {
        IdentityArea identity = backend.area(IdentityArea.class);
        // With the user's card list emptied, the buy check reports no card, which is what brings
        // up the bind dialog.
        identity.cards("13800000000").clear();
        // The buyer as GoodsDetailsActivity reads it from the buy check.
        String reply = AppDriver.request(ApiAction.BUY_STATUS, "priceId", "101", "buyType", "0");
        // The buyer is parsed from a real BUY_STATUS reply rather than built by hand, so its card
        // state reflects the emptied list.
        Activity confirm = mallConfirm(new Gson().fromJson(reply, BuyUserInfo.class).getBuyUser());
        confirm.findViewById(R.id.bt_sure).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("绑定银行卡", ((TextView) bind.findViewById(R.id.bt_right)).getText().toString());
        // The bind button opens the add-card screen prefilled with the name and ID number recorded
        // for this user.
        bind.findViewById(R.id.bt_right).performClick();
        Intent add = shadowOf(confirm).getNextStartedActivity();
        assertEquals(AddBankCardActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(identity.identity("13800000000").realName, add.getStringExtra("userName"));
        assertEquals(identity.identity("13800000000").idNumber, add.getStringExtra("userIDCard"));
    }

    @Test
    public void aNewUserSavesAnAddressOnThePageAndTheOrderCarriesIt() throws Exception {
        // A user as registration, identification and card binding leave them: no address yet.
        String phone = "15167283940";
        // A new user is registered straight in the backend with the given password, then approved
        // and given card 2, but no address.
        backend.users.put(phone, new BackendStandIn.User(phone, "abc123"));
        IdentityArea identity = backend.area(IdentityArea.class);
        identity.identity(phone).realName = "李四";
        identity.identity(phone).idNumber = "330106199205061234";
        identity.approve(phone);
        IdentityArea.Card card = new IdentityArea.Card();
        card.id = 2;
        card.accNo = "6222020200998877665";
        card.bankName = "工商银行";
        identity.cards(phone).add(card);
        // Setting the phone and cookie makes the app's later requests run as the new user instead
        // of the setUp user.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setCellPhone(phone);
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setCookie(backend.logIn(phone));
        String reply = AppDriver.request(ApiAction.BUY_STATUS, "priceId", "101", "buyType", "0");
        // The controller is kept so the screen can be paused and resumed after the address is
        // saved.
        ActivityController<OrderDetailsActivity> controller = Robolectric.buildActivity(OrderDetailsActivity.class,
                mallIntent(new Gson().fromJson(reply, BuyUserInfo.class).getBuyUser())).setup();
        AppDriver.settle();
        Activity confirm = controller.get();
        assertEquals("请填写收货人信息", text(confirm, R.id.tv_address));

        // With no address, confirming opens the address web page instead of placing an order.
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        Intent page = shadowOf(confirm).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), page.getComponent().getClassName());
        // The page's form, filled in and submitted as the web view would.
        Scanner form = new Scanner(new URL(page.getStringExtra("loadurl")).openStream(), "UTF-8");
        // The page's form carries the session in a hidden "cookie" field; the saving POST must
        // send that value back.
        Matcher cookie = Pattern.compile("name=\"cookie\" value=\"([^\"]*)\"").matcher(form.useDelimiter("\\A").next());
        assertTrue(cookie.find());
        // setDoOutput makes HttpURLConnection send a POST; the Chinese values are URL-encoded as
        // UTF-8, as a browser submitting the form would.
        HttpURLConnection save = (HttpURLConnection) new URL(backend.base + "updateReceiveInfoFTL").openConnection();
        save.setDoOutput(true);
        save.getOutputStream().write(("cookie=" + cookie.group(1) + "&receiveName=" + URLEncoder.encode("李四", "UTF-8")
                + "&receivePhone=" + phone + "&province=" + URLEncoder.encode("浙江", "UTF-8") + "&city=" + URLEncoder.encode("杭州", "UTF-8")
                + "&district=" + URLEncoder.encode("西湖区", "UTF-8") + "&receiveAddress=" + URLEncoder.encode("文三路1号", "UTF-8")).getBytes("UTF-8"));
        assertTrue(new Scanner(save.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("收货地址已保存"));

        // The pause and resume cycle is what makes the screen show the saved receiver.
        controller.pause().resume();
        AppDriver.settle();
        assertEquals("收货人：李四", text(confirm, R.id.tv_people));
        // The lines join province, city, district and street, adding 省 after the province and 市
        // after the city: 浙江 and 杭州 become 浙江省杭州市.
        assertEquals("收货地址：浙江省杭州市西湖区文三路1号", text(confirm, R.id.tv_address));
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        // The newest order is last in the list; it must carry the new user's phone and saved
        // address.
        JSONObject order = orders.orders.get(orders.orders.size() - 1);
        assertEquals(phone, order.getString("phone"));
        assertEquals("李四", order.getString("receiveName"));
        assertEquals("浙江省杭州市西湖区文三路1号", order.getString("receiveAddress"));
    }

    @Test
    public void mallOneTimeOrderGoesToTheAlipayPage() throws Exception {
        Activity confirm = mallConfirm();
        GridView terms = (GridView) confirm.findViewById(R.id.mygridview);
        // The last grid entry is the one-time option, with no terms.
        int last = terms.getAdapter().getCount() - 1;
        // performItemClick needs a row view, so one is built from the adapter for that position.
        terms.performItemClick(terms.getAdapter().getView(last, null, terms), last, last);
        assertEquals("¥0.00x0期", text(confirm, R.id.tv_fenqidetails));
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        Intent next = shadowOf(confirm).getNextStartedActivity();
        // A one-time order pays in full at the Alipay page and is stored unpaid (state 0) with 0
        // terms.
        assertTrue(next.getStringExtra("loadurl").startsWith("https://mclient.alipay.com/"));
        assertEquals(0, orders.orders.get(0).getInt("state"));
        assertEquals(0, orders.orders.get(0).getInt("term"));
    }

    @Test
    public void merchantOrderFromItsLinkConfirmsAndShowsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The merchant deep link carries the merchant id, the amount and the number of terms in
        // its query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("merchantorder://data/merchantOrder?merchantId=1001&money=3000&term=6"));
        link.setPackage(app.getPackageName());
        // The package manager's first match for the link names the boot activity, and the Intent
        // is made explicit with it so AppDriver can start it.
        link.setClassName(app, app.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        Activity boot = AppDriver.start(link);
        // Advancing the main looper three seconds lets the boot screen move on to the main screen,
        // which then opens the confirm screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        Activity confirm = AppDriver.follow(main);
        assertTrue(confirm instanceof FlagShipStoreConfirmActivity);
        AppDriver.settle();
        assertEquals("商户：旗舰店一号", text(confirm, R.id.tv_merchant));
        assertEquals("确认订单¥3000.00", text(confirm, R.id.bt_sure));
        confirm.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        String code = orders.smsCodes.get("13800000000");
        typeSmsCode(wrong(code));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().contains("验证码错误"));
        typeSmsCode(code);

        Activity result = AppDriver.follow(confirm);
        assertTrue(result instanceof PayResultActivity);
        assertEquals("订单提交成功！请耐心等待审核...", text(result, R.id.tv_pay_msg));
        // Available credit drops from 10000 by the merchant amount of 3000.
        assertEquals(7000, orders.available(backend.users.get("13800000000")), 0.001);
        result.findViewById(R.id.bt_look_order).performClick();
        assertTrue(AppDriver.follow(result) instanceof MyOrdersActivity);
    }

    /**
     * Turns key, value, key, value arguments into a map; a repeated key keeps its last value, and
     * an odd count throws.
     */
    private Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** One order of each kind, as the confirm screens leave them; the second mall order shipped. */
    private void makeOrders() throws Exception {
        BackendStandIn.User user = backend.users.get("13800000000");
        // The four orders are submitted in this order, so the list, which shows newest first, has
        // the shipped mall order in row 0 and this first mall order in row 3.
        orders.submit(user, "item", params("priceId", "101", "firstPay", "1000", "term", "6", "title", "Apple iPhone 7 32G",
                "imgUrl", "http://127.0.0.1/img/a.png", "receiveName", "张三", "receivePhone", "13800000000", "receiveAddress", "深圳"));
        orders.submit(user, "credit", params("money", "2000", "term", "6", "bankCard_id", "1"));
        orders.submit(user, "merchant", params("merchantId", "1001", "money", "3000", "term", "6", "title", "手机分期"));
        int shipped = orders.submit(user, "item", params("priceId", "102", "firstPay", "0", "term", "3", "title", "Apple iPhone 7 128G",
                "imgUrl", "http://127.0.0.1/img/a.png", "receiveName", "张三", "receivePhone", "13800000000", "receiveAddress", "深圳"));
        // The last order gets a carrier and waybill number, which gives it tracking data and the
        // express button.
        orders.ship(shipped, "顺丰", "SF1001");
    }

    /** The list of the visible order tab, laid out. */
    private static RecyclerView orderList(Activity activity, int tab) {
        // Finds the fragment whose "type" argument equals the tab. It measures and lays out that
        // fragment's list at 1080 by 8000 so its rows are bound and reachable through row(). If no
        // fragment matches, it throws an AssertionError.
        for (android.support.v4.app.Fragment page : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("type") == tab) {
                RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 8000);
                return list;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static View row(RecyclerView list, int position) {
        // Gives null's NullPointerException if the row at that position has not been laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** My orders from the user tab, then the list of all orders. */
    private Activity myOrders() throws Exception {
        // Orders are seeded before launch so the list loads them on its first request.
        makeOrders();
        Activity boot = AppDriver.launch();
        // As in the deep-link test, the looper is advanced so the boot screen hands over to the
        // main screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        main.findViewById(R.id.tab_user).performClick();
        AppDriver.settle();
        main.findViewById(R.id.rl_all_orders).performClick();
        Activity list = AppDriver.follow(main);
        AppDriver.settle();
        return list;
    }

    @Test
    public void myOrdersListsEachTabsOrdersFromTheUserTab() throws Exception {
        Activity activity = myOrders();
        RecyclerView all = orderList(activity, 0);
        // All four orders are listed; row 0 is the shipped mall order and shows the express
        // button, and row 1 is the merchant order.
        assertEquals(4, all.getAdapter().getItemCount());
        assertEquals("商城订单", ((TextView) row(all, 0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.bt_express).getVisibility());
        assertEquals("商户订单", ((TextView) row(all, 1).findViewById(R.id.tv_type)).getText().toString());

        activity.findViewById(R.id.radio3).performClick();
        AppDriver.settle();
        // radio3 shows the tab whose fragment has type 2, which holds two of the seeded orders.
        RecyclerView review = orderList(activity, 2);
        assertEquals(2, review.getAdapter().getItemCount());
        activity.findViewById(R.id.radio5).performClick();
        AppDriver.settle();
        RecyclerView done = orderList(activity, 4);
        // An empty tab still has one row, a hint row, so a count of 1 here means no orders.
        assertEquals(1, done.getAdapter().getItemCount());
        assertEquals("暂未生成订单", ((TextView) row(done, 0).findViewById(R.id.tv_hint)).getText().toString());
    }

    /** The detail screen a row of the list of all orders opens (newest first: shipped mall, merchant, cash, mall to pay). */
    private Activity details(int position) throws Exception {
        Activity list = myOrders();
        row(orderList(list, 0), position).performClick();
        Activity details = AppDriver.follow(list);
        AppDriver.settle();
        return details;
    }

    @Test
    public void mallOrderDetailsPaysTheFirstPaymentAgain() throws Exception {
        // Row 3 is the first mall order, still unpaid: paying again sends its order number and its
        // first payment of 1000 as total_fee.
        Activity details = details(3);
        assertTrue(details instanceof MallOrderDetailsActivity);
        assertEquals("待付款", text(details, R.id.tv_order_type));
        assertEquals("暂无物流信息...", text(details, R.id.tv_express_info));
        assertEquals(View.GONE, details.findViewById(R.id.rl_express).getVisibility());
        details.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        Intent pay = shadowOf(details).getNextStartedActivity();
        assertTrue(pay.getStringExtra("loadurl").contains(orders.orders.get(0).getString("orderNum")));
        assertTrue(pay.getStringExtra("loadurl").endsWith("total_fee=1000.00"));
    }

    @Test
    public void cashOrderDetailsShowTheLoanAndItsCard() throws Exception {
        // Row 2 is the cash order, still under review; its card is shown by its last four digits
        // and its term count of 6 months.
        Activity details = details(2);
        assertTrue(details instanceof BaiTiaoOrderDetailsActivity);
        assertEquals("审核中", text(details, R.id.tv_order_type));
        assertEquals("尾号3445", text(details, R.id.tv_bank_card));
        assertTrue(text(details, R.id.tv_month_money).endsWith("x6个月"));
        assertEquals(View.GONE, details.findViewById(R.id.rl_look_bill).getVisibility());
    }

    @Test
    public void merchantOrderDetailsOpenTheRepaymentPlan() throws Exception {
        Activity details = details(1);
        assertTrue(details instanceof FlagShipStoreDetailsActivity);
        assertEquals("商户：旗舰店一号", text(details, R.id.tv_merchant));
        // Tapping the monthly amount opens the plan; its six principals add up to the 3000 lent,
        // within rounding.
        details.findViewById(R.id.tv_month_money).performClick();
        AppDriver.settle();
        Intent plan = shadowOf(details).getNextStartedActivity();
        assertEquals(FenQiDetailsActivity.class.getName(), plan.getComponent().getClassName());
        java.util.List<?> terms = (java.util.List<?>) plan.getSerializableExtra("data");
        assertEquals(6, terms.size());
        double principal = 0;
        for (Object term : terms) principal += ((RepayMentDetails) term).getPrimeCost();
        assertEquals(3000, principal, 0.05);
    }

    @Test
    public void logisticsShowTheShipmentsTraceOrThatThereIsNone() throws Exception {
        Activity list = myOrders();
        // The shipped order's express button opens its logistics: waybill SF1001, with two trace
        // entries.
        row(orderList(list, 0), 0).findViewById(R.id.bt_express).performClick();
        Activity express = AppDriver.follow(list);
        AppDriver.settle();
        assertEquals("运单编号 : SF1001", text(express, R.id.tv_express_number));
        assertEquals(2, ((RecyclerView) express.findViewById(R.id.rv_express)).getAdapter().getItemCount());

        // A waybill the backend has no trace for shows the no-record message instead of an empty
        // list.
        Activity unknown = AppDriver.start(new Intent(list, LookExpressActivity.class)
                .putExtra("expressCompany", "顺丰").putExtra("expressNum", "SF9999").putExtra("image", "http://127.0.0.1/img/a.png"));
        AppDriver.settle();
        assertEquals("暂无物流记录", text(unknown, R.id.tv_express_msg));
    }

    @Test
    public void afterSaleRequestUploadsItsPhotoAndIsRecorded() throws Exception {
        Activity details = details(0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_express).getVisibility());
        assertEquals("快件已发往 深圳", text(details, R.id.tv_express_info));
        // The service button opens the after-sale form, whose default type is return-and-refund.
        details.findViewById(R.id.bt_service).performClick();
        Activity afterSale = AppDriver.follow(details);
        assertEquals("退货退款", text(afterSale, R.id.tv_service_type));
        // Submitting without a reason is stopped with a toast asking for one.
        afterSale.findViewById(R.id.bt_sure).performClick();
        assertEquals("请选择退货原因", ShadowToast.getTextOfLatestToast());

        chooseReasonAndExpress(afterSale);
        addPhoto(afterSale, R.id.rl_add1);
        assertEquals(View.VISIBLE, afterSale.findViewById(R.id.iv_delete1).getVisibility());

        afterSale.findViewById(R.id.bt_sure).performClick();
        // The request that is recorded refers to the uploaded image, which is checked in
        // backend.uploads below. Both the upload and the submission must therefore complete before
        // the asserts.
        AppDriver.settle();
        AppDriver.settle();
        assertTrue(afterSale.isFinishing());
        // Index 3 is the shipped order, the fourth one submitted; after-sale moves it to state 10
        // and records the reason, the waybill and the image key.
        JSONObject order = orders.orders.get(3);
        assertEquals(10, order.getInt("state"));
        JSONObject request = order.getJSONObject("afterSale");
        assertEquals("质量问题", request.getString("askReason"));
        assertEquals("YT2002", request.getString("expressNum"));
        assertTrue(backend.uploads.containsKey(request.getString("imgUrl")));
    }

    @Test
    public void afterSalePhotoFillsTheSlotTappedAndAResubmitSendsTheShownPhoto() throws Exception {
        Activity details = details(0);
        details.findViewById(R.id.bt_service).performClick();
        Activity afterSale = AppDriver.follow(details);
        chooseReasonAndExpress(afterSale);
        afterSale.findViewById(R.id.rl_add1).performClick();
        // Cancelling the picker for slot 1 leaves that slot empty, so the photo picked next must
        // land in slot 2, the one tapped.
        shadowOf(afterSale).receiveResult(shadowOf(afterSale).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        String lost = addPhoto(afterSale, R.id.rl_add2);
        assertEquals(View.GONE, afterSale.findViewById(R.id.iv_delete1).getVisibility());
        assertEquals(View.VISIBLE, afterSale.findViewById(R.id.iv_delete2).getVisibility());

        // Deleting the cropped file makes its upload fail; the screen reports it with a toast and
        // stays open.
        new File(lost).delete();
        afterSale.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        assertEquals("图片上传失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(afterSale.isFinishing());
        // Clearing slot 2 and adding a new photo replaces the lost file, so the resubmit uploads
        // the photo now shown.
        afterSale.findViewById(R.id.iv_delete2).performClick();
        addPhoto(afterSale, R.id.rl_add2);
        afterSale.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        AppDriver.settle();
        assertTrue(afterSale.isFinishing());
        assertTrue(backend.uploads.containsKey(orders.orders.get(3).getJSONObject("afterSale").getString("imgUrl")));
    }

    private static void chooseReasonAndExpress(Activity afterSale) {
        afterSale.findViewById(R.id.rl_back_reason).performClick();
        // The reason list sits in a dialog, so it is laid out by hand before its row can be found.
        RecyclerView reasons = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        reasons.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        reasons.layout(0, 0, 800, 2000);
        // Row 2 is the reason later recorded as 质量问题.
        row(reasons, 2).performClick();
        ((EditText) afterSale.findViewById(R.id.et_express_num)).setText("YT2002");
        ((EditText) afterSale.findViewById(R.id.et_express_company)).setText("圆通");
    }

    /** Picks a photo with the given slot's add button and crops it; gives the cropped file's path. */
    private static String addPhoto(Activity afterSale, int addId) throws Exception {
        // The add button starts a photo picker. The result hands back the path of a 20 by 20 PNG
        // written to the cache directory. The screen then starts a crop Intent whose output URI
        // names the file it expects, so the test writes a JPEG there, creating its folder first.
        // The crop result returns that same URI.
        afterSale.findViewById(addId).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        shadowOf(afterSale).receiveResult(shadowOf(afterSale).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        Intent crop = shadowOf(afterSale).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        new File(cropped.getPath()).getParentFile().mkdirs();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(cropped.getPath()));
        shadowOf(afterSale).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        return cropped.getPath();
    }

    @Test
    public void payResultScreensLeadToTheOrdersOrTheBill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Status 2 is the failed-review message.
        Activity failed = AppDriver.start(new Intent(app, PayResultActivity.class).putExtra("status", 2));
        assertEquals("很抱歉，支付失败，审核不通过！", text(failed, R.id.tv_pay_msg));
        Activity paid = AppDriver.start(new Intent(app, PaySuccessActivity2.class));
        // The orders button opens my orders on tab 0 and closes the success screen.
        paid.findViewById(R.id.bt_order).performClick();
        Intent next = shadowOf(paid).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("current", -1));
        assertTrue(paid.isFinishing());
        Activity repaid = AppDriver.start(new Intent(app, PaySuccessActivity.class));
        // The repay button opens the monthly bill with the refresh flag set.
        repaid.findViewById(R.id.bt_now).performClick();
        next = shadowOf(repaid).getNextStartedActivity();
        assertEquals(NowMonthPayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("refresh", false));
    }

    @Test
    public void serviceChoiceOpensTheRequestOfTheTappedService() {
        Application app = RuntimeEnvironment.getApplication();
        Activity choice = AppDriver.start(new Intent(app, ServiceChoiceActivity.class));
        // The taps and the expected service types are paired by index; each tap opens the request
        // screen of that type.
        int[] taps = {R.id.rl_reback_goods_and_money, R.id.rl_reback_money, R.id.rl_exchange_goods};
        String[] services = {"退货退款", "仅退款", "换货"};
        for (int i = 0; i < taps.length; i++) {
            choice.findViewById(taps[i]).performClick();
            assertEquals(services[i], text(AppDriver.follow(choice), R.id.tv_service_type));
        }
    }

    @Test
    public void merchantOrderNeedsAnAmountWithinTheAvailableCredit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A link without an amount shows the amount field, and confirming it empty is stopped with
        // a toast.
        Activity open = AppDriver.start(new Intent(app, FlagShipStoreConfirmActivity.class)
                .putExtra("url", "merchantorder://data/merchantOrder?merchantId=1001"));
        AppDriver.settle();
        assertEquals(View.VISIBLE, open.findViewById(R.id.et_money).getVisibility());
        open.findViewById(R.id.bt_sure).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        // 12000 is more than the available credit, so confirming shows the shortfall dialog; its
        // button closes the screen and no order is recorded.
        Activity tooMuch = AppDriver.start(new Intent(app, FlagShipStoreConfirmActivity.class)
                .putExtra("url", "merchantorder://data/merchantOrder?merchantId=1001&money=12000&term=3"));
        AppDriver.settle();
        tooMuch.findViewById(R.id.bt_sure).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) hint.findViewById(R.id.tv_content)).getText().toString().contains("信用钱包额度不足"));
        hint.findViewById(R.id.bt_right).performClick();
        assertTrue(tooMuch.isFinishing());
        assertTrue(orders.orders.isEmpty());
    }
}
