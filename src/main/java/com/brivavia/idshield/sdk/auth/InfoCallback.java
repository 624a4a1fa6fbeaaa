package com.brivavia.idshield.sdk.auth;

import com.brivavia.idshield.sdk.auth.dto.UdResponse;

/** Receives the answer of a RequestManager request, on the main thread. */
public interface InfoCallback {
    void onInfoReady(UdResponse response);

    void onInfoFailed(InfoError error);
}
