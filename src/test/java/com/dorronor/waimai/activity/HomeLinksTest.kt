/*
 * Drives the home screen's category entries under Robolectric against the test server at SERVER
 * and checks the screens those entries start. Before each test, Api.TOKEN is emptied, the
 * showPrivacyProtocol flag is stored as false and a MainActivity is set up. tap() finds an entry
 * by its visible text, clicks the nearest view that has a click listener and returns the intent
 * Robolectric recorded, and open() builds that intent into a running activity. Tests that need a
 * user call login() first, which stores a token in Api.TOKEN; the @After method empties it again.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorronor.common.fragment.CommonOrderListFragment
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.mall.web.BasicJSInterface
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.LookPhotoDialog
import com.orhanobut.hawk.Hawk
import com.zhy.view.flowlayout.TagFlowLayout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The home tab's entries open the native screens: live list, order page, yellow page, mall search; a web page's photo preview. */
class HomeLinksTest : ServerTest() {
    /**
     * A getter rather than a stored value, so each read returns the application Robolectric has
     * set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        Api.TOKEN = ""
        // Stored before buildActivity, because setup() runs the activity's start callbacks at once
        // and the flag must already be in Hawk by then.
        Hawk.put("showPrivacyProtocol", false)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun logout() {
        // Api.TOKEN is a static field, so a token left by login() would carry into the next test
        // if it were not cleared here.
        Api.TOKEN = ""
    }

    /**
     * For example, exactly(1080) forces a width of 1080 px whatever the view's layout params ask
     * for.
     */
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    /**
     * Depth-first search: it returns v when v is a TextView whose text equals the string,
     * otherwise the first match among the children in index order, or null when v is not a group
     * or nothing matches.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /** Taps the home category entry with this title: the intent it starts. */
    private fun tap(title: String): Intent {
        // Written inside the waitFor lambda, which repeats the whole lookup until the pager holds
        // a view with the title.
        var entry: View? = null
        waitFor {
            // The pager is measured and laid out by hand so that its pages have child views for
            // find() to reach. A null pager or no match just leaves entry null, and waitFor
            // retries.
            entry = main.findViewById<ViewPager>(R.id.vpCategory)?.run {
                measure(exactly(1080), exactly(1000))
                layout(0, 0, 1080, 1000)
                find(this, title)
            }
            entry != null
        }
        // The matched label may not be the clickable view itself, so this climbs the parents until
        // one has a listener. If the climb passes the top of the view tree, the cast to View
        // throws.
        while (!entry!!.hasOnClickListeners()) entry = entry!!.parent as View
        entry!!.performClick()
        // Takes the oldest started intent off the application shadow's queue; this is null if the
        // click started nothing.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Builds whichever class the intent's component names and passes it the intent, so the screen
     * sees its extras. T is only an unchecked cast, so a wrong type fails where the caller uses
     * the result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /**
     * Posts a form with the fields API, TOKEN and data straight to the test server, outside the
     * app's own networking, and parses the whole reply body as JSON.
     */
    private fun post(api: String, data: String) = JSONObject(OkHttpClient().newCall(Request.Builder().url(SERVER.url())
        .post(FormBody.Builder().add("API", api).add("TOKEN", Api.TOKEN).add("data", data).build()).build()).execute().body()!!.string())

    /** Logs the data file's user 1 in. */
    private fun login() {
        // Requesting a code first gives StubServer.lastCode a value for this number when the login
        // request below is built.
        post("magic/sendsms", """{"mobile":"13800000001"}""")
        Api.TOKEN = post("client/passport/login", """{"mobile":"13800000001","sms_code":"${StubServer.lastCode("13800000001")}"}""")
            .getJSONObject("data").getString("token")
    }

    /** The room titles of the live page on show. */
    private fun LiveActivity.rooms(): List<String> {
        // Uses the root view of the first fragment that is not hidden as the list. When there is
        // no such fragment yet, or its root is not a RecyclerView, the result is an empty list, so
        // waitFor keeps polling.
        val rv = supportFragmentManager.fragments.firstOrNull { !it.isHidden }?.view as? RecyclerView ?: return emptyList()
        // A tall 8000 px height lets the list bind as many rows as fit, so childCount covers every
        // room shown here.
        rv.measure(exactly(1080), exactly(8000))
        rv.layout(0, 0, 1080, 8000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_liveTitle).text.toString() }
    }

    @Test
    fun liveEntryListsRoomsAndTabsSwitchToTheFollowedOnes() {
        // Logging in makes the attention tab's request carry user 1's token; the logged-out case
        // is the next test.
        login()
        val live = open<LiveActivity>(tap("直播"))
        val all = listOf("面馆后厨直播", "奶茶新品发布", "川菜教学回放")
        // All three rooms show on the default tab in this order. The wait is needed because the
        // list fills only after the server replies.
        waitFor { live.rooms() == all }
        live.findViewById<View>(R.id.mTvTabAttention).performClick()
        waitFor { live.rooms() == listOf("奶茶新品发布") }
        assertTrue(live.findViewById<View>(R.id.mTvTabAttention).isSelected)
        live.findViewById<View>(R.id.mTvTabHome).performClick()
        waitFor { live.rooms() == all }
        assertFalse(live.findViewById<View>(R.id.mTvTabAttention).isSelected)
    }

    @Test
    fun followedRoomsWhileLoggedOutShowTheServersMessage() {
        val live = open<LiveActivity>(tap("直播"))
        waitFor { live.rooms().size == 3 }
        // The count is saved so that the wait below accepts only a toast shown after the click,
        // not an earlier toast with the same text.
        val toasts = ShadowToast.shownToastCount()
        live.findViewById<View>(R.id.mTvTabAttention).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast() == "请先登录" }
        // After the server's refusal the list is empty; it does not keep the three rooms from the
        // previous tab.
        assertEquals(emptyList<String>(), live.rooms())
    }

    @Test
    fun orderEntryAsksForLoginThenShowsTheOrdersFullScreen() {
        // While logged out, the entry's intent targets the login screen. The test only reads the
        // intent and never builds that screen.
        assertEquals("com.dorronor.common.activity.Login2Activity", tap("我的订单").component!!.className)
        login()
        val page = open<FragmentActivity>(tap("我的订单"))
        assertEquals(ContainerActivity::class.java, page.javaClass)
        assertTrue(page.supportFragmentManager.findFragmentById(R.id.fmContainer) is CommonOrderListFragment)
        // In the server's data, user 1 has two orders.
        waitFor { page.findViewById<RecyclerView>(R.id.rvOrders)?.adapter?.itemCount == 2 }
    }

    @Test
    fun yellowPageAndMallSearchOpenFromHome() {
        val yp = open<YellowPageActivity>(tap("商家黄页"))
        waitFor { yp.findViewById<TextView>(R.id.tvTitle).text == "鲜果园" }
        val search = open<MallSearchActivity>(tap("商城搜索"))
        waitFor { search.findViewById<TagFlowLayout>(R.id.tflHotSearch).childCount == 4 }
    }

    @Test
    fun webPagePreviewShowsThePhotoFullScreenUntilTapped() {
        val web = open<FragmentActivity>(tap("美食"))
        // Takes the object the web view registered under the name JHAPP and calls it directly. The
        // argument is a JSON array of two image URLs on the test server.
        val bridge = shadowOf(web.findViewById<WebView>(R.id.wvWeb)).getJavascriptInterface("JHAPP") as BasicJSInterface
        bridge.NativeInvokeMethod("appNativePreviewImages", """["${SERVER.url()}img/p1.png","${SERVER.url()}img/p2.png"]""")
        // Runs the main-thread tasks now waiting in the queue, so the dialog fragment is committed
        // before it is looked up below.
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog sits in the child fragment manager of the activity's first fragment; single()
        // throws if it finds none or more than one.
        val photo = web.supportFragmentManager.fragments[0].childFragmentManager.fragments.single() as LookPhotoDialog
        val dialog = photo.dialog!!
        assertTrue(dialog.isShowing)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window!!.attributes.width)
        val image = dialog.findViewById<ImageView>(R.id.iv_photo)
        // The drawable is set once the image has loaded from the server URL, so the test waits for
        // it.
        waitFor { image.drawable != null }
        image.performClick()
        // Idles again so that the dismiss triggered by the click has run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
