package com.brivenor.amer.common.entity;

/**
 * 认证资料 ("identiInfo" of MY_IDENTIFY, gson). Kept by MyIdentifyActivity; no field is read.
 */
public class IdentiInfo {
}
