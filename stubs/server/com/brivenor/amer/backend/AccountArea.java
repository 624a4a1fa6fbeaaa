package com.brivenor.amer.backend;

import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.SignUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the backend's account service: registration and password reset through SMS codes
 * (the random number, the code it sends and remembers per phone, the check), the payment
 * password, the avatar upload token, the invitations each user has made (by the invite code, the
 * inviter's user id, given at registration) and the notices of the message centre.
 */
public class AccountArea implements BackendStandIn.Area {

    /** The reward for each friend who registered with a user's invite code. */
    private static final int REWARD = 20;

    private final BackendStandIn backend;
    private final Random random = new Random();
    /** The user ids by phone; a user's invite code is its id. */
    private final Map<String, Integer> ids = new HashMap<>();
    /** The phones of the friends each user (by phone) invited. */
    public final Map<String, List<String>> invited = new HashMap<>();
    /** The random numbers and the SMS codes issued, and the codes checked, by "type:phone" (0 register, 1 reset). */
    private final Map<String, String> randomNums = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Boolean> checked = new HashMap<>();
    /** The payment passwords by phone; the phone each avatar key was issued to, by key. */
    public final Map<String, String> transactionPasswords = new HashMap<>();
    private final Map<String, String> avatarKeys = new LinkedHashMap<>();
    /** The notices NEWS_LIST pages through, newest first. */
    private final List<JSONObject> notices = new ArrayList<>();
    /** What REGISTER answers: startPingang 1 offers the free insurance (the second success screen). */
    public int startPingang = 0;
    /** INVITE_INFO's isShowNotice: 1 shows the notice picture once. */
    public int isShowNotice = 0;

    public AccountArea(BackendStandIn backend) {
        this.backend = backend;
        ids.put("13800000000", 1);
        List<String> friends = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            friends.add("1390000000" + i);
        }
        invited.put("13800000000", friends);
        try {
            for (int i = 12; i >= 1; i--) {
                notices.add(new JSONObject().put("id", i).put("title", "公告" + i).put("releaseTime", 1500000000000L + i * 86400000L)
                        .put("digested", "第" + i + "条通知").put("coverUrl", backend.base + "img/notice" + i + ".png"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public JSONObject answer(ApiAction action, Map<String, String> params, BackendStandIn.User user) throws JSONException {
        String phone = params.get("cellphone");
        switch (action) {
            case SMS_RANDOM_NUM:
            case RANDOM_NUM: {
                boolean reset = action == ApiAction.RANDOM_NUM;
                if (phone == null || !phone.matches("1\\d{10}")) return BackendStandIn.error(1, "手机格式不正确");
                if (reset != backend.users.containsKey(phone)) return BackendStandIn.error(1, reset ? "该手机号未注册" : "该手机号已注册");
                String number = String.valueOf(100000 + random.nextInt(900000));
                randomNums.put((reset ? 1 : 0) + ":" + phone, number);
                return BackendStandIn.ok(new JSONObject().put("randomNum", number));
            }
            case SEND_SMS_CODE:
            case CELL_PHONE_CODE: {
                String key = (action == ApiAction.CELL_PHONE_CODE ? 1 : 0) + ":" + phone;
                // The signature's salt is the app's own; what can be checked is that it signs a number issued to this phone.
                String signKey = params.get("signKey");
                if (randomNums.remove(key) == null || signKey == null || !signKey.matches("[0-9a-f]{32}")) {
                    return BackendStandIn.error(1, "签名错误");
                }
                smsCodes.put(key, String.valueOf(100000 + random.nextInt(900000)));
                checked.remove(key);
                return BackendStandIn.ok(new JSONObject());
            }
            case CHECK_SMS_CODE:
            case CHECK_CELL_PHONE_CHECK_CODE: {
                String key = (action == ApiAction.CHECK_CELL_PHONE_CHECK_CODE ? 1 : 0) + ":" + phone;
                if (!smsCodes.containsKey(key) || !smsCodes.get(key).equals(params.get("checkCode"))) {
                    return BackendStandIn.error(1, "验证码错误");
                }
                checked.put(key, true);
                return BackendStandIn.ok(new JSONObject());
            }
            case REGISTER: {
                String password = params.get("password");
                if (checked.remove("0:" + phone) == null) return BackendStandIn.error(1, "请先验证手机号");
                if (backend.users.containsKey(phone)) return BackendStandIn.error(1, "该手机号已注册");
                if (password == null || password.length() < 6 || !SignUtils.sign(phone, password).equals(params.get("secretKey"))) {
                    return BackendStandIn.error(1, "密码格式不正确");
                }
                backend.users.put(phone, new BackendStandIn.User(phone, password));
                ids.put(phone, ids.size() + 1);
                for (Map.Entry<String, Integer> inviter : ids.entrySet()) {
                    if (String.valueOf(inviter.getValue()).equals(params.get("inviteCode")) && !inviter.getKey().equals(phone)) {
                        if (!invited.containsKey(inviter.getKey())) invited.put(inviter.getKey(), new ArrayList<String>());
                        invited.get(inviter.getKey()).add(phone);
                    }
                }
                return BackendStandIn.ok(new JSONObject().put("startPingang", startPingang).put("isNew", 1));
            }
            case CHANGE_PASSWORD: {
                String password = params.get("password");
                if (checked.remove("1:" + phone) == null || !backend.users.containsKey(phone)) return BackendStandIn.error(1, "请先验证手机号");
                if (password == null || password.length() < 6 || !SignUtils.sign(phone, password).equals(params.get("secretKey"))) {
                    return BackendStandIn.error(1, "密码格式不正确");
                }
                backend.users.get(phone).password = password;
                return BackendStandIn.ok(new JSONObject());
            }
            case SET_TRANSACTION_PASSWORD:
            case UPTOKEN_FOR_HEAD_IMG:
            case INVITE_INFO:
            case MY_INVITE_USER:
                if (user == null) return BackendStandIn.error(2, "请先登录");
                return mine(action, params, user.phone);
            case NEWS_LIST:
                return BackendStandIn.ok(new JSONObject().put("list", page(notices, params)));
            default:
                return null;
        }
    }

    /** The actions about the logged-in user (by phone). */
    private JSONObject mine(ApiAction action, Map<String, String> params, String phone) throws JSONException {
        switch (action) {
            case SET_TRANSACTION_PASSWORD: {
                String password = params.get("transactionPassword");
                if (password == null || !password.matches("\\d{6}")) return BackendStandIn.error(1, "请输入6位数字密码");
                transactionPasswords.put(phone, password);
                return BackendStandIn.ok(new JSONObject());
            }
            case UPTOKEN_FOR_HEAD_IMG: {
                String key = "head/" + ids.get(phone) + "-" + System.nanoTime() + ".jpg";
                avatarKeys.put(key, phone);
                String policy = new JSONObject().put("scope", "b").put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
                String token = "anyAK:anySign:" + Base64.getUrlEncoder().encodeToString(policy.getBytes());
                return BackendStandIn.ok(new JSONObject().put("uptoken", token).put("key", key));
            }
            case INVITE_INFO: {
                JSONObject activity = new JSONObject().put("moneyUrl", backend.base + "img/invite_money.png")
                        .put("rule", "每邀请一位好友注册，奖励" + REWARD + "元").put("activityUrl", backend.base + "img/invite_share.png")
                        .put("title", "邀请好友").put("content", "注册即享分期购物").put("isShowNotice", isShowNotice)
                        .put("noticeUrl", backend.base + "img/invite_notice.png");
                JSONArray top = new JSONArray();
                for (String inviter : invited.keySet()) {
                    top.put(new JSONObject().put("userId", ids.get(inviter)).put("userName", inviter)
                            .put("cellphone", inviter).put("inviteMoney", invited.get(inviter).size() * REWARD));
                }
                return BackendStandIn.ok(new JSONObject().put("inviteActivity", activity)
                        .put("myInviteMoney", inviteMoney(phone)).put("preTenInviteMoneyList", top));
            }
            case MY_INVITE_USER: {
                List<JSONObject> friends = new ArrayList<>();
                if (invited.containsKey(phone)) {
                    for (String friend : invited.get(phone)) {
                        friends.add(new JSONObject().put("cellphone", friend).put("hasIdentified", 0));
                    }
                }
                return BackendStandIn.ok(new JSONObject().put("list", page(friends, params)));
            }
            default:
                return null;
        }
    }

    /** The user's avatar: the last file uploaded under a key issued to them, or "". */
    public String avatar(String phone) {
        String avatar = "";
        for (Map.Entry<String, String> key : avatarKeys.entrySet()) {
            if (key.getValue().equals(phone) && backend.uploads.containsKey(key.getKey())) avatar = backend.base + key.getKey();
        }
        return avatar;
    }

    /** The user's invite money (INVITE_INFO's myInviteMoney): limitInviteMoney is what may still be cashed out. */
    JSONObject inviteMoney(String phone) throws JSONException {
        int count = invited.containsKey(phone) ? invited.get(phone).size() : 0;
        // What may still be cashed out: the rewards less the cash-outs (PurseArea's).
        int left = count * REWARD;
        for (JSONObject withdrawal : backend.area(PurseArea.class).credit(phone).withdrawals) left -= withdrawal.getInt("money");
        // The cash-out goes to the user's first bound card (IdentityArea's).
        String bank = "", cardId = "", holder = "";
        IdentityArea identity = backend.area(IdentityArea.class);
        IdentityArea.Card card = identity.firstCard(phone);
        if (card != null) {
            bank = card.bankName;
            cardId = card.accNo;
            holder = identity.identity(phone).realName;
        }
        return new JSONObject().put("userId", ids.get(phone)).put("userName", phone).put("cellphone", phone)
                .put("headImgUrl", avatar(phone))
                .put("inviteCount", count).put("inviteMoney", count * REWARD).put("limitInviteMoney", left)
                .put("bankCardBank", bank).put("bankCardID", cardId).put("bankCardName", holder);
    }

    private static JSONArray page(List<JSONObject> all, Map<String, String> params) {
        int page = Integer.parseInt(params.containsKey("page") ? params.get("page") : "1");
        int size = Integer.parseInt(params.containsKey("pageSize") ? params.get("pageSize") : "10");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            list.put(all.get(i));
        }
        return list;
    }
}
