package com.brivenor.amer.common.entity;

/**
 * 身份证照片上传凭证 (gson): uptoken1 for the front, uptoken2 for the back; the same shape as the
 * liveness photos' tokens.
 */
public class IdcardTokenInfo extends FaceTokenInfo {
}
