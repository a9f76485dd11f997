/*
 * Sends the app's form-encoded POST requests to one shared endpoint, Api.BASE_URL, where the url
 * argument travels as the "API" field rather than as a path. Every POST also carries client fields
 * read from static Api state at call time (version, city, registration id, position, token) plus a
 * "data" field. The callback-style methods toggle a progress dialog and drive the caller's
 * animation hooks from OkGo's lifecycle: onStart, then onSuccess or onError, then onFinish.
 * postWithObserver returns the same POST as a Flowable instead of taking a callback.
 */
package com.dorronor.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dorronor.waimai.MyApplication;
import com.dorronor.waimai.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okrx2.adapter.FlowableBody;
import com.orhanobut.logger.Logger;

import io.reactivex.Flowable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; all request state lives in Api, MyApplication and the per-call arguments.
 */
public class HttpUtils {

    /**
     * Sends a plain form POST. With no connection, no request is made: the caller gets
     * onErrorAnimate and a toast, but never onBeforeAnimate or onSuccess. The isShow flag controls
     * only the progress dialog, not the callback calls.
     */
    public static void postUrl(final Context context, final String url, String data, final boolean isShow, final OnRequestSuccessCallback onRequestSuccessCallback) {
        if (Utils.isHasNet(context)) {
            HttpHeaders headers = new HttpHeaders();
            // Refreshed on every call, so Api.CLIENT_VER is shared state written here before it is
            // read into the params below.
            Api.CLIENT_VER = Utils.getVersion();
            headers.put("User-Agent", MyApplication.useAgent);
            // The tag is the context, so requests can be grouped per screen through OkGo's tag. A
            // null data is sent as an empty string, so the "data" field is always present.
            OkGo.<String>post(Api.BASE_URL).tag(context).params("API", url).params("CLIENT_API", "CUSTOM").params("CLIENT_OS", "ANDROID").params("CLIENT_VER", Api.CLIENT_VER).params("CITY_ID", Api.CITY_ID).params("REGISTER_ID", Api.REGISTRATION_ID).params("LAT", Api.LAT).params("LNG", Api.LON).params("TOKEN", Api.TOKEN).params("data", data == null ? "" : data).execute(new StringCallback() {
                // The dialog is closed here before the caller's handler runs, so the UI is
                // released even if that handler throws.
                @Override
                public void onSuccess(Response<String> response) {
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                    // Logs the body as JSON for debugging, then passes the logical API name (url),
                    // not Api.BASE_URL, to the caller so one callback can tell several requests
                    // apart.
                    Logger.json(response.body());
                    onRequestSuccessCallback.onSuccess(url, response.body());
                }

                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    super.onStart(request);
                    if (isShow) {
                        ProgressDialogUtil.showProgressDialog(context);
                    }
                    onRequestSuccessCallback.onBeforeAnimate();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Only a non-empty exception message is logged.
                    if (!TextUtils.isEmpty(response.getException().getMessage())) {
                        Logger.d(response.getException().getMessage());
                    }
                    ToastUtil.show(context.getString(R.string.网络异常));
                    onRequestSuccessCallback.onErrorAnimate();
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                }
            });

        } else {
            onRequestSuccessCallback.onErrorAnimate();
            ToastUtil.show(context.getString(R.string.当前无网络));

        }
    }

    /**
     * Uploads one file under a caller-chosen form key beside the usual fields. Unlike postUrl,
     * this chain attaches the headers, so the User-Agent and api_version "v2" headers are sent.
     */
    public static void postFileOrImg2(final Context context, final String url, File file, String key, String data, final boolean isShow, final OnRequestSuccessCallback onRequestSuccessCallback) {
        if (Utils.isHasNet(context)) {
            HttpHeaders headers = new HttpHeaders();
            Api.CLIENT_VER = Utils.getVersion();
            headers.put("User-Agent", MyApplication.useAgent);
            headers.put("api_version", "v2");
            // Adding the File as a param makes OkGo send the body as multipart rather than
            // url-encoded.
            OkGo.<String>post(Api.BASE_URL).tag(context).params("API", url).params("CLIENT_API", "CUSTOM").params("CLIENT_OS", "ANDROID").params("CLIENT_VER", Api.CLIENT_VER).params("CITY_ID", Api.CITY_ID).params("REGISTER_ID", Api.REGISTRATION_ID).params("LAT", Api.LAT).params("LNG", Api.LON).params("TOKEN", Api.TOKEN).params(key, file).params("data", data == null ? "" : data).headers(headers).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                    Logger.json(response.body());
                    onRequestSuccessCallback.onSuccess(url, response.body());
                }

                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    super.onStart(request);
                    if (isShow) {
                        ProgressDialogUtil.showProgressDialog(context);
                    }
                    onRequestSuccessCallback.onBeforeAnimate();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (!TextUtils.isEmpty(response.getException().getMessage())) {
                        Logger.d(response.getException().getMessage());
                    }
                    ToastUtil.show(context.getString(R.string.网络异常));
                    onRequestSuccessCallback.onErrorAnimate();
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                }
            });
        } else {
            onRequestSuccessCallback.onErrorAnimate();
            ToastUtil.show(context.getString(R.string.当前无网络));
        }
    }


    /**
     * Uploads the single file at path under a form key chosen from url. Callbacks mirror postUrl.
     */
    public static void postUrlWithFile(final Context context, final String url, String data, String path, final boolean isShow, final OnRequestSuccessCallback onRequestSuccessCallback) {
        if (Utils.isHasNet(context)) {
            HttpHeaders headers = new HttpHeaders();
            // addFileParams takes a list, so the single file is wrapped in a one-element list.
            final List<File> list = new ArrayList<>();
            File msgFile = new File(path);
            list.add(msgFile);
            Api.CLIENT_VER = Utils.getVersion();
            // Key defaults to "file"; only the image-message API uses "photo". For example, url
            // "client/waimai/msg/sendimgmsg" sends the file as "photo", any other url sends it as
            // "file".
            String key = "file";
            if (url.equals("client/waimai/msg/sendimgmsg")) {
                key = "photo";
            }
            headers.put("User-Agent", MyApplication.useAgent);
            OkGo.<String>post(Api.BASE_URL).tag(context).params("API", url).params("CLIENT_API", "CUSTOM").params("CLIENT_OS", "ANDROID").params("CLIENT_VER", Api.CLIENT_VER).params("CITY_ID", Api.CITY_ID).params("REGISTER_ID", Api.REGISTRATION_ID).params("LAT", Api.LAT).params("LNG", Api.LON).params("TOKEN", Api.TOKEN).addFileParams(key, list).params("data", data == null ? "" : data).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                    Logger.json(response.body());
                    onRequestSuccessCallback.onSuccess(url, response.body());
                }

                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    super.onStart(request);
                    if (isShow) {
                        ProgressDialogUtil.showProgressDialog(context);
                    }
                    onRequestSuccessCallback.onBeforeAnimate();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (!TextUtils.isEmpty(response.getException().getMessage())) {
                        Logger.d(response.getException().getMessage());
                    }
                    ToastUtil.show(context.getString(R.string.网络异常));
                    onRequestSuccessCallback.onErrorAnimate();
                    if (isShow) {
                        ProgressDialogUtil.dismiss(context);
                    }
                }
            });
        } else {
            onRequestSuccessCallback.onErrorAnimate();
            ToastUtil.show(context.getString(R.string.当前无网络));
        }
    }

    /**
     * Unlike the methods above, this one checks no connection and shows no toast; an offline call
     * goes straight to OkGo and ends in onError. The caller's convert parses the body, and onAfter
     * is the single hook that fires last on every path.
     */
    public static void postUrlWithBaseResponse(final Context context, final String url, String data, final boolean isShow, final OnRequestSuccess onRequestSuccess) {
        HttpHeaders headers = new HttpHeaders();
        Api.CLIENT_VER = Utils.getVersion();
        headers.put("User-Agent", MyApplication.useAgent);
        OkGo.<String>post(Api.BASE_URL).tag(context).params("API", url).params("CLIENT_API", "CUSTOM").params("CLIENT_OS", "ANDROID").params("CLIENT_VER", Api.CLIENT_VER).params("CITY_ID", Api.CITY_ID).params("LAT", Api.LAT).params("LNG", Api.LON).params("TOKEN", Api.TOKEN).params("REGISTER_ID", Api.REGISTRATION_ID).params("data", data == null ? "" : data).execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // Exceptions from showing the dialog or from onBeforeAnimate are swallowed so the
                // request still proceeds.
                try {
                    if (isShow) {
                        ProgressDialogUtil.showProgressDialog(context);
                    }
                    onRequestSuccess.onBeforeAnimate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Anything convert throws (for example a parse error) is reported as
                // onErrorAnimate followed by onFailure(e), so a bad body reaches the caller like a
                // failure rather than crashing the callback.
                try {
                    onRequestSuccess.convert(response.body(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        Logger.e(e.getMessage());
                    }
                    onRequestSuccess.onErrorAnimate();
                    onRequestSuccess.onFailure(e);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (!TextUtils.isEmpty(response.getException().getMessage())) {
                    Logger.e(response.getException().getMessage());
                }
                onRequestSuccess.onErrorAnimate();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (isShow) {
                    ProgressDialogUtil.dismiss(context);
                }
                onRequestSuccess.onAfter();
            }
        });
    }


    /**
     * 使用RxJava
     *
     * @param url
     * @param data
     */
    public static Flowable<String> postWithObserver(String url, String data) {
        // Builds the same form POST without a tag or connection check. StringConvert turns the
        // response into a String, and FlowableBody emits that body, so subscribers get the raw
        // text and handle errors through the Flowable.
        Log.e("tag", "url->" + url);
        HttpHeaders headers = new HttpHeaders();
        Api.CLIENT_VER = Utils.getVersion();
        headers.put("User-Agent", MyApplication.useAgent);
        return OkGo.<String>post(Api.BASE_URL).params("API", url).params("CLIENT_API", "CUSTOM").params("CLIENT_OS", "ANDROID").params("CLIENT_VER", Api.CLIENT_VER).params("CITY_ID", Api.CITY_ID).params("LAT", Api.LAT).params("LNG", Api.LON).params("TOKEN", Api.TOKEN).params("REGISTER_ID", Api.REGISTRATION_ID).params("data", data == null ? "" : data).converter(new StringConvert()).adapt(new FlowableBody<String>());
    }

    /**
     * Issues a GET to the given url itself, not to Api.BASE_URL, with none of the client fields;
     * BitmapCallback decodes the response into a Bitmap.
     */
    public static void downloadBitmap(String url) {
        OkGo.<Bitmap>get(url).execute(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
            }
        });
    }


}
