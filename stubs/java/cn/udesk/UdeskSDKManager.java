// Stand-in for the Udesk chat SDK's UdeskSDKManager (not served by Maven Central). Customer-service
// chat is a host: the user info goes nowhere and no chat opens.
package cn.udesk;

import android.content.Context;

import java.util.Map;

public class UdeskSDKManager {

    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfo(Context context, String sdkToken, Map<String, String> info) {
    }

    public void entryChat(Context context) {
    }
}
