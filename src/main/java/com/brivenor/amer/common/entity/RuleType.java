/*
 * Holds one choice in a selectable list; isSelect marks the chosen entry, and callers change it
 * with setIsSelect.
 */
package com.brivenor.amer.common.entity;

/**
 * 一个可选项 (期数、会员类型): its value and whether it is the selected one.
 */
public class RuleType {
    private String key;
    private String value;
    private boolean isSelect;

    /**
     * Leaves the strings null and isSelect false, to be filled in later through the setters.
     */
    public RuleType() {
    }

    public RuleType(String key, String value, boolean isSelect) {
        this.key = key;
        this.value = value;
        this.isSelect = isSelect;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
