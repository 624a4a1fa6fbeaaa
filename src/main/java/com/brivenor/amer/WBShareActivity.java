/*
 * Empty activity that takes all Weibo share-callback behaviour from Umeng's
 * WBShareCallBackActivity.
 */
package com.brivenor.amer;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
