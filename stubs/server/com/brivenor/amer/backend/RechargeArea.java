/*
 * Serves the recharge actions from the catalogue's "recharge" object, which is read once at
 * construction. It answers with banners by page id and card lists by recharge type (1 phone, 2
 * data, 4 oil, 3 memberships kept under "vip"). An order is checked against the card found by type
 * and cardId, its runState, the number's format and its price, which is springPrice unless that is
 * zero. The client's money or itemPrice must equal that price to within 0.001. A one-time order
 * must pay the whole price up front and is submitted to OrdersArea at once, with a payment link.
 * An instalment order also needs a term, a card id and enough credit left before OrdersArea
 * pre-submits it.
 */
package com.brivenor.amer.backend;

import com.brivenor.amer.common.ApiAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the backend's recharge service (XNYW_*): the banners of the recharge screens, the
 * phone-credit, mobile-data and oil cards for a number, the membership cards and their terms (all
 * from catalogue.json's "recharge" key), and recharge orders, checked against those cards and
 * recorded as the order service's orders (OrdersArea), which then confirms, shows and pays them.
 */
public class RechargeArea implements BackendStandIn.Area {

    private static final int PAGE_SIZE = 10;

    private final BackendStandIn backend;
    private final JSONObject recharge;

    public RechargeArea(BackendStandIn backend) {
        this.backend = backend;
        this.recharge = backend.catalogue.optJSONObject("recharge");
    }

    @Override
    public JSONObject answer(ApiAction action, Map<String, String> p, BackendStandIn.User user) throws JSONException {
        switch (action) {
            case XNYW_BANNER: {
                String img = recharge.getJSONObject("banners").optString(String.valueOf(p.get("page_id")), null);
                if (img == null) return BackendStandIn.error(1, "暂无广告");
                return BackendStandIn.ok(new JSONObject().put("banner", new JSONObject().put("img", img)));
            }
            case XNYW_RECHARGE_CARD_LIST:
                return cardList(str(p, "number"), (int) num(p, "rechargeType", 0));
            case XNYW_MEMBERSHIP_CARD_LIST: {
                JSONArray vip = recharge.getJSONArray("vip"), list = new JSONArray();
                int page = Math.max(1, (int) num(p, "page", 1));
                for (int i = (page - 1) * PAGE_SIZE; i < vip.length() && i < page * PAGE_SIZE; i++) {
                    JSONObject card = vip.getJSONObject(i);
                    StringBuilder types = new StringBuilder();
                    for (Iterator<String> it = card.getJSONObject("types").keys(); it.hasNext(); ) {
                        types.append(types.length() == 0 ? "" : ",").append(it.next());
                    }
                    list.put(new JSONObject().put("id", card.getInt("id")).put("name", card.getString("name"))
                            .put("img", card.getString("img")).put("cardTypes", types.toString()));
                }
                return BackendStandIn.ok(new JSONObject().put("card_list", list));
            }
            case XNYW_MEMBERSHIP_CARD_DETAIL: {
                JSONObject card = null;
                JSONArray vip = recharge.getJSONArray("vip");
                for (int i = 0; i < vip.length(); i++) {
                    if (String.valueOf(vip.getJSONObject(i).getInt("id")).equals(p.get("cardId"))) card = vip.getJSONObject(i);
                }
                JSONArray terms = card == null ? null : card.getJSONObject("types").optJSONArray(str(p, "cardName"));
                if (terms == null) return BackendStandIn.error(1, "会员卡不存在");
                JSONArray list = new JSONArray();
                for (int i = 0; i < terms.length(); i++) list.put(card(terms.getJSONObject(i), 0));
                return BackendStandIn.ok(new JSONObject().put("card_list", list));
            }
            case XNYW_SUBMIT_RECHARGE_ORDER: case XNYW_PRE_SUBMIT_RECHARGE_ORDER:
                return order(action == ApiAction.XNYW_PRE_SUBMIT_RECHARGE_ORDER, p, user);
            default:
                return null;
        }
    }

    /** The cards of a recharge type for a number: its operator and province, and the cards priced for it. */
    private JSONObject cardList(String number, int type) throws JSONException {
        String group = group(type);
        if (group == null) return BackendStandIn.error(1, "充值类型有误");
        if (!number.isEmpty() && !valid(type, number) || type != 4 && number.isEmpty()) {
            return BackendStandIn.error(1, type == 4 ? "输入的油卡有误" : "手机号码有误");
        }
        int operator = operator(type, number);
        String name = type == 4 ? new String[]{"", "中国石化", "中国石油"}[operator]
                : new String[]{"", "中国移动", "中国联通", "中国电信"}[operator];
        String province = type == 4 || number.isEmpty() ? "" : recharge.getJSONObject("provinces").optString(number.substring(0, 3), "全国");
        JSONArray cards = recharge.getJSONArray(group), list = new JSONArray();
        for (int i = 0; i < cards.length(); i++) list.put(card(cards.getJSONObject(i), operator));
        return BackendStandIn.ok(new JSONObject().put("province", province).put("operatorName", name).put("card_list", list));
    }

    /**
     * A recharge order: one-time (XNYW_SUBMIT_RECHARGE_ORDER, paid in full at once) or by instalments
     * (XNYW_PRE_SUBMIT_RECHARGE_ORDER, confirmed with the SMS code the order service sends).
     */
    private JSONObject order(boolean instalments, Map<String, String> p, BackendStandIn.User user) throws JSONException {
        if (user == null) return BackendStandIn.error(2, "请先登录");
        int type = (int) num(p, "rechargeType", 0);
        JSONObject card = find(type, str(p, "cardId"));
        if (card == null) return BackendStandIn.error(1, "充值卡不存在");
        if (card.optInt("runState", 1) == 0) return BackendStandIn.error(1, "Sorry,正在备货中...");
        if (!valid(type, str(p, "rechargeNumber"))) return BackendStandIn.error(1, type == 4 ? "输入的油卡有误" : "充值号码有误");
        double price = card.getDouble("springPrice") != 0 ? card.getDouble("springPrice") : card.getDouble("price");
        double money = num(p, instalments ? "money" : "itemPrice", -1), firstPay = num(p, "firstPay", -1);
        if (Math.abs(money - price) > 0.001) return BackendStandIn.error(1, "商品价格已变动，请重新下单");
        if (firstPay < 0 || firstPay > price + 0.001 || !instalments && Math.abs(firstPay - price) > 0.001) {
            return BackendStandIn.error(1, "首付金额有误");
        }
        OrdersArea orders = backend.area(OrdersArea.class);
        Map<String, String> params = new HashMap<>(p);
        params.put("nominalValue", String.valueOf(card.optDouble("nominalValue", price)));
        if (!instalments) {
            int id = orders.submit(user, "recharge", params);
            JSONObject data = new JSONObject().put("orderId", id);
            for (JSONObject order : orders.orders) {
                if (order.getInt("orderId") == id) {
                    data.put("alipay_url", "https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=" + order.getString("orderNum")
                            + "&total_fee=" + String.format(Locale.US, "%.2f", order.getDouble("firstPay")));
                }
            }
            return BackendStandIn.ok(data);
        }
        if (num(p, "term", 0) <= 0) return BackendStandIn.error(1, "请选择分期期数");
        if (num(p, "bankCard_id", -1) < 0) return BackendStandIn.error(1, "请先绑定还款银行卡");
        if (price - firstPay > orders.available(user)) return BackendStandIn.error(1, "可用额度不足");
        return BackendStandIn.ok(new JSONObject().put("preOrderId", orders.preSubmit(user, "recharge", params)));
    }

    /** The card a cardId names among the cards of a recharge type (for memberships, among all terms), or null. */
    private JSONObject find(int type, String id) throws JSONException {
        JSONArray cards = new JSONArray();
        if (type == 3) {
            JSONArray vip = recharge.getJSONArray("vip");
            for (int i = 0; i < vip.length(); i++) {
                JSONObject types = vip.getJSONObject(i).getJSONObject("types");
                for (Iterator<String> it = types.keys(); it.hasNext(); ) {
                    JSONArray terms = types.getJSONArray(it.next());
                    for (int j = 0; j < terms.length(); j++) cards.put(terms.getJSONObject(j));
                }
            }
        } else if (group(type) != null) {
            cards = recharge.getJSONArray(group(type));
        }
        for (int i = 0; i < cards.length(); i++) {
            if (String.valueOf(cards.getJSONObject(i).getInt("id")).equals(id)) return cards.getJSONObject(i);
        }
        return null;
    }

    /** A card as the screens read it (RechargeInfo.CardListBean / VipcardTermInfo.CardListBean). */
    private static JSONObject card(JSONObject c, int operator) throws JSONException {
        return new JSONObject(c.toString()).put("runState", c.optInt("runState", 1))
                .put("limitFirstPay", c.optDouble("limitFirstPay", 0)).put("operatorCode", operator);
    }

    private static String group(int type) {
        return type == 1 ? "phone" : type == 2 ? "data" : type == 4 ? "oil" : null;
    }

    /** A mobile number for phone credit and data; 19 digits from 1 (Sinopec) or 16 from 9 (PetroChina) for an oil card. */
    private static boolean valid(int type, String number) {
        if (type == 4) return number.matches("1\\d{18}|9\\d{15}");
        return type == 3 ? !number.trim().isEmpty() : number.matches("1\\d{10}");
    }

    /**
     * Oil: 1 Sinopec, 2 PetroChina; other numbers: 1 China Mobile, 2 China Unicom, 3 China Telecom,
     * by prefix. The card list and the order service both ask it.
     */
    static int operator(int type, String number) {
        if (number.length() < 3) return 0;
        if (type == 4) return number.startsWith("1") ? 1 : 2;
        String head = number.substring(0, 3);
        return "130 131 132 155 156 185 186 176".contains(head) ? 2 : "133 153 180 181 189 177".contains(head) ? 3 : 1;
    }

    private static String str(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static double num(Map<String, String> p, String key, double otherwise) {
        try {
            return p.containsKey(key) ? Double.parseDouble(p.get(key)) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
