/*
 * Opens the Umeng share panel for a link with a title, a thumb and content, offering WEIXIN,
 * WEIXIN_CIRCLE, QQ, QZONE and SINA. The outcome goes to a caller's UMShareListener, or to a
 * default listener that shows toasts on the stored activity.
 */
package com.brivenor.amer.common.util;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.a_2;
import com.umeng.socialize.media.f;
import com.umeng.socialize.media.i;

public class ShareHelper {
    private Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener reads activity when a callback fires, not when this field is set up. So it sees
     * the value stored by the constructor, even though field initializers run before the
     * constructor body.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(a_2 platform) {
        }

        @Override
        public void onResult(a_2 platform) {
            CommonUtils.showToast(activity, platform + " 分享成功啦");
        }

        // Besides the toast naming the platform, the error message is logged; onStart does
        // nothing.
        @Override
        public void onError(a_2 platform, Throwable t) {
            CommonUtils.showToast(activity, platform + " 分享失败啦");
            CommonUtils.log("msg:" + t.getMessage());
        }

        @Override
        public void onCancel(a_2 platform) {
            CommonUtils.showToast(activity, platform + " 分享取消啦");

        }
    };

    public void share(String title, String url, String thumb, String content) {
        shareWithListener(title, url, thumb, content, shareListener);
    }

    public void shareWithListener(String title, String url, String thumb, String content, UMShareListener listener) {
        // UMImage is built from the thumb string, and web from the url, before the title and
        // content are attached.
        f UMImage = new f(activity, thumb);
        UMImage.g_3 = f.c.SCALE;
        i web = new i(url);
        web.b(title);
        web.a(UMImage);
        web.a(content);
        new ShareAction(activity).setDisplayList(a_2.WEIXIN, a_2.WEIXIN_CIRCLE, a_2.QQ, a_2.QZONE, a_2.SINA)
                .withMedia(web).setCallback(listener).open();
    }
}
