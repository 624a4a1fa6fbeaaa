/*
 * Carries one user's identity-document and authorization-result data as plain mutable fields.
 * These cover a business serial number, an authorization status and message, and the holder's
 * certificate number, name, gender, nation and birth date. They also cover the address, issuing
 * authority, certificate validity window, and three file-path strings. Each field has a getter and
 * a setter, and every setter returns the same instance, so a caller can fill an object in one
 * chained expression. No field is validated or converted: values stay exactly as set, and anything
 * never set reads back as null.
 */
package com.brivavia.idshield.sdk.auth.dto;

// 用户信息 dto
public class UserInfoDto {

    //业务流水号
    private String busicode;

    //授权状态
    private String authtype;

    //授权描述信息
    private String authmessage;

    //用户身份证号
    private String custcertno;

    //用户姓名
    private String custname;

    //性别
    private Integer gender;

    //民族
    private String nation;

    //出生日期
    private String birthday;

    //家庭住址
    private String address;

    //签发机关
    private String issuingauthority;

    //证件有效期起始时间
    private String certvaliddate;

    //证件有效期截止时间
    private String certexpdate;
    //文件路径
    private String picnamet;
    /**
     * These two sit under the same file-path comment as picnamet and, like it, are unchecked
     * strings.
     */
    private String picnamez;
    private String picnamef;

    /**
     * Getters return the stored reference directly, so a field that was never set yields null.
     */
    public String getBusicode() {
        return busicode;
    }

    /**
     * Returns this rather than void so setters chain, e.g. new
     * UserInfoDto().setBusicode(a).setCustname(b).
     */
    public UserInfoDto setBusicode(String busicode) {
        this.busicode = busicode;
        return this;
    }

    public String getAuthtype() {
        return authtype;
    }

    public UserInfoDto setAuthtype(String authtype) {
        this.authtype = authtype;
        return this;
    }

    public String getAuthmessage() {
        return authmessage;
    }

    public UserInfoDto setAuthmessage(String authmessage) {
        this.authmessage = authmessage;
        return this;
    }

    public String getCustcertno() {
        return custcertno;
    }

    public UserInfoDto setCustcertno(String custcertno) {
        this.custcertno = custcertno;
        return this;
    }

    public String getCustname() {
        return custname;
    }

    public UserInfoDto setCustname(String custname) {
        this.custname = custname;
        return this;
    }



    /**
     * Boxed Integer, so an unset gender is null rather than 0, and unboxing it into an int would
     * throw.
     */
    public Integer getGender() {
        return gender;
    }

    public UserInfoDto setGender(Integer gender) {
        this.gender = gender;
        return this;
    }

    public String getNation() {
        return nation;
    }

    public UserInfoDto setNation(String nation) {
        this.nation = nation;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Stored as the given text; no date format is parsed or enforced here.
     */
    public UserInfoDto setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public UserInfoDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getIssuingauthority() {
        return issuingauthority;
    }

    public UserInfoDto setIssuingauthority(String issuingauthority) {
        this.issuingauthority = issuingauthority;
        return this;
    }

    public String getCertvaliddate() {
        return certvaliddate;
    }

    public UserInfoDto setCertvaliddate(String certvaliddate) {
        this.certvaliddate = certvaliddate;
        return this;
    }

    public String getCertexpdate() {
        return certexpdate;
    }

    /**
     * Nothing ties this to certvaliddate, so an end value earlier than the start value is accepted
     * as is.
     */
    public UserInfoDto setCertexpdate(String certexpdate) {
        this.certexpdate = certexpdate;
        return this;
    }

    public String getPicnamet() {
        return picnamet;
    }

    public UserInfoDto setPicnamet(String picnamet) {
        this.picnamet = picnamet;
        return this;
    }

    public String getPicnamez() {
        return picnamez;
    }

    public UserInfoDto setPicnamez(String picnamez) {
        this.picnamez = picnamez;
        return this;
    }

    public String getPicnamef() {
        return picnamef;
    }

    public UserInfoDto setPicnamef(String picnamef) {
        this.picnamef = picnamef;
        return this;
    }
}
