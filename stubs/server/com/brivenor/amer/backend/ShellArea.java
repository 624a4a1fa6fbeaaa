package com.brivenor.amer.backend;

import com.brivenor.amer.common.ApiAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the backend's user-centre summary (INFO, the user tab) and for the file server
 * the update dialog downloads the new APK from (page "download/Amer.apk").
 */
public class ShellArea implements BackendStandIn.Area {

    /** The answer when no session cookie came with the request. */
    public static final int NOT_LOGGED_IN = 2;

    /** What the user tab shows of one user; each user gets one at the first INFO. */
    public static class Profile {
        public String nickName;
        public String headImgUrl = "";
        public String entranceUrl = "";
        public String name = "";
        public int hasIdentified;
        /** 1 shows the invite entry */
        public int state = 1;
        /** 1 shows the bank card entry */
        public int channel = 1;
        /** 0 the old bill screens, 1 the new */
        public int isPayForHy = 1;
        public int billDay = 1;
        public int paymentDay = 10;
        public double creditLimit = 5000;
        public double monthlyDebt;
    }

    public final Map<String, Profile> profiles = new HashMap<>();

    public ShellArea(BackendStandIn backend) {
        StringBuilder apk = new StringBuilder("PK");
        for (int i = 0; i < 64; i++) apk.append(" Amer update package");
        backend.pages.put("download/Amer.apk", apk.toString());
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
        // Days until the next payment day, counting from today.
        Calendar today = Calendar.getInstance();
        Calendar due = (Calendar) today.clone();
        due.set(Calendar.DAY_OF_MONTH, p.paymentDay);
        if (due.before(today)) due.add(Calendar.MONTH, 1);
        int remain = (int) ((due.getTimeInMillis() - today.getTimeInMillis()) / 86400000L);
        return BackendStandIn.ok(new JSONObject().put("cellphone", user.phone).put("nickName", p.nickName)
                .put("name", p.name).put("headImgUrl", p.headImgUrl).put("entranceUrl", p.entranceUrl)
                .put("hasIdentified", p.hasIdentified).put("state", p.state).put("channel", p.channel)
                .put("isPayForHy", p.isPayForHy).put("billDay", p.billDay).put("paymentDay", p.paymentDay)
                .put("availableMoney", p.creditLimit).put("creditAvailableMoney", p.creditLimit - p.monthlyDebt)
                .put("monthlyDebt", p.monthlyDebt).put("remainDueDay", p.monthlyDebt > 0 ? remain : 0));
    }
}
