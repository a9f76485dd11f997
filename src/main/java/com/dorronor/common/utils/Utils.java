package com.dorronor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dorronor.waimai.MyApplication;
import com.dorronor.waimai.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static long lastClickTime;

    public static boolean isHasNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The app's version name. */
    public static String getVersion() {
        Context app = MyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A hex colour with or without '#'; transparent when it is not one. */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    /** A time in epoch seconds (as the backend sends it), as format or yyyy-MM-dd HH:mm. */
    public static String convertDate(long seconds, String format) {
        return formatTime(new Date(seconds * 1000), format == null ? "yyyy-MM-dd HH:mm" : format);
    }

    public static String formatTime(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    public static void LoadStrPicture(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).into(iv);
    }

    public static void LoadUrlImage(Context context, String url, ImageView iv) {
        LoadStrPicture(context, url, iv);
    }

    public static void LoadCircslPicture(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).circleCrop().into(iv);
    }

    public static void LoadRoundPicture(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners((int) CommonUtilsKt.dp2px(6, context))).into(iv);
    }

    public static Bitmap getBitmapFromView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Intent getLoginIntent(Context context) {
        return new Intent().setClassName(context, "com.dorronor.common.activity.Login2Activity");
    }

    /** From an activity, for result MainActivity.REQUEST_LOGIN. */
    public static void goLogin(Context context) {
        if (context instanceof Activity) ((Activity) context).startActivityForResult(getLoginIntent(context), MainActivity.REQUEST_LOGIN);
        else context.startActivity(getLoginIntent(context));
    }

    /** The mini-program needs WeChat's SDK, which is not in this build: a web link opens in the app instead. */
    public static void goWechatLittleProgram(String link) {
        JHRoute.route(link);
    }

    /** True for a second tap within 500 ms. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void platformPhone(Context context, String phone) {
        CommonUtilsKt.getCallPhoneDialog(context, phone).show();
    }
}
