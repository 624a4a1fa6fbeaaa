/*
 * Holds one ID card read by a scan: text fields set through setters, plus the card picture as
 * bytes in avatar. Only avatar has a getter, and DelayedTask in the ocr package reads that field.
 */
package com.jalnovia.cm10085.bean;

/** An ID card as the camera scan read it, with the picture of the card (PNG). */
public class IdCard {
    private String name;
    private String cardNo;
    private String sex;
    private String ethnicity;
    private String birth;
    private String address;
    private String authority;
    private String period;
    /**
     * The card picture. DelayedTask writes these bytes unchanged to storagePath and sends them
     * Base64-encoded.
     */
    private byte[] avatar;

    public void setName(String name) { this.name = name; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public void setSex(String sex) { this.sex = sex; }
    public void setEthnicity(String ethnicity) { this.ethnicity = ethnicity; }
    public void setBirth(String birth) { this.birth = birth; }
    public void setAddress(String address) { this.address = address; }
    public void setAuthority(String authority) { this.authority = authority; }
    public void setPeriod(String period) { this.period = period; }
    public byte[] getAvatar() { return avatar; }
    public void setAvatar(byte[] avatar) { this.avatar = avatar; }
}
