package com.dorronor.common.utils;

import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

public class Auth {
    /** Logged in when a session token is known; after a restart it comes back from Hawk ("user_token", stored at login). */
    public static boolean hasLogin() {
        if (TextUtils.isEmpty(Api.TOKEN)) {
            Api.TOKEN = Hawk.get("user_token", "");
        }
        return !TextUtils.isEmpty(Api.TOKEN);
    }
}
