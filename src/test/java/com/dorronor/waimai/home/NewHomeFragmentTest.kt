/*
 * Robolectric tests of MainActivity's home tab against the test server that ServerTest provides.
 * Every test calls open, which writes the privacy-consent flag to Hawk, builds and sets up
 * MainActivity, and keeps the NewHomeFragment once that fragment has a view. The accessors below
 * read views of that activity. Tests tap views and move the activity through its lifecycle via
 * ctl, then check the module container, the dialogs shown and the intents the activity started.
 * Some tests call the fragment directly through refreshData, onActivityResult, onLocationChanged,
 * or initModule by reflection.
 */
package com.dorronor.waimai.home

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.ShopCartActivity
import com.dorronor.waimai.dialog.HuoDongDialog
import com.dorronor.waimai.dialog.RedPacketDialog
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.home.fragment.NewHomeFragment
import com.dorronor.waimai.widget.PermissionNotifyDialog
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class NewHomeFragmentTest : ServerTest() {
    /**
     * Set only by open, so act, modules and home must not be read before a test has called open.
     */
    private lateinit var ctl: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so it always follows the controller that the latest
     * open created.
     */
    private val act get() = ctl.get()
    private lateinit var home: NewHomeFragment

    /** Starts the app: MainActivity shows the home tab once the server's tabs have come. */
    private fun open(consented: Boolean) {
        // The key means the privacy dialog is still to be shown, so it holds the opposite of
        // consented. The tests expect agreeing to store false under it and refusing to leave it
        // true.
        Hawk.put("showPrivacyProtocol", !consented)
        // Robolectric's setup() takes the activity through create, start, postCreate, resume and
        // visible before the home tab is looked for.
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A fragment counts only once its view exists, because the tests go on to read the home
        // tab's views through act.
        waitFor { act.supportFragmentManager.fragments.any { it is NewHomeFragment && it.view != null } }
        home = act.supportFragmentManager.fragments.first { it is NewHomeFragment } as NewHomeFragment
    }

    /**
     * The container that holds the home modules. Its child count is how the tests tell whether
     * modules have loaded, with zero meaning none have.
     */
    private val modules get() = act.findViewById<LinearLayout>(R.id.llModule)
    private fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
    /**
     * Robolectric keeps every dialog that was ever shown. Filtering by type and taking the last
     * one still showing means a closed dialog of that type gives null.
     */
    private inline fun <reified T : Dialog> dialog() = ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }
    /**
     * Robolectric removes the intent it returns, so each call gives the next started activity in
     * order. That is why each tap below is followed by exactly one call.
     */
    private fun started() = shadowOf(act).nextStartedActivity

    private fun row(rv: RecyclerView, i: Int): View {
        // Measuring and laying out at an exact 1080 by 4000 pixels makes the RecyclerView bind its
        // rows. Without this, findViewHolderForAdapterPosition gives null and the !! throws, as it
        // also does for a position below the 4000 pixel height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun consentThenModulesAndPopups() {
        open(false)
        waitFor { dialog<PrivacyProtocolDialog>() != null }
        val consent = dialog<PrivacyProtocolDialog>()!!
        assertTrue(consent.findViewById<TextView>(R.id.tv_content).text.startsWith("欢迎使用本应用"))
        // Before the user agrees, no module has been added to the container.
        assertEquals(0, modules.childCount)
        consent.findViewById<View>(R.id.tv_agree).performClick()
        assertEquals(false, Hawk.get("showPrivacyProtocol", true))
        waitFor { modules.childCount > 0 }
        waitFor { dialog<RedPacketDialog>() != null }
        val red = dialog<RedPacketDialog>()!!
        assertEquals("立即使用", red.findViewById<TextView>(R.id.tvGetRedPacket).text)
        assertEquals("¥3.00", row(red.findViewById(R.id.rvRedPacket), 0).findViewById<TextView>(R.id.tvAmount).text)
        // The red packet dialog is closed before the test waits for the activity popup, which is
        // expected to follow it.
        red.findViewById<View>(R.id.ivClose).performClick()
        waitFor { dialog<HuoDongDialog>() != null }
        assertEquals("周末半价", row(dialog<HuoDongDialog>()!!.findViewById(R.id.rvRedPacket), 0).findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun consentRefusedLoadsNothing() {
        open(false)
        waitFor { dialog<PrivacyProtocolDialog>() != null }
        dialog<PrivacyProtocolDialog>()!!.findViewById<View>(R.id.tv_disagree).performClick()
        // Refusing finishes MainActivity, leaves the flag true and loads no modules.
        assertTrue(act.isFinishing)
        assertEquals(true, Hawk.get("showPrivacyProtocol", true))
        assertEquals(0, modules.childCount)
    }

    @Test
    fun redPacketAskedBeforeConsentComesAfterIt() {
        open(false)
        waitFor { dialog<PrivacyProtocolDialog>() != null }
        // A pull refresh while the privacy dialog is still up loads the modules, but the red
        // packet dialog is held back until the user agrees.
        act.findViewById<SmartRefreshLayout>(R.id.srlMain).autoRefresh()
        waitFor { modules.childCount > 0 }
        assertEquals(null, dialog<RedPacketDialog>())
        dialog<PrivacyProtocolDialog>()!!.findViewById<View>(R.id.tv_agree).performClick()
        waitFor { dialog<RedPacketDialog>() != null }
    }

    @Test
    fun modulePageSearchAndCart() {
        open(true)
        waitFor { modules.childCount > 0 }
        // Keeps the first load's module count, so each reload below can be checked to rebuild that
        // same number.
        val n = modules.childCount
        assertEquals("春节期间配送时间调整", text(R.id.tv_gonggao))
        assertEquals("搜索商家或商品", text(R.id.tv_search))
        assertEquals("手动定位", text(R.id.tv_address))
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.fb_hongbao).visibility)
        assertEquals(3, act.findViewById<LinearLayout>(R.id.ll_hot_search).childCount)
        assertEquals(4, act.findViewById<RecyclerView>(R.id.rvWaimaiShop).adapter!!.itemCount)
        waitFor { text(R.id.tvBarrage).endsWith("下了单›") }
        // Child 1 of the three hot-search entries is expected to open the search page with its own
        // word as the keyword extra.
        act.findViewById<LinearLayout>(R.id.ll_hot_search).getChildAt(1).performClick()
        started().also {
            assertEquals(NewSearchActivity::class.java.name, it.component!!.className)
            assertEquals("奶茶", it.getStringExtra("keyword"))
        }
        act.findViewById<View>(R.id.rl_search_box).performClick()
        assertEquals(NewSearchActivity::class.java.name, started().component!!.className)
        act.findViewById<View>(R.id.fb_shop_car).performClick()
        assertEquals(ShopCartActivity::class.java.name, started().component!!.className)
        assertEquals(View.GONE, act.findViewById<View>(R.id.tv_commodity_count).visibility)
        // Clearing the container first means that reaching a count of n shows the reload rebuilt
        // the modules, rather than the old views simply staying in place.
        modules.removeAllViews()
        act.findViewById<SmartRefreshLayout>(R.id.srlMain).autoRefresh()
        waitFor { modules.childCount == n }
        modules.removeAllViews()
        home.refreshData()
        waitFor { modules.childCount == n }
    }

    @Test
    fun moduleCellsOpenTheirItems() {
        open(true)
        waitFor { modules.childCount > 0 }
        // Each pair maps a module list to the detail page its first cell opens; rvRecommend opens
        // the same page as rvRushBuy. started() right after each tap pairs every intent with its
        // tap.
        for ((list, page) in listOf(R.id.rvRushBuy to QiangGouGoodsDetailActivity::class.java, R.id.rvGroupBuy to PintuanGoodsDetailsActivity::class.java,
                R.id.rvBargain to BargainGoodsDetailsActivity::class.java, R.id.rvRecommend to QiangGouGoodsDetailActivity::class.java)) {
            row(act.findViewById(list), 0).performClick()
            assertEquals(page.name, started().component!!.className)
        }
        row(act.findViewById(R.id.rv_list), 0).performClick()
        // This cell starts its page from the application context, so the intent is read from the
        // application's shadow. Its url extra is the server url plus the path.
        assertEquals(SERVER.url() + "web/life/3", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun listsAndAddressRefreshOnResumeAndGoodsPageFitsUnderHeader() {
        // Set before open, so the address text is expected to show it after the resume below.
        Api.address = "复旦大学"
        open(true)
        waitFor { modules.childCount > 0 }
        var redrawn = false
        // Registered after the first load. onChanged is called on notifyDataSetChanged, so the
        // flag shows that resuming redraws the shop list.
        act.findViewById<RecyclerView>(R.id.rvWaimaiShop).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                redrawn = true
            }
        })
        // Pause and resume without a stop is enough for the list redraw and the address text.
        ctl.pause().resume()
        assertTrue(redrawn)
        assertEquals("复旦大学", text(R.id.tv_address))
        val metrics = act.resources.displayMetrics
        var page = act.findViewById<View>(R.id.rvShopGoods)
        // Climbs from the goods list to the module that is a direct child of llModule. If the list
        // were not under llModule, the climb would pass the window's root view and the cast would
        // fail.
        while (page.parent !== modules) page = page.parent as View
        // The goods page is expected to be the screen height minus a 44 dp header. For example,
        // with a height of 1920 and a density of 2.0 the expected height is 1920 − 88 = 1832.
        assertEquals(metrics.heightPixels - (44 * metrics.density).toInt(), page.layoutParams.height)
    }

    @Test
    fun emptyModuleList() {
        open(true)
        waitFor { modules.childCount > 0 }
        // initModule is private, so reflection calls it with a reply that has an empty module
        // list. This is expected to clear the container and hide the cart button.
        NewHomeFragment::class.java.getDeclaredMethod("initModule", String::class.java).apply { isAccessible = true }
            .invoke(home, """{"error":"0","data":{"modules":[],"list":{}}}""")
        assertEquals(0, modules.childCount)
        assertEquals(View.GONE, act.findViewById<View>(R.id.fb_shop_car).visibility)
    }

    @Test
    fun manualAddress() {
        open(true)
        waitFor { dialog<PermissionNotifyDialog>() != null }
        // The negative button of the permission notice opens the address picker with
        // location_by_self set to true.
        dialog<PermissionNotifyDialog>()!!.findViewById<View>(R.id.tv_negative).performClick()
        val intent = started()
        assertEquals(true, intent.getBooleanExtra("location_by_self", false))
        // The picker is built on its own from the started intent. It lists three addresses from
        // the server, and the keyword filter narrows them to one.
        val pick = Robolectric.buildActivity(ReceivingAddressActivity::class.java, intent).setup().get()
        val list = pick.findViewById<RecyclerView>(R.id.rvAddress)
        waitFor { list.adapter!!.itemCount == 3 }
        pick.findViewById<EditText>(R.id.etKeyword).setText("复旦")
        waitFor { list.adapter!!.itemCount == 1 }
        row(list, 0).performClick()
        val result = shadowOf(pick).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        assertEquals("021", result.getStringExtra("cityCode"))
        // The picker was not started through the home activity's controller, so the test hands its
        // result to the fragment itself.
        home.onActivityResult(291, Activity.RESULT_OK, result)
        // After this resume, the picked place is expected in Api.LAT and Api.address and in the
        // reloaded home.
        ctl.pause().resume()
        assertEquals(31.299, Api.LAT, 1e-6)
        waitFor { modules.childCount > 0 && text(R.id.tv_address) == "复旦大学" }
        assertEquals("复旦大学", Api.address)
    }

    @Test
    fun locationFailureThenFix() {
        open(true)
        waitFor { modules.childCount > 0 }
        // A failed fix shows the location_failed banner. Its locate button opens the address
        // picker, and a later good fix hides the banner and stores the coordinates in Api.
        home.onLocationChanged(AMapLocation("lbs").apply { errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION })
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.location_failed).visibility)
        act.findViewById<View>(R.id.tv_locate).performClick()
        assertEquals(ReceivingAddressActivity::class.java.name, started().component!!.className)
        home.onLocationChanged(AMapLocation("lbs").apply { latitude = 31.2304; longitude = 121.4737; cityCode = "021" })
        assertEquals(View.GONE, act.findViewById<View>(R.id.location_failed).visibility)
        assertEquals(121.4737, Api.LON, 1e-6)
    }

    @Test
    fun closedHomeAsksForNoMoreBarrage() {
        open(true)
        waitFor { text(R.id.tvBarrage).endsWith("下了单›") }
        // the start's own answers (red packets, then the activity popup) are all in before the home closes
        settle()
        // The activity is destroyed after the startup requests have settled.
        ctl.pause().stop().destroy()
        val sent = sentWhile(null) {
            // Advancing the main looper 61 seconds runs any timers due in that time. After the
            // home is destroyed, none of them is expected to send a request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            settle()
        }
        assertEquals(emptyList<String>(), sent)
    }

    @Test
    fun updateDownloadsAndInstalls() {
        val app = RuntimeEnvironment.getApplication()
        // Setting the installed version code to 0 before open lets the test expect the update
        // AlertDialog at startup.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 0
        open(true)
        waitFor { dialog<AlertDialog>() != null }
        val ask = dialog<AlertDialog>()!!
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "请设置允许安装未知来源软件！" }
        started().also {
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, it.action)
            // The settings page for unknown sources must be started without
            // FLAG_ACTIVITY_NEW_TASK.
            assertEquals(0, it.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Returning from settings, even with a cancel and no data, leads the fragment on to the
        // install intent. That intent is expected to carry an APK through the file-provider
        // authority checked below.
        home.onActivityResult(18, Activity.RESULT_CANCELED, null)
        val install = started()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.ykuai.waimai.fileprovider", install.data!!.authority)
    }
}
