package com.brivenor.amer.backend;

import com.brivenor.amer.common.ApiAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the backend's user-centre summary (INFO, the user tab) and for the file server
 * the update dialog downloads the new APK from (page "download/Amer.apk").
 */
public class ShellArea implements BackendStandIn.Area {

    /** The answer when no session cookie came with the request. */
    public static final int NOT_LOGGED_IN = 2;

    /**
     * What the user tab shows of one user and no other area keeps; each user gets one at the first
     * INFO. The rest (identification, credit, bills, avatar) comes from the areas that keep it.
     */
    public static class Profile {
        public String nickName;
        public String entranceUrl = "";
        public String name = "";
        /** 1 shows the invite entry */
        public int state = 1;
        /** 1 shows the bank card entry and repays by bank card; 0 by Alipay */
        public int channel = 1;
        /** 0 the old bill screens, 1 the new */
        public int isPayForHy = 1;
        public int billDay = 1;
    }

    private final BackendStandIn backend;

    public final Map<String, Profile> profiles = new HashMap<>();

    public ShellArea(BackendStandIn backend) {
        this.backend = backend;
        StringBuilder apk = new StringBuilder("PK");
        for (int i = 0; i < 64; i++) apk.append(" Amer update package");
        backend.uploads.put("download/Amer.apk", apk.toString().getBytes());
    }

    public Profile profile(String phone) {
        Profile profile = profiles.get(phone);
        if (profile == null) {
            profile = new Profile();
            profile.nickName = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            profiles.put(phone, profile);
        }
        return profile;
    }

    @Override
    public JSONObject answer(ApiAction action, Map<String, String> params, BackendStandIn.User user) throws JSONException {
        if (action != ApiAction.INFO) return null;
        if (user == null) return BackendStandIn.error(NOT_LOGGED_IN, "请先登录");
        Profile p = profile(user.phone);
        BillsArea bills = backend.area(BillsArea.class);
        double monthlyDebt = bills.summary(user.phone).getDouble("curMonthDebt");
        // Days until the current bill's payment day, by the stand-in's date.
        int remain = (int) ((bills.due(0) - bills.today()) / 86400000L);
        return BackendStandIn.ok(new JSONObject().put("cellphone", user.phone).put("nickName", p.nickName)
                .put("name", p.name).put("headImgUrl", backend.area(AccountArea.class).avatar(user.phone))
                .put("entranceUrl", p.entranceUrl)
                .put("hasIdentified", backend.area(IdentityArea.class).identified(user.phone)).put("state", p.state)
                .put("channel", p.channel).put("isPayForHy", p.isPayForHy).put("billDay", p.billDay)
                .put("paymentDay", BillsArea.PAYMENT_DAY).put("availableMoney", backend.area(OrdersArea.class).available(user))
                .put("creditAvailableMoney", backend.area(PurseArea.class).cashAvailable(user))
                .put("monthlyDebt", monthlyDebt).put("remainDueDay", monthlyDebt > 0 ? remain : 0));
    }
}
