package com.brivavia.idshield.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.brivavia.idshield.sdk.auth.dto.ZyAuthDto;

import java.util.HashMap;
import java.util.Map;

/** Keeps the SDK session (the ZyAuthDto) in SharedPreferences and builds the request parameters from it. */
public class AuthHelper {
    private static final String KEY_DTO = "authDto";
    private final SharedPreferences prefs;

    public AuthHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("idshield_sdk", Context.MODE_PRIVATE);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public void saveAuthDto(ZyAuthDto dto) {
        prefs.edit().putString(KEY_DTO, JSON.toJSONString(dto)).apply();
    }

    /** The saved session, or an empty one when none is saved. */
    public ZyAuthDto getAuthDto() {
        String json = prefs.getString(KEY_DTO, null);
        return json == null ? new ZyAuthDto() : JSON.parseObject(json, ZyAuthDto.class);
    }

    /** The merchant fields the service's authEntry takes. */
    public Map<String, String> getEntryParams() {
        ZyAuthDto dto = getAuthDto();
        Map<String, String> params = new HashMap<>();
        params.put("merchNo", dto.getMerchNo());
        params.put("partnerKey", dto.getPartnerKey());
        params.put("outUserId", dto.getOutUserId());
        return params;
    }

    /** The merchant and transaction fields every later action takes, from the given session. */
    public Map getAuthParams(ZyAuthDto dto) {
        Map<String, Object> params = new HashMap<>();
        params.put("merchNo", dto.getMerchNo());
        params.put("partnerKey", dto.getPartnerKey());
        params.put("outUserId", dto.getOutUserId());
        params.put("transactionId", dto.getTransactionID());
        params.put("signature", dto.getSignture());
        return params;
    }

    /** getAuthParams of the saved session. */
    public Map getParams() {
        return getAuthParams(getAuthDto());
    }
}
