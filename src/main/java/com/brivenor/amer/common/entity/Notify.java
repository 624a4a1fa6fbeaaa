/*
 * Pairs a string key with any payload. equalsKey uses String.equals, so a null key throws
 * NullPointerException.
 */
package com.brivenor.amer.common.entity;

public class Notify {

    private String mKey;

    private Object mData;

    public Notify(String key ,Object o){
        mKey = key;
        mData = o;
    }

    public boolean equalsKey(String key){
        return mKey.equals(key);
    }

    public Object getData() {
        return mData;
    }

}
