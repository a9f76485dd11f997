/*
 * Calls HttpUtils directly and checks what it sends and which callbacks it fires in four cases:
 * success, a typed answer, a server error and no network. The anonymous callback appends one word
 * per event to calls, so each test asserts the exact order. For example, a 500 answer gives
 * [start, error]. Static Api fields changed for a test are put back in finally blocks.
 */
package com.dorronor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorronor.testing.ServerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class HttpUtilsTest extends ServerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback as one entry, so the order of events can be compared as a single
     * string.
     */
    private final OnRequestSuccessCallback callback = new OnRequestSuccessCallback() {
        @Override public void onSuccess(String url, String response) { calls.add("success " + response); }
        @Override public void onBeforeAnimate() { calls.add("start"); }
        @Override public void onErrorAnimate() { calls.add("error"); }
    };

    @Test
    public void postSendsTheSharedFieldsAndHandsBackTheBody() throws Exception {
        // The token and city id are set so they appear among the posted fields checked below.
        Api.TOKEN = "t1";
        Api.CITY_ID = "0571";
        try {
            String body = sentWhile("{\"error\":0}", () -> {
                HttpUtils.postUrl(app, "client/order/index", "{\"page\":1}", false, callback);
                // Two entries means both the start callback and the success callback ran.
                waitFor(() -> calls.size() == 2);
            }).get(0);
            // LAT, LNG and REGISTER_ID are only checked to be present, not for any value.
            for (String field : new String[]{"API=client/order/index", "CLIENT_API=CUSTOM", "CLIENT_OS=ANDROID",
                    "CLIENT_VER=1.0", "CITY_ID=0571", "TOKEN=t1", "data={\"page\":1}", "LAT=", "LNG=", "REGISTER_ID="}) {
                assertTrue(field + " in " + body, body.contains(field));
            }
            assertEquals("[start, success {\"error\":0}]", calls.toString());
        } finally {
            Api.TOKEN = "";
        }
    }

    @Test
    public void typedAnswerFromTheServer() {
        List<BaseResponse<Object>> got = new ArrayList<>();
        HttpUtils.postUrlWithBaseResponse(app, "client/customer/problem/items", "", false, new OnRequestSuccess<BaseResponse<Object>>() {
            @Override public void onSuccess(String url, BaseResponse<Object> data) { got.add(data); }
        });
        waitFor(() -> !got.isEmpty());
        assertEquals(0, got.get(0).error);
        assertTrue(got.get(0).data != null);
    }

    @Test
    public void serverErrorToastsAndCallsTheErrorPath() throws Exception {
        MockWebServer web = new MockWebServer();
        // This server answers with a bare 500. BASE_URL is pointed at it and restored afterwards.
        web.enqueue(new MockResponse().setResponseCode(500));
        String base = Api.BASE_URL;
        Api.BASE_URL = web.url("/api").toString();
        try {
            // Null data is accepted and the request still goes out.
            HttpUtils.postUrl(app, "client/order/index", null, false, callback);
            waitFor(() -> calls.contains("error"));
            assertEquals("[start, error]", calls.toString());
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        } finally {
            Api.BASE_URL = base;
            web.shutdown();
        }
    }

    @Test
    public void noNetworkSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, only the error callback fires, with no start before it, and the
        // no-network toast is shown.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        HttpUtils.postUrl(app, "client/order/index", "", false, callback);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[error]", calls.toString());
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
    }
}
