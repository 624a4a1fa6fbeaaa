// Stand-in for Umeng share's SHARE_MEDIA platform list (not served by Maven Central), under the
// obfuscated name its callers use.
package com.umeng.socialize.b;

public enum a_2 {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
