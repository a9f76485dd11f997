package com.dorronor.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.dorronor.waimai.R;

/** One shared progress dialog: shown on the context's activity, dismissed by any caller, any number of times. */
public class ProgressDialogUtil {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.加载中));
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
