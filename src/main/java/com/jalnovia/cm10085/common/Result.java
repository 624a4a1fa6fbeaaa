/*
 * Integer status codes plus a small mutable holder that pairs one code with response text and an
 * optional token; RecognizeActivity builds these and turns them into the intent it returns.
 */
package com.jalnovia.cm10085.common;

public class Result {
    /** 相机出错*/
    public static final int CAMERA_ERROR = 74;
    /** OCR服务器无响应*/
    public static final int OCR_SERVER_RESPONSE_FAIL = 71;
    /** OCR控件初始化失败*/
    public static final int OCR_WIDGET_INIT_FAIL = 70;
    /** 失败 */
    public static final int FAIL = 101;
    /**
     * This is the only code finishWithResult treats as success; every other value, including
     * INVOKE_SUCCESS, takes its failure branch.
     */
    public static final int SUCCESS = 100;
    /** 无法获取资源图片 */
    public static final int SOURCE_PIC_NOT_FOUND = 20;
    /** 资源图片内容无法识别 */
    public static final int SOURCE_PIC_PARSE_FAIL = 21;
    /** 资源图片过大 */
    public static final int SOURCE_PIC_TOO_LARGE = 22;
    /** 结果解密失败 */
    public static final int DECRYPT_ERROR = 41;
    /** http访问出错 */
    public static final int HTTP_ERROR = 40;
    /** 超时 */
    public static final int CONNECTION_TIME_OUT = 31;
    /** 网络不可用*/
    public static final int NETWORK_DISABLE = 30;
    /** 服务未获取到*/
    public static final int SERVICE_UNAVAILABLE = 32;
    public static final int OCR_RECOGNIZE_FAIL = 73;

    /**
     * Differs from SUCCESS by value, so the two are not interchangeable in equality checks.
     */
    public static final int INVOKE_SUCCESS = 11;
    /**
     * 无参构造器
     */
    public Result() {

    }
    public String getResponseInfo() {
        return responseInfo;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setResponseInfo(String responseInfo) {
        this.responseInfo = responseInfo;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Result(int statusCode, String responseInfo){
        this.statusCode = statusCode;
        this.responseInfo = responseInfo;
    }

    /**
     * Same as the two-argument form plus the token; the other constructors leave token null.
     */
    public Result(int statusCode,String responseInfo,String token){
        this.statusCode = statusCode;
        this.responseInfo = responseInfo;
        this.token = token;
    }
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Fields are public as well as having accessors, so direct writes and setters reach the same
     * state.
     */
    public String token;
    /** 结果码 */
    public int statusCode;
    /** 结果 */
    public String responseInfo;
}
