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
 * BILL_INFO_NEW, PAY_BILLS): the bills are the terms of the user's confirmed instalment orders
 * (OrdersArea's: mall, cash, recharge, merchant), each answer computed from them by due date.
 * Term k of an order falls due on the payment day k - 1 months after the first one from the
 * order's day on; an unpaid term past its due date, by the stand-in's date, is overdue and
 * carries a late fee. A bank-card payment (payStatus 1) settles the terms at once; an Alipay
 * payment answers the web cashier's address, and that cashier, an outside host, takes no money
 * here, so the terms stay unpaid until paidElsewhere says otherwise.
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

        Order(JSONObject order) throws JSONException {
            this.id = order.getInt("orderId");
            this.orderType = order.getInt("orderType");
            this.channel = order.getInt("channel");
            // A cash order settled at once waives its service fee.
            this.hasFreeServiceFee = orderType == 1 ? 1 : 0;
            this.title = order.getString("title");
            // The sum it finances: the goods' price less the first payment, what its terms are made from.
            this.price = order.getDouble("itemPrice") - order.getDouble("firstPay");
            this.orderTime = order.getLong("orderTime");
            this.orderNum = order.getString("orderNum");
        }
    }

    /** One term of an order: state 0 unpaid, 3 paid; lateFee -1 while none. */
    public class Term {
        public final Order order;
        public final int id, currentTerm;
        public final double primeCost, interest, serviceFee;
        public final long latestPaymentDate;
        public final int state;

        Term(Order order, JSONObject term) throws JSONException {
            this.order = order;
            this.currentTerm = term.getInt("curTerm");
            this.id = order.id * 100 + currentTerm;
            this.primeCost = term.getDouble("primeCost");
            this.interest = term.getDouble("interest");
            this.serviceFee = term.getDouble("serviceFee");
            this.latestPaymentDate = BillsArea.due(order.orderTime, currentTerm - 1);
            this.state = paidLateFees.containsKey(id) ? 3 : 0;
        }

        public double money() {
            return primeCost + interest + serviceFee;
        }

        /** 0.5% of the money per day past the due date while unpaid; what was paid once paid; else -1. */
        public double lateFee() {
            if (state == 3) return paidLateFees.get(id);
            long days = (today() - latestPaymentDate) / 86400000L;
            return days > 0 ? Math.round(money() * 0.5 * days) / 100.0 : -1;
        }

        /** What paying it costs now: the money plus any late fee. */
        public double due() {
            return money() + Math.max(lateFee(), 0);
        }

        private void pay() {
            paidLateFees.put(id, lateFee());
        }
    }

    private final BackendStandIn backend;
    /** The late fee paid with each paid term, by term id. */
    private final Map<Integer, Double> paidLateFees = new HashMap<>();

    public BillsArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /** The user's instalment orders, oldest first, with their terms. */
    public List<Order> orders(String phone) throws JSONException {
        List<Order> list = new ArrayList<>();
        for (JSONObject made : backend.area(OrdersArea.class).orders) {
            if (!made.getString("phone").equals(phone) || !made.getBoolean("confirmed") || made.getInt("term") == 0) continue;
            Order o = new Order(made);
            JSONArray terms = OrdersArea.terms(o.price, made.getInt("term"), o.orderTime);
            for (int i = 0; i < terms.length(); i++) o.terms.add(new Term(o, terms.getJSONObject(i)));
            list.add(o);
        }
        return list;
    }

    /** A term paid where the stand-in can't see it (the Alipay cashier): a test says so. */
    public void paidElsewhere(String phone, int termId) throws JSONException {
        for (Order o : orders(phone)) {
            for (Term t : o.terms) if (t.id == termId) t.pay();
        }
    }

    /** The start of the stand-in's day, in ms. */
    public long today() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(backend.now());
        return midnight(c);
    }

    /** The due date k months after the current one (the first payment day from the stand-in's day on). */
    public long due(int k) {
        return due(today(), k);
    }

    /** The days from the stand-in's day to the first payment day (what payDay and betweenDay answer). */
    public int daysToFirstPayment() {
        return days(today());
    }

    /** The days from a time's day to the first payment day from it on. */
    public static int days(long from) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        return (int) Math.round((due(from, 0) - midnight(c)) / 86400000.0);
    }

    /** The payment day k months after the first one from a time on. */
    public static long due(long from, int k) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        if (c.get(Calendar.DAY_OF_MONTH) > PAYMENT_DAY) c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, PAYMENT_DAY);
        c.add(Calendar.MONTH, k);
        return midnight(c);
    }

    private static long midnight(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The bill state of the purse and the user tab: this and next month's debt, and what is overdue. */
    public JSONObject summary(String phone) throws JSONException {
        List<Term> terms = new ArrayList<>();
        for (Order o : orders(phone)) terms.addAll(o.terms);
        double overdue = 0;
        for (Term t : terms) {
            if (t.state != 3 && t.latestPaymentDate < today()) overdue += t.due();
        }
        JSONObject bills = bills(terms, new ArrayList<Term>(), due(0));
        return new JSONObject().put("hasBill", bills.getInt("hasBill")).put("hasYuqiBefore", bills.getInt("hasYuqiBefore"))
                .put("curMonthDebt", bills.getDouble("curMonthDebt")).put("nextMonthDebt", bills.getDouble("nextMonthDebt"))
                .put("money", overdue).put("lateFee", lateFees(terms));
    }

    private double lateFees(List<Term> terms) {
        double lateFee = 0;
        for (Term t : terms) {
            if (t.state != 3) lateFee += Math.max(t.lateFee(), 0);
        }
        return lateFee;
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
        List<Order> mine = orders(user.phone);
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
                        .put("current_timestamp", backend.now()).put("list", array(overdue)));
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
                for (Term t : paying) t.pay();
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
        double alipayTotal = 0, hyTotal = 0;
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
        }
        return new JSONObject().put("hasBill", all.isEmpty() ? 0 : 1).put("hasYuqiBefore", hasYuqiBefore)
                .put("curMonthDebt", cur).put("nextMonthDebt", next).put("paymentDay", day(date))
                .put("alipayBills", alipay).put("hyBills", hy).put("hasPayBills", paid)
                .put("alipayTotalMoney", alipayTotal).put("hyTotalMoney", hyTotal)
                .put("totalMoney", alipayTotal + hyTotal).put("totalLateFee", lateFees(shown));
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
                .put("serviceFee", t.serviceFee).put("orderNum", o.orderNum).put("channel", o.channel).put("hyPayProcessing", 0);
    }
}
