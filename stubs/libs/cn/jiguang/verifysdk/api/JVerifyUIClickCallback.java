// Stand-in for JVerification's JVerifyUIClickCallback (SDK not served here).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
