/*
 * Immutable record of one service reply, built by RequestManager from the parsed JSON together
 * with the action it answered. Any part may be null when the reply lacked that key.
 */
package com.brivavia.idshield.sdk.auth.dto;

/** A reply of the SDK service: code ("1000" = OK), message, and data (a JSON text). */
public class UdResponse {
    private final String action;
    private final String code;
    private final String message;
    private final String data;

    public UdResponse(String action, String code, String message, String data) {
        this.action = action;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getAction() { return action; }
    public String getCode() { return code; }
    public String getMessage() { return message; }
    public String getData() { return data; }

    @Override
    public String toString() {
        // A null part prints as the word null.
        return action + " " + code + " " + message + " " + data;
    }
}
