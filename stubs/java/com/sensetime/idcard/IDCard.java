// Stand-in for SenseTime's ID-card recognizer result (com.sensetime.idcard, not served by Maven
// Central): the fields read from a card.
package com.sensetime.idcard;

public class IDCard {
    String name, id, sex, nation, year, month, day, address, authority, validity;

    public String getStrName() { return name; }
    public String getStrID() { return id; }
    public String getStrSex() { return sex; }
    public String getStrNation() { return nation; }
    public String getStrYear() { return year; }
    public String getStrMonth() { return month; }
    public String getStrDay() { return day; }
    public String getStrAddress() { return address; }
    public String getStrAuthority() { return authority; }
    public String getStrValidity() { return validity; }
}
