package com.brivenor.amer.backend;

import android.util.Base64;

import com.brivenor.amer.common.ApiAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stands in for the backend's order service: the orders users make (mall goods, cash instalments,
 * recharges, merchant orders), the SMS codes that confirm them, their instalment terms, payment
 * links, express tracking, the receive address and credit status order screens show, and
 * after-sale requests with their uploaded pictures. Other areas' pre-submit actions record their
 * orders through preSubmit / submit.
 */
public class OrdersArea implements BackendStandIn.Area {

    /** Monthly interest and service rates of every instalment order. */
    public static final double INTEREST_RATIO = 0.01;
    public static final double SERVICE_RATIO = 0.005;
    /** The credit limit of every user; what their confirmed instalment orders finance is taken off it. */
    public double creditLimit = 10000;

    private static final String[] KINDS = {"item", "credit", "recharge", "merchant"};

    private final BackendStandIn backend;
    private final Random random = new Random();
    private int nextId = 1;

    /**
     * Every order made, oldest first: the fields MY_ORDER and ORDER_DETAILS answer, plus "phone"
     * (its user), "smsCode" and "confirmed" (false until CONFIRM_SUBMIT_ORDER took the code).
     */
    public final List<JSONObject> orders = new ArrayList<>();
    /** The last SMS code sent to each phone (what the user reads on it). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Merchants by id: name and the goods title of their orders. */
    public final Map<String, String[]> merchants = new HashMap<>();
    /** The fields of a receiving address, as USER_INFO answers them and the address page takes them. */
    private static final String[] ADDRESS = {"receiveName", "receivePhone", "province", "city", "district", "receiveAddress"};
    /** The receiving address of each user who saved one, by phone. */
    public final Map<String, Map<String, String>> addresses = new HashMap<>();

    public OrdersArea(BackendStandIn backend) {
        this.backend = backend;
        merchants.put("1001", new String[]{"旗舰店一号", "手机分期"});
        backend.pages.put("resultTipsFTL", "<h1>订单提交成功，等待审核</h1>");
        String[] seeded = {"张三", "13800000000", "广东", "深圳", "南山区", "科技园一路1号"};
        addresses.put("13800000000", new HashMap<String, String>());
        for (int i = 0; i < ADDRESS.length; i++) addresses.get("13800000000").put(ADDRESS[i], seeded[i]);
        // The address page: a form for the user its cookie names; submitting it saves their address.
        backend.forms.put("updateReceiveInfoFTL", new BackendStandIn.Form() {
            @Override
            public Object answer(Map<String, String> params) {
                BackendStandIn.User user = backend.user(params.get("cookie"));
                if (user == null) return "<h1>请先登录</h1>";
                Map<String, String> address = addresses.get(user.phone);
                if (params.containsKey("receiveName")) {
                    if (address == null) addresses.put(user.phone, address = new HashMap<>());
                    for (String field : ADDRESS) address.put(field, str(params, field, ""));
                    return "<h1>收货地址已保存</h1>";
                }
                StringBuilder form = new StringBuilder("<h1>收货地址</h1><form method=\"post\" action=\"updateReceiveInfoFTL\">")
                        .append("<input type=\"hidden\" name=\"cookie\" value=\"").append(user.cookie).append("\">");
                for (String field : ADDRESS) {
                    String value = address == null ? "" : address.get(field);
                    form.append("<input name=\"").append(field).append("\" placeholder=\"").append(field).append("\" value=\"")
                            .append(value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\">");
                }
                return form.append("<button type=\"submit\">保存</button></form>").toString();
            }
        });
    }

    @Override
    public JSONObject answer(ApiAction action, Map<String, String> p, BackendStandIn.User user) throws JSONException {
        switch (action) {
            case USER_INFO: case OFFLINE_USER_STATUS: case SUBMIT_ORDER: case PRE_SUBMIT_ITEM_ORDER:
            case OFFLINE_PRE_SUBMIT_MERCHANT_ORDER: case CONFIRM_SUBMIT_ORDER: case MY_ORDER: case ORDER_DETAIL:
            case ORDER_DETAILS: case FIRST_PAY_AGAIN: case PAY_ORDER: case UPTOKEN_FOR_AFTER_SALE:
            case ASK_AFTER_SALE_SERVICE:
                if (user == null) return BackendStandIn.error(2, "请先登录");
                break;
            case BILL_DTO_FOR_APPS: case REPAYMENT_PLAN: case EXPRESS_INFO:
                break;
            default:
                return null;
        }
        switch (action) {
            case USER_INFO:
                return BackendStandIn.ok(new JSONObject(addresses.containsKey(user.phone) ? addresses.get(user.phone)
                        : Collections.singletonMap("receiveName", "")).put("mobile", user.phone));
            case OFFLINE_USER_STATUS: {
                IdentityArea.Identity id = backend.area(IdentityArea.class).identity(user.phone);
                String[] merchant = merchants.get(p.get("merchantId"));
                if (merchant == null) return BackendStandIn.error(1, "商户不存在");
                return BackendStandIn.ok(new JSONObject().put("userStatus", new JSONObject()
                        .put("hasIdentified", backend.area(IdentityArea.class).identified(user.phone))
                        .put("availableMoney", available(user)).put("channel", backend.area(ShellArea.class).profile(user.phone).channel)
                        .put("bankCard_id", backend.area(IdentityArea.class).cardId(user.phone))
                        .put("merchantName", merchant[0]).put("title", merchant[1]).put("payDay", backend.area(BillsArea.class).daysToFirstPayment())
                        .put("userId", user.phone.hashCode()).put("userName", id.realName).put("idnumber", id.idNumber)
                        .put("creditInterestRatio", INTEREST_RATIO).put("creditServiceRaio", SERVICE_RATIO)));
            }
            case BILL_DTO_FOR_APPS: case REPAYMENT_PLAN: {
                double money = num(p, "money", 0);
                int term = (int) num(p, "term", 0);
                if (money <= 0 || term <= 0) return BackendStandIn.error(1, "金额或期数有误");
                return BackendStandIn.ok(new JSONObject().put("list", terms(money, term, backend.now())));
            }
            case SUBMIT_ORDER: {
                JSONObject order = order(user, 0, p);
                if (order == null) return BackendStandIn.error(1, "商品不存在");
                confirm(order);
                return BackendStandIn.ok(new JSONObject().put("alipay_url", payUrl(order)));
            }
            case PRE_SUBMIT_ITEM_ORDER: case OFFLINE_PRE_SUBMIT_MERCHANT_ORDER: {
                boolean item = action == ApiAction.PRE_SUBMIT_ITEM_ORDER;
                if (!item && !merchants.containsKey(p.get("merchantId"))) return BackendStandIn.error(1, "商户不存在");
                int id = preSubmit(user, item ? "item" : "merchant", p);
                if (id < 0) return BackendStandIn.error(1, "商品不存在");
                JSONObject order = orders.get(orders.size() - 1);
                if (order.getDouble("itemPrice") - order.getDouble("firstPay") > available(user)) {
                    orders.remove(order);
                    return BackendStandIn.error(1, "可用额度不足");
                }
                return BackendStandIn.ok(new JSONObject().put("preOrderId", id));
            }
            case CONFIRM_SUBMIT_ORDER: {
                JSONObject order = find(user, p.get("preOrderId"));
                if (order == null || order.getBoolean("confirmed")) return BackendStandIn.error(1, "订单不存在");
                if (!order.getString("smsCode").equals(p.get("smsCode"))) return BackendStandIn.error(1, "验证码错误，请重新输入");
                confirm(order);
                JSONObject data = new JSONObject().put("state", order.getInt("state")).put("orderId", order.getInt("orderId"));
                if (order.getInt("state") == 0) data.put("alipay_url", payUrl(order));
                return BackendStandIn.ok(data);
            }
            case MY_ORDER: {
                int tab = (int) num(p, "state", 0);
                JSONArray list = new JSONArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JSONObject order = orders.get(i);
                    if (order.getString("phone").equals(user.phone) && order.getBoolean("confirmed")
                            && (tab == 0 || tab(order) == tab)) list.put(shown(order));
                }
                return BackendStandIn.ok(new JSONObject().put("list", list));
            }
            case ORDER_DETAIL: case ORDER_DETAILS: {
                JSONObject order = find(user, p.get("orderId"));
                if (order == null || !order.getBoolean("confirmed")) return BackendStandIn.error(1, "订单不存在");
                return BackendStandIn.ok(shown(order));
            }
            case FIRST_PAY_AGAIN: case PAY_ORDER: {
                JSONObject order = find(user, p.get("orderId"));
                if (order == null || !order.getBoolean("confirmed")) return BackendStandIn.error(1, "订单不存在");
                if (order.getInt("state") != 0) return BackendStandIn.error(1, "订单无需支付");
                return BackendStandIn.ok(new JSONObject().put("alipay_url", payUrl(order)));
            }
            case EXPRESS_INFO: {
                String company = p.get("expressCompany"), number = p.get("expressNum");
                JSONObject info = new JSONObject();
                if (company != null && number != null && !number.isEmpty()) {
                    JSONObject shipped = null;
                    for (JSONObject order : orders) {
                        if (number.equals(order.getString("expressNum")) && company.equals(order.getString("expressCompany"))) shipped = order;
                    }
                    JSONArray trace = shipped == null ? new JSONArray() : shipped.getJSONArray("trace");
                    info.put("showapi_res_body", new JSONObject().put("expTextName", company).put("mailNo", number)
                            .put("tel", shipped == null ? "" : "95311").put("status", shipped == null ? 1 : 2).put("data", trace));
                }
                return BackendStandIn.ok(new JSONObject().put("expressInfo", info));
            }
            case UPTOKEN_FOR_AFTER_SALE: {
                String policy = new JSONObject().put("scope", "b").put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
                return BackendStandIn.ok(new JSONObject().put("key", "aftersale/" + UUID.randomUUID() + ".jpg")
                        .put("uptoken", "anyAK:anySign:" + Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));
            }
            case ASK_AFTER_SALE_SERVICE: {
                JSONObject order = find(user, p.get("orderId"));
                if (order == null || order.getInt("orderType") != 0) return BackendStandIn.error(1, "订单不存在");
                if (order.getInt("afterSaleServiceType") != (int) num(p, "serviceType", -2)) {
                    return BackendStandIn.error(1, "该订单不支持此售后服务");
                }
                String images = p.containsKey("imgUrl") ? p.get("imgUrl") : "";
                for (String key : images.isEmpty() ? new String[0] : images.split(",")) {
                    if (!backend.uploads.containsKey(key)) return BackendStandIn.error(1, "图片上传失败");
                }
                order.put("afterSale", new JSONObject(p));
                state(order, 10);
                return BackendStandIn.ok(new JSONObject());
            }
            default:
                return null;
        }
    }

    /**
     * Records a pre-submitted order of kind "item", "credit", "recharge" or "merchant" from the
     * request's params, sends the user an SMS code, and gives the preOrderId CONFIRM_SUBMIT_ORDER
     * takes with that code; -1 when an item order names no known price.
     */
    public int preSubmit(BackendStandIn.User user, String kind, Map<String, String> params) throws JSONException {
        JSONObject order = order(user, java.util.Arrays.asList(KINDS).indexOf(kind), params);
        if (order == null) return -1;
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        order.put("smsCode", code);
        smsCodes.put(user.phone, code);
        return order.getInt("orderId");
    }

    /** Records a confirmed order as preSubmit does but with no SMS step, and gives its orderId. */
    public int submit(BackendStandIn.User user, String kind, Map<String, String> params) throws JSONException {
        int id = preSubmit(user, kind, params);
        if (id >= 0) confirm(find(user, String.valueOf(id)));
        return id;
    }

    /** Ships a mall order: its express company and number, and the first steps of its trace. */
    public void ship(int orderId, String company, String number) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getInt("orderId") != orderId) continue;
            String day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis());
            order.put("expressCompany", company).put("expressNum", number).put("trace", new JSONArray()
                    .put(new JSONObject().put("time", day).put("context", "快件已发往 " + order.getString("receiveAddress")))
                    .put(new JSONObject().put("time", day).put("context", company + " 已揽收")));
            state(order, 5);
        }
    }

    /** What the credit limit leaves: less the unpaid principal of the user's confirmed instalment orders (their bills). */
    public double available(BackendStandIn.User user) throws JSONException {
        double used = 0;
        for (BillsArea.Order order : backend.area(BillsArea.class).orders(user.phone)) {
            for (BillsArea.Term t : order.terms) {
                if (t.state != 3) used += t.primeCost;
            }
        }
        return round(creditLimit - used);
    }

    private JSONObject order(BackendStandIn.User user, int type, Map<String, String> p) throws JSONException {
        double price = num(p, "money", num(p, "itemPrice", num(p, "firstPay", 0)));
        JSONObject sku = null;
        if (type == 0) {
            sku = sku(backend.catalogue.optJSONArray("items"), p.get("priceId"));
            if (sku == null) return null;
            price = sku.getDouble("price");
        }
        double firstPay = type == 1 || type == 3 ? 0 : Math.min(num(p, "firstPay", 0), price);
        int term = (int) num(p, "term", 0);
        if (firstPay >= price) term = 0;
        int id = nextId++;
        String[] merchant = merchants.get(p.get("merchantId"));
        ShellArea.Profile profile = backend.area(ShellArea.class).profile(user.phone);
        IdentityArea identity = backend.area(IdentityArea.class);
        IdentityArea.Card card = identity.card(user.phone, p.get("bankCard_id"), p.get("bankCardID"));
        JSONObject order = new JSONObject().put("orderId", id).put("orderType", type).put("phone", user.phone)
                .put("confirmed", false).put("smsCode", "").put("title", str(p, "title", sku == null ? "" : sku.optString("title")))
                .put("money", price).put("itemPrice", price).put("firstPay", firstPay).put("term", term)
                .put("monthPay", term == 0 ? 0 : round(fix(price - firstPay, term)))
                .put("imgUrl", str(p, "imgUrl", "")).put("orderTime", backend.now()).put("channel", profile.channel)
                .put("orderNum", String.format(Locale.US, "DD%tY%<tm%<td%06d", backend.now(), id))
                .put("expressCompany", "").put("expressNum", "").put("trace", new JSONArray())
                .put("color", sku == null ? "" : sku.optString("color")).put("type", sku == null ? "" : sku.optString("type"))
                .put("cardId", (int) num(p, "cardId", 0)).put("rechargeType", (int) num(p, "rechargeType", 0))
                .put("rechargeNumber", str(p, "rechargeNumber", ""))
                .put("operatorCode", RechargeArea.operator((int) num(p, "rechargeType", 0), str(p, "rechargeNumber", "")))
                .put("nominalValue", num(p, "nominalValue", price)).put("receiveName", str(p, "receiveName", ""))
                .put("receivePhone", str(p, "receivePhone", "")).put("receiveAddress", str(p, "receiveAddress", ""))
                .put("userRemark", str(p, "userRemarek", "")).put("remark", str(p, "remark", ""))
                .put("merchantName", merchant == null ? "" : merchant[0]).put("bankCardBank", card == null ? "" : card.bankName)
                .put("bankCardID", card == null ? "" : card.accNo).put("bankCardName", card == null ? "" : identity.identity(user.phone).realName)
                .put("cellphone", user.phone)
                .put("passTime", 0).put("isPayForHy", profile.isPayForHy).put("afterSaleServiceType", -1);
        orders.add(order);
        return order;
    }

    /** An order as the app is told it: without its user, SMS code and trace. */
    private static JSONObject shown(JSONObject order) throws JSONException {
        JSONObject copy = new JSONObject(order.toString());
        copy.remove("phone");
        copy.remove("smsCode");
        copy.remove("confirmed");
        copy.remove("trace");
        return copy;
    }

    /** Takes the SMS step as passed: the order shows, waiting for payment when something is due now. */
    private void confirm(JSONObject order) throws JSONException {
        order.put("confirmed", true);
        int type = order.getInt("orderType");
        boolean due = order.getDouble("firstPay") > 0;
        state(order, type == 1 || type == 3 ? (type == 1 ? 1 : 0) : (due ? 0 : 1));
    }

    /** The texts of each type's states, as the detail screens read them. */
    private void state(JSONObject order, int state) throws JSONException {
        int type = order.getInt("orderType");
        String mark;
        if (type == 3) mark = state == 0 ? "审核中" : state == 1 ? "审核通过" : "审核未通过";
        else if (type == 2) mark = new String[]{"待付款", "审核中", "充值中", "已完成", "审核未通过"}[state];
        else if (type == 1) mark = state == 4 ? "已放款" : state == 1 ? "审核中" : "审核未通过";
        else mark = state == 0 ? "待付款" : state == 5 ? "已发货" : state == 8 || state == 9 ? "已完成"
                : state == 10 ? "售后审核中" : state < 4 ? "审核中" : "审核未通过";
        order.put("state", state).put("stateMark", mark)
                .put("tips", state == 0 && type != 3 ? "请尽快支付首付款" : mark)
                .put("afterSaleServiceType", type != 0 ? -1 : state >= 1 && state <= 3 ? 0 : state == 5 ? 1 : -1);
    }

    /** The tab of MY_ORDER an order shows under: 1 to pay, 2 in review, 3 to receive, 4 done. */
    private static int tab(JSONObject order) throws JSONException {
        int state = order.getInt("state");
        switch (order.getInt("orderType")) {
            case 0: return state == 0 ? 1 : state == 5 ? 3 : state == 8 || state == 9 ? 4 : state < 4 || state == 10 || state == 12 ? 2 : 0;
            case 2: return state == 0 ? 1 : state == 1 ? 2 : state == 2 ? 3 : state == 3 ? 4 : 0;
            case 3: return state == 0 ? 2 : state == 1 ? 4 : 0;
            default: return state == 1 ? 2 : state == 4 ? 4 : 0;
        }
    }

    /**
     * The terms of an instalment from a day on: level payments, the interest and service share
     * falling as the principal is repaid, each due on a payment day (BillsArea's). The first term
     * charges interest and service for the days to its due date out of 30, as the confirm screens
     * compute. Rounding is carried on: the last term's principal is what the others left, and the
     * charges are rounded on their running sum, so the plan adds up to the whole those screens show.
     */
    static JSONArray terms(double money, int term, long from) throws JSONException {
        double fix = fix(money, term), left = money, repaid = 0, charges = 0;
        JSONArray list = new JSONArray();
        for (int i = 1; i <= term; i++) {
            double share = i == 1 ? BillsArea.days(from) / 30.0 : 1;
            double chargesBefore = round(charges), interest = round(left * INTEREST_RATIO * share);
            charges += left * (INTEREST_RATIO + SERVICE_RATIO) * share;
            double service = round(round(charges) - chargesBefore - interest);
            double exact = fix - left * (INTEREST_RATIO + SERVICE_RATIO), prime = i == term ? round(money - repaid) : round(exact);
            left -= exact;
            repaid += prime;
            list.put(new JSONObject().put("curTerm", i).put("money", round(prime + interest + service)).put("interest", interest)
                    .put("serviceFee", service).put("poundage", 0).put("primeCost", prime)
                    .put("latestPaymentDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(BillsArea.due(from, i - 1))));
        }
        return list;
    }

    private static double fix(double money, int term) {
        double r = INTEREST_RATIO + SERVICE_RATIO, g = Math.pow(1 + r, term);
        return money * r * g / (g - 1);
    }

    /** The price (with its color and type) that a priceId names in the catalogue's items, or null. */
    private static JSONObject sku(JSONArray items, String priceId) throws JSONException {
        for (int i = 0; items != null && priceId != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONArray prices = item.optJSONArray("prices");
            for (int j = 0; prices != null && j < prices.length(); j++) {
                JSONObject price = prices.getJSONObject(j);
                if (priceId.equals(price.optString("id"))) {
                    return new JSONObject(price.toString()).put("title", item.optString("title"));
                }
            }
        }
        return null;
    }

    private String payUrl(JSONObject order) throws JSONException {
        return "https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=" + order.getString("orderNum")
                + "&total_fee=" + String.format(Locale.US, "%.2f", order.getDouble("firstPay"));
    }

    private JSONObject find(BackendStandIn.User user, String id) throws JSONException {
        for (JSONObject order : orders) {
            if (String.valueOf(order.getInt("orderId")).equals(id) && order.getString("phone").equals(user.phone)) return order;
        }
        return null;
    }

    private static double num(Map<String, String> p, String key, double otherwise) {
        try {
            return p.containsKey(key) ? Double.parseDouble(p.get(key)) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String str(Map<String, String> p, String key, String otherwise) {
        return p.containsKey(key) && !"null".equals(p.get(key)) ? p.get(key) : otherwise;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
