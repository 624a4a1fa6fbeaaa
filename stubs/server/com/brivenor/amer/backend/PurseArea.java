/*
 * Answers the purse and loan-market actions from in-memory state and returns null for any other
 * action. The LOANMARKET_* actions need no login and read only the catalogue's platforms array,
 * which is filtered, sorted and paged in platformList. The per-user actions go through userAnswer
 * only when a session user is present, using that user's Credit, which credit creates on first use
 * and keeps in the credits map keyed by phone. Most other figures come from the other areas
 * through backend.area: AccountArea (transaction password, invite money), IdentityArea
 * (identification, cards), OrdersArea (credit line, orders), BillsArea (bill dates) and ShellArea
 * (profile fields).
 */
package com.brivenor.amer.backend;

import com.brivenor.amer.common.ApiAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's purse and loan market: each user's credit summary and bill state
 * (CREDIT_PACKET_INFO, CREDIT_INFO), cash by instalments (SUBMIT_CREDIT_ORDER,
 * PRE_SUBMIT_CREDIT_ORDER, recorded as orders of the OrdersArea, whose CONFIRM_SUBMIT_ORDER takes
 * the SMS code), invite-reward cash-outs (EXTRACT_MONEY, MY_EXCHANGE_LOG) and the lending
 * platforms of the catalogue (catalogue.json "platforms": LOANMARKET_*, PLATFORM_LIST).
 */
public class PurseArea implements BackendStandIn.Area {

    /** The answer when no session cookie came with the request. */
    public static final int NOT_LOGGED_IN = 2;
    private static final int PAGE_SIZE = 10;

    /** One user's cash terms and cash-outs (identification, cards, credit and bills are other areas'). */
    public static class Credit {
        public int minTerm = 1, maxTerm = 12;
        /** The most that may be drawn as cash (less when the credit line has less left). */
        public double cashLimit = 5000;
        /** Cash-outs, newest last: resultTime, state (0 pending), money, bankCardID, bankCardBank. */
        public final List<JSONObject> withdrawals = new ArrayList<>();
    }

    private final BackendStandIn backend;
    private final JSONArray platforms;
    public final Map<String, Credit> credits = new HashMap<>();

    public PurseArea(BackendStandIn backend) {
        this.backend = backend;
        platforms = backend.catalogue.optJSONArray("platforms");
    }

    public Credit credit(String phone) {
        Credit credit = credits.get(phone);
        if (credit == null) {
            credit = new Credit();
            credits.put(phone, credit);
        }
        return credit;
    }

    @Override
    public JSONObject answer(ApiAction action, Map<String, String> p, BackendStandIn.User user) throws JSONException {
        switch (action) {
            case LOANMARKET_FIRST_PAGE_INFO: return firstPage();
            case LOANMARKET_PLATFORM_LIST: return BackendStandIn.ok(new JSONObject().put("list", platformList(p)));
            case LOANMARKET_PLATFORM: {
                JSONObject platform = platform(p.get("loanPlatformId"));
                if (platform == null) return BackendStandIn.error(1, "平台不存在");
                JSONObject loan = new JSONObject();
                for (String key : new String[]{"name", "maxMoney", "minMoney", "range", "monthRatio", "dayRange",
                        "monthRange", "applyDesc", "requireDesc", "applyPoint", "platformUrl"}) {
                    loan.put(key, platform.get(key));
                }
                return BackendStandIn.ok(new JSONObject().put("loanPlatform", loan));
            }
            case CREDIT_PACKET_INFO: case CREDIT_INFO: case SUBMIT_CREDIT_ORDER: case PRE_SUBMIT_CREDIT_ORDER:
            case EXTRACT_MONEY: case MY_EXCHANGE_LOG: case PLATFORM_LIST:
                if (user == null) return BackendStandIn.error(NOT_LOGGED_IN, "请先登录");
                return userAnswer(action, p, user, credit(user.phone));
            default:
                return null;
        }
    }

    private JSONObject userAnswer(ApiAction action, Map<String, String> p, BackendStandIn.User user, Credit c) throws JSONException {
        switch (action) {
            case CREDIT_PACKET_INFO: {
                double available = available(user);
                OrdersArea orders = backend.area(OrdersArea.class);
                ShellArea.Profile profile = backend.area(ShellArea.class).profile(user.phone);
                // The user's first bound card (IdentityArea's); empty while none is.
                IdentityArea identity = backend.area(IdentityArea.class);
                IdentityArea.Card card = identity.firstCard(user.phone);
                return BackendStandIn.ok(new JSONObject().put("hasIdentified", identified(user))
                        .put("creditAvailableMoney", cashAvailable(user)).put("isFirstBuy", instalments(user).isEmpty() ? 1 : 0)
                        .put("limitMoney", orders.creditLimit).put("creditRate", OrdersArea.INTEREST_RATIO + OrdersArea.SERVICE_RATIO)
                        .put("maxTerm", c.maxTerm).put("alipay", "").put("availableMoney", available)
                        .put("hasSetTransactionPassword", password(user) == null ? 0 : 1)
                        .put("creditLimitMoney", orders.creditLimit).put("bankCardBank", card == null ? "" : card.bankName)
                        .put("minTerm", c.minTerm).put("bankCardName", card == null ? "" : identity.identity(user.phone).realName)
                        .put("firstCreditRate", OrdersArea.INTEREST_RATIO).put("bankCardID", card == null ? "" : card.accNo)
                        .put("paymentDay", BillsArea.PAYMENT_DAY).put("billDay", profile.billDay).put("channel", profile.channel)
                        .put("hasGetPhoneList", 1).put("betweenDay", backend.area(BillsArea.class).daysToFirstPayment())
                        .put("bankCard_id", card == null ? "" : String.valueOf(card.id))
                        .put("state", profile.state).put("mobile", user.phone));
            }
            case CREDIT_INFO:
                // The bills' own state: this and next month's debt, what is overdue and its late fee.
                return BackendStandIn.ok(backend.area(BillsArea.class).summary(user.phone)
                        .put("isPayForHy", backend.area(ShellArea.class).profile(user.phone).isPayForHy));
            case SUBMIT_CREDIT_ORDER: case PRE_SUBMIT_CREDIT_ORDER: {
                boolean sms = action == ApiAction.PRE_SUBMIT_CREDIT_ORDER;
                if (!sms && (password(user) == null || !password(user).equals(p.get("transactionPassword")))) {
                    return BackendStandIn.error(1, "交易密码错误");
                }
                if (identified(user) != 1) return BackendStandIn.error(1, "请先完成认证");
                if (backend.area(IdentityArea.class).card(user.phone, p.get("bankCard_id"), p.get("bankCardID")) == null) {
                    return BackendStandIn.error(1, "请添加银行卡");
                }
                double money = num(p.get("money"));
                int term = (int) num(p.get("term"));
                if (money < 200) return BackendStandIn.error(1, "提现金额至少200");
                if (money > cashAvailable(user)) return BackendStandIn.error(1, "可取现额度不足");
                if (term < 1 || term > c.maxTerm) return BackendStandIn.error(1, "分期期数有误");
                OrdersArea orders = backend.area(OrdersArea.class);
                if (sms) return BackendStandIn.ok(new JSONObject().put("preOrderId", orders.preSubmit(user, "credit", p)));
                return BackendStandIn.ok(new JSONObject().put("orderId", orders.submit(user, "credit", p)));
            }
            case EXTRACT_MONEY: {
                if (empty(p.get("password"))) return BackendStandIn.error(1, "请输入交易密码");
                if (!p.get("password").equals(password(user))) return BackendStandIn.error(1, "交易密码错误");
                if (empty(p.get("bankCardID")) || empty(p.get("bankCardBank"))) return BackendStandIn.error(1, "银行卡不能为空");
                int money = (int) num(p.get("extractMoney"));
                if (money <= 0) return BackendStandIn.error(1, "请输入正确的金额");
                if (money > inviteLeft(user)) return BackendStandIn.error(1, "超出可取现金额");
                c.withdrawals.add(new JSONObject().put("resultTime", System.currentTimeMillis()).put("state", 0)
                        .put("money", money).put("bankCardID", p.get("bankCardID")).put("bankCardBank", p.get("bankCardBank")));
                return BackendStandIn.ok(new JSONObject().put("money", money));
            }
            case MY_EXCHANGE_LOG: {
                JSONArray list = new JSONArray();
                for (int i = c.withdrawals.size() - 1; i >= 0; i--) list.put(c.withdrawals.get(i));
                return BackendStandIn.ok(new JSONObject().put("list", list));
            }
            default: { // PLATFORM_LIST: the other lenders, a page of pageSize
                int size = (int) num(p.get("pageSize")), from = ((int) num(p.get("page")) - 1) * size;
                JSONArray list = new JSONArray();
                for (int i = Math.max(from, 0); i < platforms.length() && i < from + size; i++) {
                    JSONObject platform = platforms.getJSONObject(i);
                    list.put(new JSONObject().put("platformName", platform.getString("name"))
                            .put("logoUrl", platform.getString("logo")).put("platformUrl", platform.getString("platformUrl"))
                            .put("minLimitMoney", platform.getInt("minMoney")).put("maxLimitMoney", platform.getInt("maxMoney"))
                            .put("intro", platform.getString("platformDesc") + ",月利率" + platform.getDouble("monthRatio") + "%,"
                                    + platform.getString("range")));
                }
                return BackendStandIn.ok(new JSONObject().put("list", list));
            }
        }
    }

    /** The market tab: new platforms (state 1), the others by pass rate, banners, recent loans, the credit card page. */
    private JSONObject firstPage() throws JSONException {
        JSONArray newList = new JSONArray(), highList = new JSONArray(), banners = new JSONArray(), slides = new JSONArray();
        for (int i = 0; i < platforms.length(); i++) {
            JSONObject platform = platforms.getJSONObject(i);
            (platform.getInt("platformState") == 1 ? newList : highList).put(bean(platform));
            if (platform.has("banner")) {
                banners.put(new JSONObject().put("imgUrl", platform.getString("banner")).put("url", platform.getString("platformUrl")));
            }
            slides.put(new JSONObject().put("phone", platform.getString("tail")).put("name", platform.getString("name"))
                    .put("money", String.valueOf(platform.getInt("minMoney"))));
        }
        return BackendStandIn.ok(new JSONObject().put("newList", newList).put("highList", highList)
                .put("bannerList", banners).put("slideList", slides).put("creditCardUrl", "creditCardFTL"));
    }

    /** The platforms that match the money option, role, materials and usage, in the sort asked for, one page. */
    private JSONArray platformList(Map<String, String> p) throws JSONException {
        int[][] ranges = {{0, Integer.MAX_VALUE}, {0, 1999}, {2000, 5000}, {5000, 10000}, {10001, Integer.MAX_VALUE}};
        int option = (int) num(p.get("moneyOption"));
        int[] range = ranges[option >= 0 && option < ranges.length ? option : 0];
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < platforms.length(); i++) {
            JSONObject platform = platforms.getJSONObject(i);
            if (platform.getInt("minMoney") <= range[1] && platform.getInt("maxMoney") >= range[0]
                    && matches(platform.getString("roles"), p.get("userRole"))
                    && matches(platform.getString("materials"), p.get("userMaterial"))
                    && matches(platform.getString("usages"), p.get("userUsage"))) {
                found.add(platform);
            }
        }
        final int type = (int) num(p.get("type"));
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                switch (type) {
                    case 1: return b.optInt("id") - a.optInt("id");
                    case 2: return (b.optInt("platformState") == 2 ? 1 : 0) - (a.optInt("platformState") == 2 ? 1 : 0);
                    case 3: return Double.compare(a.optDouble("monthRatio"), b.optDouble("monthRatio"));
                    case 4: return b.optInt("maxMoney") - a.optInt("maxMoney");
                    default: return a.optInt("id") - b.optInt("id");
                }
            }
        });
        JSONArray list = new JSONArray();
        int from = ((int) Math.max(num(p.get("page")), 1) - 1) * PAGE_SIZE;
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) list.put(bean(found.get(i)));
        return list;
    }

    /** True when nothing was chosen, or one of the chosen (comma list) is among the platform's. */
    private static boolean matches(String platform, String chosen) {
        if (empty(chosen)) return true;
        for (String one : chosen.split(",")) {
            if (!one.isEmpty() && ("," + platform + ",").contains("," + one + ",")) return true;
        }
        return false;
    }

    private static JSONObject bean(JSONObject platform) throws JSONException {
        JSONObject bean = new JSONObject();
        for (String key : new String[]{"id", "logo", "name", "maxMoney", "minMoney", "monthRatio", "platformDesc", "userCount", "platformState"}) {
            bean.put(key, platform.get(key));
        }
        return bean;
    }

    private JSONObject platform(String id) throws JSONException {
        for (int i = 0; i < platforms.length(); i++) {
            if (String.valueOf(platforms.getJSONObject(i).getInt("id")).equals(id)) return platforms.getJSONObject(i);
        }
        return null;
    }

    /** The payment password the user set (SET_TRANSACTION_PASSWORD, kept by the AccountArea), or null. */
    private String password(BackendStandIn.User user) {
        return backend.area(AccountArea.class).transactionPasswords.get(user.phone);
    }

    private int identified(BackendStandIn.User user) {
        return backend.area(IdentityArea.class).identified(user.phone);
    }

    /** The invite reward still to cash out (the AccountArea's, less the cash-outs kept here). */
    private int inviteLeft(BackendStandIn.User user) throws JSONException {
        return backend.area(AccountArea.class).inviteMoney(user.phone).getInt("limitInviteMoney");
    }

    /** What the user's credit line has left (OrdersArea's: the limit less the unpaid principal of the bills). */
    private double available(BackendStandIn.User user) throws JSONException {
        return backend.area(OrdersArea.class).available(user);
    }

    /** What may be drawn as cash: the cash limit, or less when the credit line has less left. */
    public double cashAvailable(BackendStandIn.User user) throws JSONException {
        return Math.max(0, Math.min(credit(user.phone).cashLimit, available(user)));
    }

    /** The user's confirmed orders paid by instalments. */
    private List<JSONObject> instalments(BackendStandIn.User user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : backend.area(OrdersArea.class).orders) {
            if (order.getString("phone").equals(user.phone) && order.getBoolean("confirmed") && order.getInt("term") > 0) list.add(order);
        }
        return list;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
