// Stand-in for Umeng share's Weibo callback screen (not served by Maven Central). Weibo is a host:
// there is no callback to handle, so the screen closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
