package com.brivenor.amer.backend;

import com.brivenor.amer.common.ApiAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's bills and repayment service (BILL_FOR_MONTH, MY_BILLS, YUQI_BILLS,
 * BILL_INFO_NEW, PAY_BILLS): the user's instalment orders and their terms, kept here in memory,
 * each bill answer computed from them by due date. Terms fall due on the payment day of each
 * month; an unpaid term past its due date is overdue and carries a late fee. A bank-card payment
 * (payStatus 1) settles the terms at once; an Alipay payment answers the web cashier's address,
 * and that cashier, an outside host, takes no money here, so the terms stay unpaid.
 */
public class BillsArea implements BackendStandIn.Area {

    /** The day of the month terms fall due on. */
    public static final int PAYMENT_DAY = 10;

    /** One instalment order: orderType 0 mall, 1 cash, 2 recharge, 3 merchant; channel 0 Alipay, 1 bank card. */
    public static class Order {
        public final int id, orderType, channel, hasFreeServiceFee;
        public final String title, orderNum;
        public final double price;
        public final long orderTime;
        public final List<Term> terms = new ArrayList<>();

        Order(int id, int orderType, int channel, int hasFreeServiceFee, String title, double price, long orderTime) {
            this.id = id;
            this.orderType = orderType;
            this.channel = channel;
            this.hasFreeServiceFee = hasFreeServiceFee;
            this.title = title;
            this.price = price;
            this.orderTime = orderTime;
            this.orderNum = "8310" + orderTime + id;
        }
    }

    /** One term of an order: state 0 unpaid, 3 paid; lateFee -1 while none. */
    public static class Term {
        public final Order order;
        public final int id, currentTerm;
        public final double primeCost, interest;
        public final long latestPaymentDate;
        public int state;
        public double paidLateFee = -1;

        Term(Order order, int currentTerm, double primeCost, double interest, long latestPaymentDate) {
            this.order = order;
            this.id = order.id * 10 + currentTerm;
            this.currentTerm = currentTerm;
            this.primeCost = primeCost;
            this.interest = interest;
            this.latestPaymentDate = latestPaymentDate;
        }

        public double money() {
            return primeCost + interest;
        }

        /** 0.5% of the money per day past the due date while unpaid; what was paid once paid; else -1. */
        public double lateFee() {
            if (state == 3) return paidLateFee;
            long days = (today() - latestPaymentDate) / 86400000L;
            return days > 0 ? Math.round(money() * 0.5 * days) / 100.0 : -1;
        }

        /** What paying it costs now: the money plus any late fee. */
        public double due() {
            return money() + Math.max(lateFee(), 0);
        }
    }

    /** The instalment orders by the phone of their user. */
    public final Map<String, List<Order>> orders = new HashMap<>();

    public BillsArea(BackendStandIn backend) {
        // The test user: a mall order paid by Alipay (one term paid, one overdue, one due now,
        // three to come) and a cash order paid by bank card (three terms from now on).
        List<Order> list = new ArrayList<>();
        Order mall = new Order(101, 0, 0, 0, "蓝牙耳机", 600, due(-3));
        for (int i = 1; i <= 6; i++) mall.terms.add(new Term(mall, i, 100, 10, due(i - 3)));
        mall.terms.get(0).state = 3;
        Order cash = new Order(102, 1, 1, 1, "现金白条", 900, due(-1));
        for (int i = 1; i <= 3; i++) cash.terms.add(new Term(cash, i, 300, 15, due(i - 1)));
        list.add(mall);
        list.add(cash);
        orders.put("13800000000", list);
    }

    /** The start of today, in ms. */
    static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The due date k months after the current one (the first payment day from today on). */
    public static long due(int k) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today());
        if (c.get(Calendar.DAY_OF_MONTH) > PAYMENT_DAY) c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, PAYMENT_DAY);
        c.add(Calendar.MONTH, k);
        return c.getTimeInMillis();
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(ms);
    }

    @Override
    public JSONObject answer(ApiAction action, Map<String, String> params, BackendStandIn.User user) throws JSONException {
        switch (action) {
            case BILL_FOR_MONTH: case MY_BILLS: case YUQI_BILLS: case BILL_INFO_NEW: case PAY_BILLS:
                break;
            default:
                return null;
        }
        if (user == null) return BackendStandIn.error(1, "请先登录");
        List<Order> mine = orders.containsKey(user.phone) ? orders.get(user.phone) : new ArrayList<Order>();
        List<Term> terms = new ArrayList<>();
        for (Order o : mine) terms.addAll(o.terms);
        switch (action) {
            case BILL_FOR_MONTH: {
                // One row per due date with something unpaid, earliest first.
                Map<Long, Double> byDate = new java.util.TreeMap<>();
                for (Term t : terms) {
                    if (t.state == 3) continue;
                    Double sum = byDate.get(t.latestPaymentDate);
                    byDate.put(t.latestPaymentDate, (sum == null ? 0 : sum) + t.due());
                }
                JSONArray rows = new JSONArray();
                for (Map.Entry<Long, Double> e : byDate.entrySet()) {
                    rows.put(new JSONObject().put("payMoney", e.getValue()).put("latestPaymentDate", day(e.getKey()))
                            .put("isCurMonth", e.getKey() == due(0) ? 1 : 0).put("isYuqi", e.getKey() < today() ? 1 : 0));
                }
                return BackendStandIn.ok(new JSONObject().put("list", rows));
            }
            case MY_BILLS: {
                // type 0 the current due date, 1 the next one, -1 the date given.
                long date;
                String type = params.get("type");
                if ("0".equals(type)) date = due(0);
                else if ("1".equals(type)) date = due(1);
                else if ("-1".equals(type)) {
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(params.get("date"))).getTime();
                    } catch (ParseException e) {
                        return BackendStandIn.error(1, "日期有误");
                    }
                } else return BackendStandIn.error(1, "参数有误");
                List<Term> onDate = new ArrayList<>();
                for (Term t : terms) {
                    if (t.latestPaymentDate == date) onDate.add(t);
                }
                return BackendStandIn.ok(bills(terms, onDate, date).put("billList", array(onDate)));
            }
            case YUQI_BILLS: {
                List<Term> overdue = new ArrayList<>();
                for (Term t : terms) {
                    if (t.state != 3 && t.latestPaymentDate < today()) overdue.add(t);
                }
                return BackendStandIn.ok(bills(terms, overdue, due(0))
                        .put("current_timestamp", System.currentTimeMillis()).put("list", array(overdue)));
            }
            case BILL_INFO_NEW: {
                for (Order o : mine) {
                    if (String.valueOf(o.id).equals(params.get("id")) && String.valueOf(o.orderType).equals(params.get("orderType"))) {
                        // payMoney: what settling every unpaid term costs with the service fee waived.
                        double payMoney = 0;
                        for (Term t : o.terms) {
                            if (t.state != 3) payMoney += t.primeCost + Math.max(t.lateFee(), 0);
                        }
                        return BackendStandIn.ok(new JSONObject().put("id", o.id).put("title", o.title).put("price", o.price)
                                .put("term", o.terms.size()).put("orderNum", o.orderNum).put("orderTime", o.orderTime)
                                .put("hasFreeServiceFee", o.hasFreeServiceFee).put("payMoney", payMoney)
                                .put("termList", array(o.terms)).put("yuqiReceiveChannel", o.channel));
                    }
                }
                return BackendStandIn.error(1, "订单不存在");
            }
            default: { // PAY_BILLS
                List<Term> paying = new ArrayList<>();
                for (String id : String.valueOf(params.get("billIdListString")).split(",")) {
                    Term found = null;
                    for (Term t : terms) {
                        if (String.valueOf(t.id).equals(id.trim())) found = t;
                    }
                    if (found == null) return BackendStandIn.error(1, "账单不存在");
                    if (found.state == 3) return BackendStandIn.error(1, "该账单已还清");
                    paying.add(found);
                }
                if ("1".equals(params.get("payType"))) {
                    // Settling a fee-free order at once: the last term's id stands for all its unpaid terms.
                    Order o = paying.get(0).order;
                    if (o.hasFreeServiceFee != 1) return BackendStandIn.error(1, "该订单不可免服务费");
                    paying.clear();
                    for (Term t : o.terms) {
                        if (t.state != 3) paying.add(t);
                    }
                }
                if (!"1".equals(params.get("payStatus"))) {
                    return BackendStandIn.ok(new JSONObject().put("alipay_url", "alipayCashierFTL?billIds=" + params.get("billIdListString")));
                }
                if (params.get("bankCardId") == null || params.get("bankCardId").isEmpty()) {
                    return BackendStandIn.error(1, "请选择还款银行卡");
                }
                for (Term t : paying) {
                    t.paidLateFee = t.lateFee();
                    t.state = 3;
                }
                return BackendStandIn.ok(new JSONObject().put("state", 1));
            }
        }
    }

    /** The bills answer both screen families read, over the terms shown (at one due date, or overdue). */
    private JSONObject bills(List<Term> all, List<Term> shown, long date) throws JSONException {
        int hasYuqiBefore = 0;
        double cur = 0, next = 0;
        for (Term t : all) {
            if (t.state == 3) continue;
            if (t.latestPaymentDate < today()) hasYuqiBefore = 1;
            if (t.latestPaymentDate == due(0)) cur += t.money();
            if (t.latestPaymentDate == due(1)) next += t.money();
        }
        JSONArray alipay = new JSONArray(), hy = new JSONArray(), paid = new JSONArray();
        double alipayTotal = 0, hyTotal = 0, lateFee = 0;
        for (Term t : shown) {
            if (t.state == 3) {
                paid.put(json(t));
            } else if (t.order.channel == 1) {
                hy.put(json(t));
                hyTotal += t.due();
            } else {
                alipay.put(json(t));
                alipayTotal += t.due();
            }
            if (t.state != 3) lateFee += Math.max(t.lateFee(), 0);
        }
        return new JSONObject().put("hasBill", all.isEmpty() ? 0 : 1).put("hasYuqiBefore", hasYuqiBefore)
                .put("curMonthDebt", cur).put("nextMonthDebt", next).put("paymentDay", day(date))
                .put("alipayBills", alipay).put("hyBills", hy).put("hasPayBills", paid)
                .put("alipayTotalMoney", alipayTotal).put("hyTotalMoney", hyTotal)
                .put("totalMoney", alipayTotal + hyTotal).put("totalLateFee", lateFee);
    }

    private static JSONArray array(List<Term> terms) throws JSONException {
        JSONArray array = new JSONArray();
        for (Term t : terms) array.put(json(t));
        return array;
    }

    /** A term in the keys both BillDetails and NewBillsInfo.AlipayBillsBean read. */
    public static JSONObject json(Term t) throws JSONException {
        Order o = t.order;
        return new JSONObject().put("id", t.id).put("orderType", o.orderType).put("orderId", o.id)
                .put("currentTerm", t.currentTerm).put("state", t.state).put("term", o.terms.size()).put("title", o.title)
                .put("money", t.money()).put("lateFee", t.lateFee()).put("latestPaymentDate", t.latestPaymentDate)
                .put("addTime", o.orderTime).put("primeCost", t.primeCost).put("interest", t.interest)
                .put("serviceFee", t.interest).put("orderNum", o.orderNum).put("channel", o.channel).put("hyPayProcessing", 0);
    }
}
