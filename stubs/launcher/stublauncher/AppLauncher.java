/*
 * Runs one app screen inside Robolectric against a local StubServer, whose addresses replace the
 * app's endpoints through system properties. The first start and each tap are followed by
 * settle(), which idles the main looper thirty times with 100 ms pauses so that replies finished
 * on other threads can post back before the views are read.
 */
package stublauncher;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Plays the host's part for a person trying the app (README, "Start"): starts the stand-in server, lets
 * Robolectric create MyApplication and a screen (-Dscreen=class, MainActivity by default), taps the views
 * named in -Dtap=id,id,... and prints the texts the screen shows. On x86_64 it also saves a picture
 * (-Dpicture=file.png, with -Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("api.base", SERVER.url());
        System.setProperty("api.route", SERVER.url());
        System.setProperty("chat.socket", SERVER.wsUrl());
    }

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "com.dorronor.waimai.activity.MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        settle();
        for (String id : System.getProperty("tap", "").split(",")) {
            if (id.isEmpty()) continue;
            int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            View v = activity.getWindow().getDecorView().findViewById(res);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (v == null && dialog != null && dialog.isShowing()) v = dialog.findViewById(res);
            System.out.println(v == null ? "no view " + id : "tap " + id);
            if (v != null) v.performClick();
            settle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen + " shows:");
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== and a dialog:");
            print(dialog.getWindow().getDecorView());
        }
        String picture = System.getProperty("picture", "");
        if (!picture.isEmpty() && "amd64".equals(System.getProperty("os.arch"))) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + picture);
        }
        SERVER.shutdown();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
