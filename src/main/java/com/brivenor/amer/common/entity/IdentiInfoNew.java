package com.brivenor.amer.common.entity;

import java.io.Serializable;

/**
 * 新版认证资料 ("newIdentiInfo" of MY_IDENTIFY, gson). Handed to the identity steps as the
 * "identiinfoNew" extra; the contacts step shows the contact on record when it is resubmitted.
 */
public class IdentiInfoNew implements Serializable {
    private String contactName;
    private String contactPhone;

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }
}
