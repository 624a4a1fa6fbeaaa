package com.brivavia.idshield.sdk.auth;

/** Posted on EventBus to close the SDK's open screens. */
public class AuthEvent {
    private final boolean close;

    public AuthEvent(boolean close) {
        this.close = close;
    }

    public boolean shouldClose() {
        return close;
    }
}
