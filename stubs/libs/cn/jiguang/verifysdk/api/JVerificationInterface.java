// Stand-in for JVerification (one-tap login; cn.jiguang.sdk:jverification is not served here): the service is not
// rebuilt, so it answers that it is unavailable and a login attempt fails with code 6001 (no token).
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        listener.onResult(6001, "one-tap login is not available", "");
    }
}
