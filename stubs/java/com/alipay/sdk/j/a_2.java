// Stand-in for the Alipay SDK's H5PayResultModel (not served by Maven Central), under the
// obfuscated names its callers use.
package com.alipay.sdk.j;

public class a_2 {

    private final String returnUrl;
    private final String resultCode;

    public a_2(String returnUrl, String resultCode) {
        this.returnUrl = returnUrl;
        this.resultCode = resultCode;
    }

    /** the return URL */
    public String a() {
        return returnUrl;
    }

    /** the result code: 9000 paid, 6001 cancelled, 4000 failed */
    public String b() {
        return resultCode;
    }
}
