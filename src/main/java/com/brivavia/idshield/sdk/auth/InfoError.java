package com.brivavia.idshield.sdk.auth;

/** A request that failed: the network, an unreadable reply, or a reply code other than "1000". */
public class InfoError {
    private final String action;
    private final String message;

    public InfoError(String action, String message) {
        this.action = action;
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
