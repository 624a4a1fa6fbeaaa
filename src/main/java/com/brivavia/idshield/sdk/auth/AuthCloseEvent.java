/*
 * Carries the outcome of the SDK flow to the host as a plain mutable holder: the sender fills the
 * fields through setters before posting it, and the receiver reads them back through getters.
 * Nothing is checked or derived, so any field left unset reads as null, or as 0 for type and
 * resultCode.
 */
package com.brivavia.idshield.sdk.auth;

import com.brivavia.idshield.sdk.auth.dto.IdCard2;

/**
 * Posted on EventBus when the last SDK screen closes; the host (registered by AutnInitiator)
 * receives it in onEventMainThread(AuthCloseEvent). resultCode: 2 passed, 1 to be reviewed by hand,
 * 0 not compared, -1 failed.
 */
public class AuthCloseEvent {
    private IdCard2 idCard;
    private String checkScore;
    private String photoPath;
    private String portraitImage;
    private int type;
    private String transactionId;
    private String resultDesc;
    /**
     * Defaults to 0 when never set. That is the value the class comment gives to "not compared",
     * so a sender that forgets to set it reports that outcome rather than a failure.
     */
    private int resultCode;

    public IdCard2 getIdCard() { return idCard; }
    public void setIdCard(IdCard2 idCard) { this.idCard = idCard; }
    public String getCheckScore() { return checkScore; }
    public void setCheckScore(String checkScore) { this.checkScore = checkScore; }
    public String getPhotoPath() { return photoPath; }
    public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }
    public String getPortraitImage() { return portraitImage; }
    public void setPortraitImage(String portraitImage) { this.portraitImage = portraitImage; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getResultDesc() { return resultDesc; }
    public void setResultDesc(String resultDesc) { this.resultDesc = resultDesc; }
    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
}
