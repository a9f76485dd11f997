package com.dorronor.waimai;

import android.app.Application;
import android.os.Build;

import com.lzy.okgo.OkGo;
import com.orhanobut.hawk.Hawk;
import com.zlw.main.recorderlib.RecordManager;

import org.litepal.LitePal;

/**
 * The app: sets up storage (Hawk, LitePal), the HTTP client and the recorder. The SDKs that need the user's
 * consent start later, in initThirdLibrary.
 */
public class MyApplication extends Application {
    public static String WX_APP_ID = "";
    public static String WX_APP_APPSECRET = "";
    public static String useAgent = "";
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        useAgent = "waimai (Android " + Build.VERSION.RELEASE + ")";
        Hawk.init(this).build();
        LitePal.initialize(this);
        OkGo.getInstance().init(this);
        RecordManager.getInstance().init(this, false);
    }
}
