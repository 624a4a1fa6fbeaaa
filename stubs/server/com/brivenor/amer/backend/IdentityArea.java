package com.brivenor.amer.backend;

import android.util.Base64;

import com.brivenor.amer.common.ApiAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the backend's identity-verification (risk) service and its bank-card service: each
 * user's verification steps (ID card read from the two uploaded photos, work information, face
 * photos, Zhima credit and data-collection authorisations), the province and school lists the forms
 * pick from, the Zhima and data-collection web pages, and the bank cards bound with an SMS code.
 * The registered user 13800000000 has a name and ID number on record and one bound card.
 */
public class IdentityArea implements BackendStandIn.Area {

    /** The errcode the callers answer by logging out. */
    public static final int NOT_LOGGED_IN = 2;

    /** One user's verification record. state -1 not started, 11 under way at step, 0 under review, 5 rejected, 7 approved. */
    public static class Identity {
        public String realName = "", idNumber = "";
        public int state = -1, step = 0;
        public int hadSetZmOpenId, hasSubmitMobile, hasSubmitJd;
        /** 1 when the user is a student: the carrier authorisation is then optional. */
        public int educationBackground;
        public String salary, workAddress, company, companyPhone, faceImages, zhimaOpenId;
        /** The emergency contact of the contacts step. */
        public String contactName, contactPhone;
    }

    /** A bound card; pending cards carry the SMS code sent for them. */
    public static class Card {
        public int id;
        public String accNo, payCode, bankName, mobile, smsCode;
    }

    /** Card BINs the bank lookup knows: prefix, payCode, bank name. */
    private static final String[][] BINS = {{"622202", "ICBC", "工商银行"}, {"622848", "ABC", "农业银行"},
            {"621700", "CCB", "建设银行"}, {"621661", "BOC", "中国银行"}, {"622588", "CMB", "招商银行"}};
    private static final String[] PAY_CODES = {"ICBC", "ABC", "CCB", "BOC", "BCOM", "CIB", "CITIC", "CEB", "PAB",
            "PSBC", "SHB", "SPDB", "CMBC", "CMB", "GDB", "HXB"};
    private static final String[] BANK_NAMES = {"工商银行", "农业银行", "建设银行", "中国银行", "交通银行", "兴业银行",
            "中信银行", "光大银行", "平安银行", "中国邮政储蓄银行", "上海银行", "浦东发展银行", "中国民生银行", "招商银行",
            "广东发展银行", "华夏银行"};
    /** Provinces with their cities; schools by province and city index (1-based ids). */
    private static final String[][] PROVINCES = {{"北京", "北京"}, {"广东", "广州", "深圳"}, {"浙江", "杭州"}};
    private static final String[][] SCHOOLS = {{"1", "1", "北京大学"}, {"1", "1", "清华大学"},
            {"2", "1", "中山大学"}, {"2", "2", "深圳大学"}, {"3", "1", "浙江大学"}};

    private final BackendStandIn backend;
    private final String base;
    private final Random random = new Random();
    private int nextCardId = 1;
    public final Map<String, Identity> identities = new HashMap<>();
    /** Bound cards and the cards waiting for their SMS code, by the user's phone. */
    public final Map<String, List<Card>> cards = new HashMap<>();
    public final Map<Integer, Card> pendingCards = new HashMap<>();
    /** The data-collection pages opened and not yet agreed to: phone and type, by the page's token. */
    private final Map<String, String[]> collecting = new HashMap<>();

    public IdentityArea(BackendStandIn backend) {
        this.backend = backend;
        base = backend.base;
        Identity seeded = identity("13800000000");
        seeded.realName = "张三";
        seeded.idNumber = "110101199003071234";
        Card card = new Card();
        card.id = nextCardId++;
        card.accNo = "6222020200112233445";
        card.payCode = "ICBC";
        card.bankName = "工商银行";
        card.mobile = "13800000000";
        cards(card.mobile).add(card);
        backend.pages.put("zhimaAuthFTL", "<h1>芝麻信用授权</h1><a id=\"ok\" href=\"zhimaCallback\">同意授权</a>"
                + "<script>document.getElementById('ok').href='zhimaCallback'+location.search+'&success=true';</script>");
        String agree = "<a id=\"ok\" href=\"collectAuthorise\">授权</a>"
                + "<script>document.getElementById('ok').href='collectAuthorise'+location.search;</script>";
        backend.pages.put("collectMobileFTL", "<h1>运营商授权</h1>" + agree);
        backend.pages.put("collectJdFTL", "<h1>京东授权</h1>" + agree);
        // Agreeing on a data-collection page records it and leads on to the page the app takes the status from.
        backend.forms.put("collectAuthorise", new BackendStandIn.Form() {
            @Override
            public Object answer(Map<String, String> params) {
                String[] asked = collecting.remove(params.get("token"));
                if (asked == null) return "<h1>授权已失效</h1>";
                Identity id = identity(asked[0]);
                boolean jd = "jd".equals(asked[1]);
                if (jd) id.hasSubmitJd = 1;
                else id.hasSubmitMobile = 1;
                review(id);
                return "<h1>授权成功</h1><a href=\"collectDone?" + (jd ? "status_jd=1" : "status_mobile=2") + "\">完成</a>";
            }
        });
    }

    /** Approves a record under review, as the backend's reviewers do: the user is then identified. */
    public void approve(String phone) {
        identity(phone).state = 7;
    }

    /** 1 when the user's record is approved, else 0: what every area answers as hasIdentified. */
    public int identified(String phone) {
        return identity(phone).state == 7 ? 1 : 0;
    }

    public Identity identity(String phone) {
        if (!identities.containsKey(phone)) identities.put(phone, new Identity());
        return identities.get(phone);
    }

    public List<Card> cards(String phone) {
        if (!cards.containsKey(phone)) cards.put(phone, new ArrayList<Card>());
        return cards.get(phone);
    }

    /** The user's bound card with this id or this number, or null. */
    public Card card(String phone, String id, String accNo) {
        for (Card card : cards(phone)) {
            if (String.valueOf(card.id).equals(id) || card.accNo.equals(accNo)) return card;
        }
        return null;
    }

    /** The user's first bound card, or null while none is bound. */
    public Card firstCard(String phone) {
        return cards(phone).isEmpty() ? null : cards(phone).get(0);
    }

    /** The id of the user's first bound card, -1 while none is bound (the app's "bind a card" mark). */
    public int cardId(String phone) {
        return firstCard(phone) == null ? -1 : firstCard(phone).id;
    }

    @Override
    public JSONObject answer(ApiAction action, Map<String, String> p, BackendStandIn.User user) throws JSONException {
        switch (action) {
            case PROVINCE_LIST: {
                JSONArray list = new JSONArray();
                for (String[] province : PROVINCES) {
                    JSONArray cities = new JSONArray();
                    for (int i = 1; i < province.length; i++) cities.put(new JSONObject().put("name", province[i]));
                    list.put(new JSONObject().put("name", province[0]).put("cities", cities));
                }
                return BackendStandIn.ok(new JSONObject().put("list", list));
            }
            case SCHOOL_LIST: {
                // 0 for a province or city means any.
                JSONArray list = new JSONArray();
                for (String[] school : SCHOOLS) {
                    if (matches(p.get("privinceId"), school[0]) && matches(p.get("cityId"), school[1])) {
                        list.put(new JSONObject().put("name", school[2]));
                    }
                }
                return BackendStandIn.ok(new JSONObject().put("schoolList", list));
            }
            case MY_IDENTIFY: case RISK_ID_CARD_UPTOKEN: case RISK_ID_CARD_INFO: case RISK_SUBMIT_WORK_INFO:
            case RISK_FACE_UPTOKEN_NEW: case RISK_SUBMIT_FACE_INFO_NEW: case RISK_HAS_EDUCATION_BACKGROUND:
            case RISK_ZMXY_AUTH_URL: case RISK_SUBMIT_ZM_OPEN_ID: case COLLECT_USER:
            case RISK_SUBMIT_CONTACT_INFO:
                if (user == null) return BackendStandIn.error(NOT_LOGGED_IN, "请先登录");
                return identityAnswer(action, p, user.phone, identity(user.phone));
            case BANK_INFO: case PRE_BIND_BANK: case CONFIRM_BIND_BANK: case BANK_CARDS: case UNBIND_BANK_CARD:
                if (user == null) return BackendStandIn.error(NOT_LOGGED_IN, "请先登录");
                return cardAnswer(action, p, user.phone);
            default:
                return null;
        }
    }

    private static boolean matches(String wanted, String id) {
        return wanted == null || "0".equals(wanted) || wanted.equals(id);
    }

    private JSONObject identityAnswer(ApiAction action, Map<String, String> p, String phone, Identity id) throws JSONException {
        switch (action) {
            case MY_IDENTIFY: {
                String message = id.state == 7 ? "您已通过认证" : id.state == -1 ? "您还未进行身份认证" : id.state == 11 ? "您的资料尚未认证完成" : "您的资料正在审核中";
                return BackendStandIn.ok(new JSONObject().put("state", id.state).put("step", id.step).put("isNew", 1)
                        .put("message", message).put("hadSetZmOpenId", id.hadSetZmOpenId)
                        .put("newIdentiInfo", new JSONObject().put("contactName", id.contactName).put("contactPhone", id.contactPhone))
                        .put("hasSubmitMobile", id.hasSubmitMobile).put("hasSubmitJd", id.hasSubmitJd));
            }
            case RISK_ID_CARD_UPTOKEN:
                return BackendStandIn.ok(tokens("idcard/" + phone + "/front-", "idcard/" + phone + "/back-"));
            case RISK_ID_CARD_INFO: {
                if (!uploaded(p.get("frontKey")) || !uploaded(p.get("backKey"))) {
                    return BackendStandIn.error(1, "身份证照片未上传");
                }
                if (id.idNumber.isEmpty()) return BackendStandIn.error(3, "身份证信息无法识别，请重新拍摄");
                if (id.step < 2) {
                    id.state = 11;
                    id.step = 2;
                }
                return BackendStandIn.ok(new JSONObject().put("name", id.realName).put("idNumber", id.idNumber));
            }
            case RISK_SUBMIT_CONTACT_INFO:
                // A resubmit after a rejection (state 5) puts the record back under review.
                if (id.step < 2) return BackendStandIn.error(1, "请先完成基本信息认证");
                id.contactName = p.get("contactName");
                id.contactPhone = p.get("contactPhone");
                if (id.state == 5) id.state = 0;
                return BackendStandIn.ok(new JSONObject());
            case RISK_SUBMIT_WORK_INFO: {
                if (id.step < 2) return BackendStandIn.error(1, "请先完成基本信息认证");
                int salary;
                try {
                    salary = Integer.parseInt(p.get("salary"));
                } catch (NumberFormatException e) {
                    salary = -1;
                }
                if (salary < 0 || salary > 6) return BackendStandIn.error(3, "月收入有误");
                id.salary = p.get("salary");
                id.workAddress = p.get("workAddress");
                id.company = p.get("company");
                id.companyPhone = p.get("companyPhone");
                id.step = Math.max(id.step, 3);
                return BackendStandIn.ok(new JSONObject());
            }
            case RISK_FACE_UPTOKEN_NEW:
                return BackendStandIn.ok(tokens("face/" + phone + "/best-", "face/" + phone + "/env-"));
            case RISK_SUBMIT_FACE_INFO_NEW: {
                String[] keys = String.valueOf(p.get("imgUrl")).split(",");
                if (keys.length != 2 || !uploaded(keys[0]) || !uploaded(keys[1]) || p.get("delta") == null) {
                    return BackendStandIn.error(1, "人脸照片未上传");
                }
                id.faceImages = p.get("imgUrl");
                id.step = Math.max(id.step, 4);
                return BackendStandIn.ok(new JSONObject());
            }
            case RISK_HAS_EDUCATION_BACKGROUND:
                return BackendStandIn.ok(new JSONObject().put("state", id.educationBackground));
            case RISK_ZMXY_AUTH_URL:
                id.zhimaOpenId = "zm" + Math.abs(random.nextLong());
                return BackendStandIn.ok(new JSONObject().put("authUrl", base + "zhimaAuthFTL?open_id=" + id.zhimaOpenId));
            case RISK_SUBMIT_ZM_OPEN_ID:
                if (id.step < 4) return BackendStandIn.error(1, "请先完成人脸识别");
                if (id.zhimaOpenId == null || !id.zhimaOpenId.equals(p.get("openId"))) {
                    return BackendStandIn.error(3, "芝麻信用授权失败");
                }
                id.hadSetZmOpenId = 1;
                review(id);
                return BackendStandIn.ok(new JSONObject());
            default: { // COLLECT_USER: the data source's page, where the user agrees
                String type = p.get("type");
                if (!"mobile".equals(type) && !"jd".equals(type)) return BackendStandIn.error(3, "未知的授权类型");
                String token = Long.toHexString(random.nextLong());
                collecting.put(token, new String[]{phone, type});
                return BackendStandIn.ok(new JSONObject().put("redirectUrl",
                        base + ("jd".equals(type) ? "collectJdFTL" : "collectMobileFTL") + "?token=" + token));
            }
        }
    }

    /** With Zhima and, unless a student, the carrier data given, the record goes to review. */
    private static void review(Identity id) {
        if (id.hadSetZmOpenId == 1 && (id.hasSubmitMobile == 1 || id.educationBackground == 1)) id.state = 0;
    }

    private boolean uploaded(String key) {
        return key != null && backend.uploads.containsKey(key) && backend.uploads.get(key).length > 0;
    }

    /** Two upload tokens the Qiniu SDK accepts (valid for an hour), with fresh keys. */
    private JSONObject tokens(String key1, String key2) throws JSONException {
        String policy = new JSONObject().put("scope", "b").put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        // The token keeps the access-key:sign:encoded-policy form of a Qiniu upload token, but the
        // key and sign are fixed text. Qiniu expects the sign to be an HMAC-SHA1 of the encoded
        // policy under the account's secret key, so its own upload host would refuse this token.
        String token = "anyAK:anySign:" + Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        long n = Math.abs(random.nextLong());
        return new JSONObject().put("uptoken1", new JSONObject().put("uptoken", token).put("key", key1 + n + ".jpg"))
                .put("uptoken2", new JSONObject().put("uptoken", token).put("key", key2 + n + ".jpg"));
    }

    private JSONObject cardAnswer(ApiAction action, Map<String, String> p, String phone) throws JSONException {
        List<Card> mine = cards(phone);
        switch (action) {
            case BANK_INFO: {
                String[] bin = bin(p.get("accNo"));
                if (bin == null) return BackendStandIn.error(1, "未能识别该银行卡，请选择银行");
                return BackendStandIn.ok(new JSONObject().put("payCode", bin[1]).put("bankName", bin[2]));
            }
            case PRE_BIND_BANK: {
                String accNo = p.get("accNo");
                int bank = PAY_CODES.length - 1;
                while (bank >= 0 && !PAY_CODES[bank].equals(p.get("payCode"))) bank--;
                if (accNo == null || !accNo.matches("\\d{15,20}")) return BackendStandIn.error(1, "银行卡号有误");
                if (bank < 0) return BackendStandIn.error(1, "请选择银行");
                String[] bin = bin(accNo);
                if (bin != null && !bin[1].equals(PAY_CODES[bank])) return BackendStandIn.error(1, "银行卡与所选银行不符");
                for (Card card : mine) {
                    if (card.accNo.equals(accNo)) return BackendStandIn.error(1, "该银行卡已绑定");
                }
                if (p.get("mobile") == null || p.get("mobile").isEmpty()) return BackendStandIn.error(1, "请填写预留手机号");
                Card card = new Card();
                card.id = nextCardId++;
                card.accNo = accNo;
                card.payCode = PAY_CODES[bank];
                card.bankName = BANK_NAMES[bank];
                card.mobile = p.get("mobile");
                card.smsCode = String.valueOf(100000 + random.nextInt(900000));
                pendingCards.put(card.id, card);
                return BackendStandIn.ok(new JSONObject().put("preBankCardId", card.id));
            }
            case CONFIRM_BIND_BANK: {
                Card card = null;
                for (Card pending : pendingCards.values()) {
                    if (String.valueOf(pending.id).equals(p.get("preBankCardId"))) card = pending;
                }
                if (card == null) return BackendStandIn.error(1, "请重新获取验证码");
                if (!card.smsCode.equals(p.get("smsCode"))) return BackendStandIn.error(1, "验证码错误，请重新输入");
                pendingCards.remove(card.id);
                mine.add(card);
                return BackendStandIn.ok(new JSONObject());
            }
            case BANK_CARDS: {
                JSONArray list = new JSONArray();
                for (Card card : mine) {
                    list.put(new JSONObject().put("id", card.id).put("accNo", card.accNo).put("bankName", card.bankName)
                            .put("backGroundUrl", "").put("mobile", card.mobile).put("smallBackGroundUrl", ""));
                }
                Identity id = identity(phone);
                return BackendStandIn.ok(new JSONObject().put("realName", id.realName).put("IDCardNumber", id.idNumber).put("list", list));
            }
            default: { // UNBIND_BANK_CARD
                for (Card card : mine) {
                    if (String.valueOf(card.id).equals(p.get("bankCardId"))) {
                        mine.remove(card);
                        return BackendStandIn.ok(new JSONObject());
                    }
                }
                return BackendStandIn.error(1, "银行卡不存在");
            }
        }
    }

    private static String[] bin(String accNo) {
        for (String[] bin : BINS) {
            if (accNo != null && accNo.startsWith(bin[0])) return bin;
        }
        return null;
    }
}
