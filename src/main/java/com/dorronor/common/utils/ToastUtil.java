package com.dorronor.common.utils;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.dorronor.waimai.MyApplication;

public class ToastUtil {
    public static void show(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(@StringRes int resId) {
        show(MyApplication.getInstance().getString(resId));
    }
}
