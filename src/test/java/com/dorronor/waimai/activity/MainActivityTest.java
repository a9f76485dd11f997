/*
 * Checks MainActivity's bottom bar, tab switching and intent handling under Robolectric against
 * the test server. start() builds and resumes the activity with the given intent and returns only
 * once the home fragment is the visible one. visible() reports the current tab's fragment, and
 * tab() clicks a bar item and drains the main looper before any assertion runs. Tests switch
 * between the logged-out and logged-in paths by setting Api.TOKEN and Hawk values directly, and
 * they send later intents to the same activity through the kept controller.
 */
package com.dorronor.waimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorronor.common.activity.ChatActivity;
import com.dorronor.common.activity.Login2Activity;
import com.dorronor.common.utils.Api;
import com.dorronor.testing.ServerTest;
import com.dorronor.waimai.R;
import com.dorronor.waimai.home.fragment.NewHomeFragment;
import com.dorronor.waimai.mine.fragment.NewMineFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends ServerTest {
    /**
     * Kept so that later intents reach the running activity through newIntent instead of creating
     * a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> visible() instanceof NewHomeFragment);
    }

    private Fragment visible() {
        // Returns the first fragment that is added and not hidden, in manager order, or null when
        // there is none. Hidden tab fragments are skipped this way.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f.isAdded() && !f.isHidden()) return f;
        return null;
    }

    /**
     * The child index matches the item's position in the bar, so 0 is home, 1 is orders and 2 is
     * mine.
     */
    private void tab(int index) {
        ((ViewGroup) activity.findViewById(R.id.appbar_bottom)).getChildAt(index).performClick();
        // Drains the main-thread work the click queued, such as a fragment transaction or an
        // activity start, before anything is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheServersTabsAndTheHomeTab() {
        start(new Intent());
        ViewGroup bar = activity.findViewById(R.id.appbar_bottom);
        // Each bar item is a group whose second child is its label.
        assertEquals("首页", ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(3, bar.getChildCount());
        // Start-up requests store their results asynchronously, so the test waits for these two
        // Hawk keys before reading the values stored alongside them.
        waitFor(() -> Hawk.get("advkey") != null && "1".equals(Hawk.get("wxFriend")));
        assertEquals("上海", Api.defaultCity);
        // Only the path suffix is compared, so the host part of the stored link is not checked.
        assertTrue(Hawk.get("runOrderLink", "").endsWith("/web/paotui"));
    }

    @Test
    public void orderTabAsksForLoginAndKeepsTheBar() {
        Api.TOKEN = "";
        start(new Intent());
        tab(1);
        // While logged out, the order tab starts the login screen. Neither the bar selection nor
        // the visible fragment moves off home.
        assertEquals(Login2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((ViewGroup) activity.findViewById(R.id.appbar_bottom)).getChildAt(0).isSelected());
        assertTrue(visible() instanceof NewHomeFragment);
        tab(2);
        assertTrue(visible() instanceof NewMineFragment);
        // The fragment switch from selectHomePage runs on the main looper, so the looper is idled
        // before the check.
        activity.selectHomePage();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(visible() instanceof NewHomeFragment);
    }

    @Test
    public void chatLinkOpensTheChatWhenLoggedIn() {
        Api.TOKEN = "";
        start(new Intent(MainActivity.ACTION_CHAT).putExtra("cate_id", "5"));
        // With no token, the chat intent starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        Api.TOKEN = "token-of-user-1";
        // The token is set both in Api.TOKEN and in Hawk's user_token before the second chat
        // intent is sent.
        Hawk.put("user_token", Api.TOKEN);
        // Goes through the activity's new-intent path, not onCreate, because the activity is
        // already running.
        controller.newIntent(new Intent(MainActivity.ACTION_CHAT).putExtra("cate_id", "5"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The extra is sent as cate_id and reaches the chat screen under the key cateId.
        assertEquals("5", chat.getStringExtra("cateId"));
        // Cleared here because this class has no @After that resets the static token.
        Api.TOKEN = "";
    }

    @Test
    public void backGoesToTheLauncherAndHomeActionReturnsHome() {
        Hawk.put("showPrivacyProtocol", false);
        start(new Intent());
        // Waits until fl_placeholder is GONE before switching tabs.
        waitFor(() -> activity.findViewById(R.id.fl_placeholder).getVisibility() == View.GONE);
        tab(2);
        // This action returns the activity from the mine tab to the home tab.
        controller.newIntent(new Intent("com.android.app.home"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(visible() instanceof NewHomeFragment);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Back starts the launcher and leaves the activity running instead of finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyBarConfigKeepsTheBarsItems() throws Exception {
        // The block runs while sentWhile answers with this body, whose config array is empty; the
        // bar must still hold three items, the last labelled 我的.
        sentWhile("{\"error\":\"0\",\"data\":{\"config\":[]}}", () -> {
            start(new Intent());
            ViewGroup bar = activity.findViewById(R.id.appbar_bottom);
            assertEquals(3, bar.getChildCount());
            assertEquals("我的", ((TextView) ((ViewGroup) bar.getChildAt(2)).getChildAt(1)).getText().toString());
        });
    }
}
