/*
 * Holds the nine text fields of an ID card as a mutable bean; fastjson reads and writes them
 * through the getter and setter pairs, so renaming a property changes its JSON key. Every field is
 * a String, including gender and the dates, so no format is checked here; CardInfoMapper is where
 * gender becomes a number.
 */
package com.brivavia.idshield.sdk.auth.dto;

/** The ID card's fields as the SDK sends them (JSON through fastjson). */
public class IdCard2 {
    private String custName;
    private String custCertNo;
    /**
     * Kept as text, but CardInfoMapper parses it with Integer.valueOf, so any non-empty value that
     * is not an integer makes that mapping throw NumberFormatException.
     */
    private String gender;
    private String nation;
    private String address;
    private String birthday;
    private String issuingAuthority;
    private String certValiddate;
    private String certExpdate;

    public String getCustName() { return custName; }
    public void setCustName(String custName) { this.custName = custName; }
    public String getCustCertNo() { return custCertNo; }
    public void setCustCertNo(String custCertNo) { this.custCertNo = custCertNo; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getNation() { return nation; }
    public void setNation(String nation) { this.nation = nation; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getIssuingAuthority() { return issuingAuthority; }
    public void setIssuingAuthority(String issuingAuthority) { this.issuingAuthority = issuingAuthority; }
    public String getCertValiddate() { return certValiddate; }
    public void setCertValiddate(String certValiddate) { this.certValiddate = certValiddate; }
    public String getCertExpdate() { return certExpdate; }
    public void setCertExpdate(String certExpdate) { this.certExpdate = certExpdate; }
}
