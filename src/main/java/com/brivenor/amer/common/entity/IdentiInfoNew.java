package com.brivenor.amer.common.entity;

import java.io.Serializable;

/**
 * 新版认证资料 ("newIdentiInfo" of MY_IDENTIFY, gson). Handed to the identity steps as the
 * "identiinfoNew" extra; no field is read.
 */
public class IdentiInfoNew implements Serializable {
}
