// Stand-in for Umeng share's UMShareConfig (not served by Maven Central): settings for a share
// host that is not there.
package com.umeng.socialize;

public class UMShareConfig {

    public UMShareConfig isOpenShareEditActivity(boolean open) {
        return this;
    }

    public UMShareConfig setSinaAuthType(int type) {
        return this;
    }
}
