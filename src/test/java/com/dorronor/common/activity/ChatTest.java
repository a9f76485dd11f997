/*
 * Robolectric tests that drive the chat screen against the stub server from ServerTest. Each test
 * logs its own phone number in through the server's SMS and login APIs, opens the chat for cate id
 * "4" and waits until the list holds one message. Helpers read messages straight from the
 * adapter's data and lay the RecyclerView out so rows can be found by position. Every opened
 * controller is kept so closeChats can destroy it and wait until the server counts no open chats.
 * item and text are static because CustomerServiceTest reuses them.
 */
package com.dorronor.common.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorronor.common.adapter.ChatMessageAdapter;
import com.dorronor.common.dialog.OrderListDialog;
import com.dorronor.common.model.ChatMessageEntity;
import com.dorronor.common.utils.Api;
import com.dorronor.testing.ServerTest;
import com.dorronor.waimai.R;
import com.dorronor.waimai.activity.OrderDetailsGMSActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import okhttp3.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

public class ChatTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChatActivity act;
    /**
     * Holds every chat a test opens, reopened ones included, so all of them are destroyed after
     * the test.
     */
    private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();
    /** Set to EMULATE, a MediaPlayer called in the wrong state goes into its error state, as Android's does. */
    private static final String EMULATE = "robolectric.shadowMediaPlayer.invalidStateBehavior";

    /** The chats this test opened close, so that their sockets get nothing of the next test. */
    @After
    public void closeChats() {
        // Clears the MediaPlayer behaviour that recordsSendsAndPlaysVoice sets, so later tests get
        // the default.
        System.clearProperty(EMULATE);
        opened.forEach(ActivityController::destroy);
        // Waits until the server counts no open chats, so no socket from this test is still open
        // when the next test starts.
        waitFor(() -> SERVER.openChats() == 0);
    }

    static View item(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list is first measured
        // and laid out at 1080x4000 px; a row outside that area would not be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View row(int i) {
        return item(act.findViewById(R.id.rvMessage), i);
    }

    private List<ChatMessageEntity> items() {
        // Reads the adapter's data list rather than views, so it counts messages before any row is
        // laid out.
        return ((ChatMessageAdapter) ((RecyclerView) act.findViewById(R.id.rvMessage)).getAdapter()).data;
    }

    private ChatMessageEntity last() {
        return items().get(items().size() - 1);
    }

    private EditText et() {
        return act.findViewById(R.id.etText);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    private void send(String text) {
        et().setText(text);
        click(R.id.btSend);
    }

    /**
     * Reads a private field by reflection; the tests use it to reach the refresh and load-more
     * listeners.
     */
    private static Object field(Class<?> c, String name, Object o) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static JSONObject post(String api, String data) throws Exception {
        // Posts a form with the endpoint name in API, the current Api.TOKEN and a JSON string in
        // data, then parses the JSON reply.
        FormBody body = new FormBody.Builder().add("API", api).add("TOKEN", Api.TOKEN).add("data", data).build();
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(SERVER.url()).post(body).build()).execute().body().string());
    }

    /** Logs a phone in with the code the server issued, then opens the chat and waits for its history. */
    private void open(String phone) throws Exception {
        post("magic/sendsms", "{\"mobile\":\"" + phone + "\"}");
        // The stub server records the code it issued for each phone, so the test reads the code
        // from there.
        String code = StubServer.lastCode(phone);
        // The token from data.token becomes Api.TOKEN, which later post calls send.
        Api.TOKEN = post("client/passport/login", "{\"mobile\":\"" + phone + "\",\"sms_code\":\"" + code + "\"}").getJSONObject("data").getString("token");
        reopen(1);
    }

    private void reopen(int size) {
        // Granted before every launch, so the chat starts with microphone permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // setup takes the activity through create, start and resume.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.Companion.buildIntent(app, "4")).setup();
        opened.add(chat);
        act = chat.get();
        // size is how many messages the first load should bring: 1 for a new user, or 10 in
        // pullLoadsOlderMessages, where 12 exist.
        waitFor(() -> items().size() == size);
    }

    @Test
    public void pullLoadsOlderMessages() throws Exception {
        open("13900000002");
        // Sends m0 to m10 one at a time and waits for each to appear, so the chat ends up with 12
        // messages, the first one included.
        for (int i = 0; i < 11; i++) {
            // Copied into an effectively final local so the lambda can capture it.
            int size = i + 2;
            send("m" + i);
            waitFor(() -> items().size() == size);
        }
        // A fresh chat loads only 10 of the 12 messages, so the pull must fetch the 2 older ones.
        reopen(10);
        SwipeRefreshLayout srl = act.findViewById(R.id.srlRefresh);
        // setRefreshing(true) shows the spinner but doesn't call the listener, so the private
        // listener is read by reflection and called as a pull would call it.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", srl)).onRefresh();
        waitFor(() -> items().size() == 12);
        // After the older messages are prepended, row 0 is the first message and row 1 is m0.
        assertEquals("m0", text(row(1), R.id.tv_text));
        assertFalse(srl.isRefreshing());
    }

    @Test
    public void connectsAndSendsTextWithEmoji() throws Exception {
        open("13900000003");
        assertEquals("您好，外卖客服为您服务，请问有什么可以帮您？", text(row(0), R.id.tv_text));
        // Received rows carry the receiver sound view; the sent row checked at the end carries the
        // sender one.
        assertNotNull(row(0).findViewById(R.id.ll_receiver_sound));
        et().setText("好");
        // Puts the cursor after "好" so the emoji lands at the end.
        et().setSelection(1);
        click(R.id.ivEmoji);
        // Tapping the first emoji cell inserts 😀 at the cursor.
        item(act.findViewById(R.id.rvEmoji), 0).performClick();
        assertEquals("好😀", et().getText().toString());
        click(R.id.btSend);
        // Sending clears the field at once, before the echoed message adds row 1.
        assertEquals("", et().getText().toString());
        waitFor(() -> items().size() == 2);
        assertEquals("好😀", text(row(1), R.id.tv_text));
        assertNotNull(row(1).findViewById(R.id.ll_send_sound));
    }

    @Test
    public void emptyTextIsNotSentAndEnterSendsOnceAndTwoAnswersBothShow() throws Exception {
        open("13900000004");
        // With the field empty this tap adds nothing, so the final list after the first message
        // holds only a and b.
        click(R.id.btSend);
        et().setText("a");
        // Enter down and up together must send "a" once; sending on both events would add a second
        // "a".
        et().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        send("b");
        // Both answers reach the view model before the main looper shows the first.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && ShadowLog.getLogsForTag("ChatViewModel").stream().filter(l -> l.msg.startsWith("appendMsg")).count() < 3; ) Thread.sleep(20);
        // Both answers are queued by now; b being last and the list reading a, b shows that
        // neither answer replaced the other.
        waitFor(() -> "b".equals(last().getContent().getText()));
        // skip(1) passes over the first message.
        assertEquals(List.of("a", "b"), items().stream().skip(1).map(m -> m.getContent().getText()).collect(Collectors.toList()));
    }

    @Test
    public void sendsPhoto() throws Exception {
        open("13900000005");
        click(R.id.ivClose);
        click(R.id.vPhoto);
        // The picker request that the activity started; the test feeds results back to it by hand.
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        // A result with no data URI adds nothing, so the count stays 1.
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, items().size());
        File photo = new File(app.getCacheDir(), "p.png");
        // Three known bytes, so the stored upload can be compared byte for byte.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> items().size() == 2);
        // Type "2" is a photo message; its src is the uploaded file's URL, which the next line
        // fetches.
        assertEquals("2", last().getType());
        Response stored = new OkHttpClient().newCall(new Request.Builder().url(last().getContent().getSrc()).build()).execute();
        assertArrayEquals(new byte[]{1, 2, 3}, stored.body().bytes());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_msg_photo).getVisibility());
    }

    @Test
    public void sendsOrderCardAndOpensIt() throws Exception {
        // This number is the data file's user, who has the two orders the dialog lists.
        open("13800000001");
        click(R.id.ivClose);
        click(R.id.vOrder);
        OrderListDialog dialog = (OrderListDialog) ShadowDialog.getLatestDialog();
        RecyclerView orders = dialog.findViewById(R.id.rvList);
        waitFor(() -> orders.getAdapter().getItemCount() == 2);
        // Picking the second order closes the dialog and sends that order as a card of type "3".
        item(orders, 1).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> "3".equals(last().getType()));
        View card = row(items().size() - 1);
        assertEquals("老王面馆", text(card, R.id.tv_shop_name));
        assertEquals("已完成", text(card, R.id.tv_status));
        card.findViewById(R.id.tv_detail).performClick();
        // The card's detail link opens order details with order id 5001.
        assertEquals("5001", shadowOf(act).getNextStartedActivity().getStringExtra(OrderDetailsGMSActivity.ORDER_ID));
    }

    @Test
    public void orderListLoadsNextPage() throws Exception {
        open("13900000007");
        // Creates 11 orders, one more than a page of 10, so the second page holds one.
        for (int i = 0; i < 11; i++) post("mall/order/create", "{\"product_id\":\"4\"}");
        OrderListDialog dialog = new OrderListDialog(act);
        dialog.show();
        RecyclerView orders = dialog.findViewById(R.id.rvList);
        waitFor(() -> orders.getAdapter().getItemCount() == 10);
        // The load-more listener is private, so it is read by reflection and called as a swipe up
        // would call it.
        SmartRefreshLayout srl = dialog.findViewById(R.id.srlRefresh);
        ((OnLoadMoreListener) field(SmartRefreshLayout.class, "loadMoreListener", srl)).onLoadMore(srl);
        waitFor(() -> orders.getAdapter().getItemCount() == 11);
    }

    @Test
    public void recordsSendsAndPlaysVoice() throws Exception {
        // Each read sleeps as long as size bytes take to record: 16000 samples/s at 2 bytes each
        // is 32 bytes per ms, so recording time passes in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32); // 16 kHz, 16 bit
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 bytes.
                    return 0;
                }
                return size;
            }
        });
        // Makes the player go into its error state, as a device's would, when the second click
        // below reaches it in the wrong state.
        System.setProperty(EMULATE, "EMULATE");
        open("13900000008");
        click(R.id.ivVoice);
        View decor = act.getWindow().getDecorView(), voice = act.findViewById(R.id.tvVoice);
        // The decor view is laid out at 1080x1920 so getLocationOnScreen gives real coordinates
        // for the touches.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        voice.getLocationOnScreen(at);
        // Presses 5 px inside the voice button's top-left corner.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_rec_status).getVisibility());
        // Holds the press 1.1 s before releasing; the release sends the recording as a voice
        // message of type "4".
        Thread.sleep(1100);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        waitFor(() -> items().size() == 2);
        assertEquals("4", last().getType());
        // Registers the uploaded clip's URL with a 3000 ms duration and a 100 ms preparation
        // delay, so playback works without real audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(last().getContent().getSrc()), new ShadowMediaPlayer.MediaInfo(3000, 100));
        row(1).findViewById(R.id.ll_send_sound).performClick();
        row(1).findViewById(R.id.ll_send_sound).performClick(); // again while the clip is preparing
        // Advances the main looper by the 100 ms preparation delay so the player finishes
        // preparing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The 3000 ms clip shows as "3s", and the running animation shows that playback started
        // despite the double tap.
        waitFor(() -> "3s".equals(text(row(1), R.id.tv_send_duration)));
        assertTrue(((AnimationDrawable) row(1).findViewById(R.id.iv_sendsound_pic).getBackground()).isRunning());
    }

    @Test
    public void forcedLogoutShowsDialogAndCloses() throws Exception {
        open("13900000009");
        // The server pushes a forced logout to the open chat, which must show the logout dialog.
        SERVER.forceLogout();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.login_out_tip), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog finishes the chat activity once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }
}
