// Stand-in for Umeng share's ShareAction (not served by Maven Central). Sharing is a host (the
// share board and the WeChat, QQ and Weibo apps): open() shows no board and shares nothing.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.b.a_2;
import com.umeng.socialize.media.i;

public class ShareAction {

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(a_2... platforms) {
        return this;
    }

    public ShareAction withMedia(i web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        return this;
    }

    public void open() {
    }
}
