/*
 * Builds the home screen from a server layout and keeps it tied to the user's location, the cart
 * badge and a rotating order ticker. The first step is gated on the stored privacy flag. While it
 * is still set, the protocol dialog must be accepted before initData runs, and red-packet requests
 * are deferred until then. initData loads the layout once and then asks for a location fix. Each
 * fix or picked address updates mLng, mLat, mCityCode and Api, then reloads the layout through
 * requestModule. initModule rebuilds llModule from the parsed modules and registers list listeners
 * that onResume and onHiddenChanged use to redraw lists. Ticker items flow from HTTP responses
 * into barrageChannel, and one coroutine shows them every ten seconds.
 */
package com.dorronor.waimai.home.fragment

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.common.listener.PermissionListener2
import com.dorronor.common.model.ActivityDataInfo
import com.dorronor.common.model.HongbaoData
import com.dorronor.common.model.HpLifeRecommendBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.model.PrivacyProtocolInfoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.DownUtils
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.getStatusBarHeight
import com.dorronor.common.utils.initThirdLibrary
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.mall.model.HpBackgroundBean
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.model.HpBarrageBean
import com.dorronor.mall.model.HpBarrageItemBean
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.model.HpHeaderBean
import com.dorronor.mall.model.HpKeywordBean
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.mall.model.HpRecommendShop
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.utils.HpJsonParser
import com.dorronor.mall.utils.HpModuleParser
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.ShopCartActivity
import com.dorronor.waimai.dialog.HuoDongDialog
import com.dorronor.waimai.dialog.RedPacketDialog
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.listener.AppBarStateChangeListener
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.HomeGonggaoBean
import com.dorronor.waimai.model.HomeHongbaoBean
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.MyDisCountGoodsBean
import com.dorronor.waimai.utils.PermissionUtil
import com.dorronor.waimai.utils.ScreenUtils
import com.dorronor.waimai.widget.PermissionNotifyDialog
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.math.abs
import kotlin.math.max

import kotlinx.android.synthetic.main.fragment_new_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewHomeFragment : Fragment(), AMapLocationListener, PoiSearch.OnPoiSearchListener,
        NestedScrollView.OnScrollChangeListener, CoroutineScope by MainScope() {

    /**
     * Holds the request code that onActivityResult matches to recognise a result from the address
     * picker.
     */
    companion object {
        private const val REQUEST_ADDRESS = 291
    }

    /**
     * Log tag used for the refresh error and the hidden-state log.
     */
    private val TAG = NewHomeFragment::class.java.canonicalName

    /**
     * Downloaded package kept while the user is sent to the unknown-sources settings screen, so
     * onActivityResult can install it on return.
     */
    private var apkFile: File? = null

    /**
     * Request code for the unknown-sources settings screen, matched in onActivityResult.
     */
    private val REQUEST_UNKNOWN_SOURCE_CODE = 18
    //判断是否需要刷新
    private var loginFlag: Boolean = false
    /**
     * Created in initLocation, which the first goLocation call triggers. onDestroy and
     * initLocation check isInitialized before releasing it.
     */
    private lateinit var mGpsLocation: AMapLocationClient
    private lateinit var mGpsLocationOps: AMapLocationClientOption
    /**
     * Toolbar height in pixels (44dp), set by configSearchBar and passed to the news, goods and
     * shop module parsers. Modules parsed before the header in the same response get the value
     * from the previous build, which is 0 on the first build.
     */
    private var mHeight: Int = 0
    /**
     * Smallest width in pixels that onScrollChange lets the short search bar shrink to. It is
     * 112dp converted in onViewCreated, so 308 px at density 2.75.
     */
    private var mSearchBarWidth = 0f

    /**
     * A single repeating timer. configBarrage restarts it on each layout build, and onDestroy
     * cancels it.
     */
    private val mBarrageTimer = RequestBarrageTimer()

    /**
     * Current coordinates, mirrored into Api.LON and Api.LAT whenever they change. They stay 0.0
     * until a fix arrives or an address is picked.
     */
    private var mLng = 0.0
    private var mLat = 0.0

    private lateinit var tvAddress: TextView

    /**
     * City code from the last fix or picked address, given to the POI search as its city. A picked
     * address with no city code sets it to an empty string.
     */
    private var mCityCode = "0"

    /**
     * City id seen at the last successful layout load. Because it starts null, the first
     * successful load requests red packets unless Api.CITY_ID is also null.
     */
    private var preCityId: String? = null

    //显示红包的标志位
    private var shouldRequestRedPackage = false

    //当前已选地址
    private var selectAddress: String? = null

    /**
     * These are set only by the header variants whose layouts hold them. They are nullable because
     * the layout chosen by configSearchBar decides which exist.
     */
    private var rlAddress: RelativeLayout? = null
    private var rlSearchBox: RelativeLayout? = null
    private var rlSearchBar: RelativeLayout? = null


    /**
     * Unbounded queue, so send never suspends and producers never wait for the display.
     * startShowBarrage is the only consumer.
     */
    var barrageChannel = Channel<HpBarrageItemBean.ItemsBean>(Channel.UNLIMITED)

    /**
     * Rebuilt by each initModule call. Each entry redraws one module's list when the page becomes
     * visible again.
     */
    private val updateListListeners: ArrayList<UpdateListListener> = ArrayList()

    /**
     * Only fine location is checked or requested, both before a fix and before the POI search.
     */
    private var locationPermissions = arrayOf(ACCESS_FINE_LOCATION)

    /**
     * Nothing happens if the fragment is detached. Once DownUtils hands back a downloaded file,
     * the install goes ahead at once before Android O. From O on, it goes ahead only if the app
     * may request package installs. Otherwise the user is sent to the settings screen and the file
     * is kept for onActivityResult.
     */
    private fun checkUpdate() {
        context?.also { context ->
            DownUtils.getAppver(context, false) { file ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (context.packageManager.canRequestPackageInstalls()) {
                        DownUtils.installApk(context, file)
                    } else {
                        Toast.makeText(context, "请设置允许安装未知来源软件！", Toast.LENGTH_SHORT).show()
                        // Opens the screen where the user can allow installs from this app. The
                        // result arrives under REQUEST_UNKNOWN_SOURCE_CODE.
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        startActivityForResult(intent, REQUEST_UNKNOWN_SOURCE_CODE)
                        apkFile = file
                    }
                } else {
                    DownUtils.installApk(context, file)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime rather than the view lifetime. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling the MainScope stops the barrage consumer loop and any producer coroutines
        // still queuing items.
        cancel()
        mBarrageTimer.cancel()
        if (::mGpsLocation.isInitialized) mGpsLocation.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_new_home, container, false)
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        if (event.message == WaiMai_HomeFragment.REFRESH_SHOPITEM) {
            if (fb_shop_car.visibility == View.VISIBLE) updateCommodityCount()
        } else if ("loginSuccess" == event.message) {
            loginFlag = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Moves the app bar content below the status bar by using its height as the top padding.
        appBarLayout.setPadding(lyRoot.left, ScreenUtils.getStatusBarSize(requireActivity()), lyRoot.right, lyRoot.bottom)

        mSearchBarWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112f, resources.displayMetrics)

        srlMain.setEnableLoadMore(false)

        nsvMain.addOnScrollChangeListener(this)

        // Pull-to-refresh reloads only the layout. It does not request a new location fix.
        srlMain.setOnRefreshListener { requestModule() }

        tv_locate.setOnClickListener { goReceivingAddress() }

        // Requests a fresh single fix with the client that initLocation created. The result
        // arrives in onLocationChanged.
        tv_reload.setOnClickListener {
            mGpsLocation.stopLocation()
            mGpsLocation.startLocation()
        }

        // The consumer starts before any data exists, so items queued later are shown as they
        // arrive.
        startShowBarrage()

        checkUpdate()

        // The flag defaults to true, so with no stored value the protocol must be fetched and
        // accepted before initData runs.
        val showPrivacyProtocol = Hawk.get("showPrivacyProtocol", true)
        if (showPrivacyProtocol) {
            requestPrivacyProtocol()
        } else {
            initData()
        }

    }

    private fun onLocationPermissionDenied() {
        val appName = getString(R.string.app_name)
        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.定位权限)
                .setMessage(getString(R.string.permission_tip, appName))
                .setPositiveButton(R.string.手动定位) { dialog, _ ->
                    goReceivingAddress()
                    dialog.dismiss()
                }.setCancelable(false)
                .create()
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(Color.parseColor("#14AAE4"))
        }
        dialog.show()
    }


    /**
     * The extra marks that the address picker was opened for manual location. Its result returns
     * under REQUEST_ADDRESS.
     */
    private fun goReceivingAddress() {
        val intent = Intent(context, ReceivingAddressActivity::class.java)
        intent.putExtra("location_by_self", true)
        startActivityForResult(intent, REQUEST_ADDRESS)
    }

    /**
     * Only a successful fix updates coordinates and reloads the layout. On a failure the reload
     * prompt stays visible, and MainActivity is notified just as after a layout build, so it hears
     * back on either outcome.
     */
    override fun onLocationChanged(location: AMapLocation) {
        if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
            location_failed.visibility = View.GONE
            mCityCode = location.cityCode
            mLng = location.longitude
            Api.LON = mLng
            mLat = location.latitude
            Api.LAT = mLat
            // Reloads the home layout, so the header's POI search runs with the new coordinates
            // and city code.
            requestModule()
        } else {
            location_failed.visibility = View.VISIBLE
            (activity as? MainActivity)?.initialSuccessful()
        }
    }

    private fun requestPrivacyProtocol() {
        // Either outcome leads to the same dialog. On success it shows the server text and links.
        // On failure it shows the bundled default text with no links.
        HttpUtils.postUrlWithBaseResponse(context, "magic/privacy_policy", "", false, object : OnRequestSuccess<BaseResponse<PrivacyProtocolInfoBean>>() {

            override fun onSuccess(url: String?, data: BaseResponse<PrivacyProtocolInfoBean>?) {
                super.onSuccess(url, data)
                data?.data?.also { bean ->
                    showPrivacyProtocolDialog(bean.intro, bean.link, bean.privacy_policy)
                }
            }

            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                e?.printStackTrace()
                showPrivacyProtocolDialog()
            }
        })
    }

    /**
     * The acceptance callback starts the third-party libraries, runs initData and sends any
     * red-packet request deferred while the flag was set. requestRedPackage reads the stored flag
     * again, so it sends a request only once that flag reads false.
     */
    private fun showPrivacyProtocolDialog(
            content: String = getString(R.string.default_privacy_protocol_content),
            link: String? = null,
            privacyLink: String? = null
    ) {
        PrivacyProtocolDialog(requireContext(), content, link, privacyLink) {
            context?.also {
                initThirdLibrary(it)
            }
            initData()
            if (shouldRequestRedPackage) {
                shouldRequestRedPackage = false
                requestRedPackage()
            }
        }.show()
    }

    /**
     * Builds a fresh client for a single high-accuracy fix with this fragment as listener. It does
     * not start locating; goLocation does that.
     */
    private fun initLocation() {
        // The privacy consent calls are made before the client is constructed.
        AMapLocationClient.updatePrivacyShow(requireContext(), true, true)
        AMapLocationClient.updatePrivacyAgree(requireContext(), true)
        // A client from an earlier request is released before it is replaced.
        if (::mGpsLocation.isInitialized) mGpsLocation.onDestroy()
        mGpsLocation = AMapLocationClient(context)
        mGpsLocationOps = AMapLocationClientOption()
        // Single-shot mode means each startLocation yields one callback, so the reload button
        // restarts the client for another fix.
        mGpsLocationOps.isOnceLocation = true
        mGpsLocationOps.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mGpsLocation.setLocationOption(mGpsLocationOps)
        mGpsLocation.setLocationListener(this)
    }

    /**
     * Fetches the layout JSON on the IO scheduler and handles it on the main thread. The reload
     * prompt is hidden and the refresh spinner stopped whether or not building the modules throws.
     * A network error only stops the spinner and logs.
     */
    private fun requestModule() {
        HttpUtils.postWithObserver("client/index/index", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ json ->
            try {
                initModule(json)
                // Red packets are requested again only when the city id differs from the one seen
                // at the last successful load. Reloads within the same city skip the request.
                if (preCityId != Api.CITY_ID) {
                    preCityId = Api.CITY_ID
                    requestRedPackage()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            location_failed.visibility = View.GONE
            srlMain.finishRefresh()
        }, { e ->
            srlMain.finishRefresh()
            Log.e(TAG, e.message.toString())
        })
    }

    /**
     * The views are appended in the order the parser returns the modules. background, header,
     * fixbox and barrage configure fixed views instead of adding to llModule. Unknown module names
     * are skipped. beanMap supplies default list data under the keys product, waimai, mall and
     * barrage.
     */
    private fun initModule(json: String) {
        // If the module area holds a view with the srlMain id, the scroll view is told that nested
        // scrolling from it has stopped, for both touch and fling, before that view is removed.
        val smartRefreshLayout: SmartRefreshLayout? = llModule.findViewById(com.ykuai.waimai.R.id.srlMain)
        smartRefreshLayout?.also {
            nsvMain.onStopNestedScroll(it, ViewCompat.TYPE_TOUCH)
            nsvMain.onStopNestedScroll(it, ViewCompat.TYPE_NON_TOUCH)
        }
        // Old module views and their list listeners are dropped together, so onResume never
        // notifies adapters that are no longer shown.
        llModule.removeAllViews()
        updateListListeners.clear()
        val gson = Gson()
        val modules = HpJsonParser.parse(json)
        val beanMap = HpJsonParser.parseListItem(json)
        // The cart button is hidden up front. Only a shop module whose from value is not all shows
        // it again.
        fb_shop_car.visibility = View.GONE
        modules.forEach { wrapper ->
            wrapper.module?.also { module ->
                when (module) {
                    "background" -> {
                        val backgroundBean = gson.fromJson(wrapper.element, HpBackgroundBean::class.java)
                        configBackground(backgroundBean)
                    }
                    "header" -> {
                        val headerBean = gson.fromJson(wrapper.element, HpHeaderBean::class.java)
                        configSearchBar(headerBean, mLng, mLat, mCityCode)
                    }
                    "banner" -> {
                        val banner = gson.fromJson(wrapper.element, HpBannerBean::class.java)
                        llModule.addView(HpModuleParser.parseBanner(llModule, banner))
                    }
                    "activity" -> {
                        val activity = gson.fromJson(wrapper.element, HpActivityBean::class.java)
                        llModule.addView(HpModuleParser.parseActivity(llModule, activity))
                    }
                    "gonggao" -> {
                        val gonggao = gson.fromJson(wrapper.element, HomeGonggaoBean::class.java)
                        llModule.addView(HpModuleParser.parserGonggao(llModule, gonggao))
                    }

                    "newstuijian" -> {
                        val newsRecommend = gson.fromJson(wrapper.element, HpNewsRecommend::class.java)
                        llModule.addView(HpModuleParser.parseNewsRecommend(llModule, newsRecommend))
                    }
                    "news" -> {
                        val newsComponent = gson.fromJson(wrapper.element, NewsComponent::class.java)
                        llModule.addView(HpModuleParser.parseNewsComponent(llModule, newsComponent, mHeight, getStatusBarHeight(requireActivity())))
                    }
                    "keyword" -> {
                        val keywordBean = gson.fromJson(wrapper.element, HpKeywordBean::class.java)
                        llModule.addView(HpModuleParser.parseHotSearchKey(llModule, keywordBean))
                    }
                    "fixbox" -> {
                        // The floating red-packet entry appears only when open is the string 1. It
                        // shows and links the first content entry.
                        val hongbaoBean = gson.fromJson(wrapper.element, HomeHongbaoBean::class.java)
                        if ("1" == hongbaoBean.open) {
                            fb_hongbao.visibility = View.VISIBLE
                            val contentBeans = hongbaoBean.content
                            Utils.LoadUrlImage(context, contentBeans[0].banner, iv_home_hongbao)
                            iv_home_hongbao.setOnClickListener { JHRoute.route(contentBeans[0].advlink) }
                        } else {
                            fb_hongbao.visibility = View.GONE
                        }
                    }
                    "tuijian" -> {
                        val recommendBean = gson.fromJson(wrapper.element, HpRecommendBean::class.java)
                        llModule.addView(HpModuleParser.parseRecommend(llModule, recommendBean))
                    }
                    "waimai_shop" -> {
                        val recommendShop = gson.fromJson(wrapper.element, HpRecommendShop::class.java)
                        val recommendView = HpModuleParser.parseRecommendShop(llModule, recommendShop)
                        // The listener is registered only if the list already has an adapter when
                        // the module is built, and it keeps that adapter.
                        val recyclerView = recommendView.findViewById<RecyclerView>(R.id.rvWaimaiShop)
                        recyclerView?.adapter?.also { adapter ->
                            updateListListeners.add(object : UpdateListListener {
                                override fun onUpdateList() {
                                    adapter.notifyDataSetChanged()
                                }
                            })
                        }
                        llModule.addView(recommendView)
                    }
                    "cut" -> {
                        val bargainBean = gson.fromJson(wrapper.element, HpBargainBean::class.java)
                        llModule.addView(HpModuleParser.parseBargain(llModule, bargainBean))
                    }
                    "qiang" -> {
                        val rushBuyBean = gson.fromJson(wrapper.element, HpRushBuyBean::class.java)
                        llModule.addView(HpModuleParser.parseRushBuy(llModule, rushBuyBean))
                    }
                    "pintuan" -> {
                        val groupBuyBean = gson.fromJson(wrapper.element, HpGroupBuyBean::class.java)
                        llModule.addView(HpModuleParser.parseGroupBuy(llModule, groupBuyBean))
                    }
                    "waimai_product" -> {
                        val recommendProduct = gson.fromJson(wrapper.element, HpRecommendProduct::class.java)
                        llModule.addView(HpModuleParser.parseRecommendProduct(llModule, recommendProduct))
                    }
                    "waimai_discount" -> {
                        val discountGoodsBean = gson.fromJson(wrapper.element, MyDisCountGoodsBean::class.java)
                        val discountView = HpModuleParser.parseDisCountGoods(llModule, discountGoodsBean)
                        llModule.addView(discountView)
                    }
                    "cate" -> {
                        val categoryBean = gson.fromJson(wrapper.element, HpCategoryBean::class.java)
                        llModule.addView(HpModuleParser.parseCategory(llModule, categoryBean))
                    }
                    "product" -> {
                        // When the response carries default product items, they are passed to the
                        // parser along with the module settings.
                        val defaultProductBean = beanMap["product"]?.let { gson.fromJson(it, GoodsBean::class.java) }
                        val productBean = gson.fromJson(wrapper.element, HpGoodsBean::class.java)
                        llModule.addView(HpModuleParser.parseGoods(llModule, productBean, getStatusBarHeight(requireActivity()), mHeight, defaultProductBean))
                    }
                    "shop" -> {
                        val defaultWaiMaiShopBean = beanMap["waimai"]?.let { gson.fromJson(it, HomeShopItems::class.java) }
                        val defaultMaLLShopBean = beanMap["mall"]?.let { gson.fromJson(it, ShopListBean::class.java) }
                        val shopBean = gson.fromJson(wrapper.element, HpShopBean::class.java)
                        // The cart button is shown for shop modules limited to one source, and the
                        // badge count is refreshed when it appears.
                        if ("all" != shopBean.from) {
                            fb_shop_car.visibility = View.VISIBLE
                            updateCommodityCount()
                            fb_shop_car.setOnClickListener { startActivity(Intent(context, ShopCartActivity::class.java)) }
                        } else {
                            fb_shop_car.visibility = View.GONE
                        }
                        val shopView = HpModuleParser.parseShop(llModule, shopBean, mHeight, getStatusBarHeight(requireActivity()), defaultWaiMaiShopBean, defaultMaLLShopBean)
                        // Unlike the waimai_shop case, the adapter is looked up each time the
                        // listener fires, so an adapter set after building is still refreshed.
                        val recyclerView = shopView.findViewById<RecyclerView>(R.id.rvShops)
                        updateListListeners.add(object : UpdateListListener {
                            override fun onUpdateList() {
                                recyclerView?.adapter?.notifyDataSetChanged()
                            }
                        })
                        llModule.addView(shopView)
                    }
                    "barrage" -> {
                        val barrageBean = gson.fromJson(wrapper.element, HpBarrageBean::class.java)
                        // The default barrage items are read with a generic TypeToken, since Gson
                        // cannot infer the item type of BaseItems from a class literal.
                        val barrageList = beanMap["barrage"]?.let { json -> gson.fromJson<BaseItems<HpBarrageItemBean.ItemsBean>>(json, object : TypeToken<BaseItems<HpBarrageItemBean.ItemsBean>>() {}.type) }
                        configBarrage(barrageBean, barrageList?.items)
                    }
                    "lifetuijian" -> {
                        val lifeRecommendBean = gson.fromJson(wrapper.element, HpLifeRecommendBean::class.java)
                        llModule.addView(HpModuleParser.parseLifeRecommend(llModule, lifeRecommendBean))
                    }
                    "lifelist" -> {
                        val lifeComponent = gson.fromJson(wrapper.element, LifeComponent::class.java)
                        llModule.addView(HpModuleParser.parseLifeComponent(llModule, lifeComponent, nsvMain))
                    }
                    else -> {
                    }
                }
            }

        }
        (activity as? MainActivity)?.initialSuccessful()
    }


    /**
     * Each time the page resumes, every module list is redrawn and any address set elsewhere is
     * copied into the header.
     */
    override fun onResume() {
        super.onResume()
        updateListListeners.forEach {
            it.onUpdateList()
        }
        // tvAddress exists only once a header has been built; an address picked before that waits for it.
        if (::tvAddress.isInitialized && !Api.address.isNullOrEmpty() && Api.address != tvAddress.text?.toString()) {
            tvAddress.text = Api.address
        }
    }

    /**
     * Returning from hidden redraws the lists, and a login recorded by onMessageEvent is handled
     * here once, then cleared.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.e(TAG, "hidden:$hidden")
        if (!hidden) {
            updateListListeners.forEach {
                it.onUpdateList()
            }
            if (loginFlag) {
                onLoginStateChange(true)
                loginFlag = false
            }
        }
    }

    /**
     * Only a login leads to a red-packet request. A false state does nothing.
     */
    private fun onLoginStateChange(loginState: Boolean) {
        if (loginState) {
            requestRedPackage()
        }
    }

    /**
     * Red packets are only requested after the privacy protocol has been accepted. Before that,
     * the request is marked as pending for the protocol dialog callback.
     */
    private fun requestRedPackage() {
        //如果隐私协议未同意则添加一个标识符
        val showPrivacyProtocol = Hawk.get("showPrivacyProtocol", true)
        if (showPrivacyProtocol) {
            shouldRequestRedPackage = true
        } else {
            HttpUtils.postUrlWithBaseResponse(context, "client/waimai/index/getTjHongbao", "", false,
                    object : OnRequestSuccess<BaseResponse<HongbaoData>>() {
                        override fun onSuccess(url: String?, data: BaseResponse<HongbaoData>?) {
                            super.onSuccess(url, data)
                            var redPacketVisible = false
                            // When a red packet is shown, the activity popup waits until that
                            // dialog is dismissed. When none is shown, the popup is requested at
                            // once, so the two dialogs never open together. A failed request shows
                            // neither.
                            if (data?.data?.hongBao?.items?.isNotEmpty() == true && context != null) {
                                redPacketVisible = true
                                val redPacketDialog = RedPacketDialog(context!!, data.data.hongBao)
                                redPacketDialog.show()
                                redPacketDialog.setOnDismissListener {
                                    requestActivityInfo()
                                }
                            }
                            if (!redPacketVisible) {
                                requestActivityInfo()
                            }
                        }

                        override fun onFailure(e: Exception?) {
                            super.onFailure(e)
                            e?.printStackTrace()
                        }
                    })
        }

    }

    /**
     * Shows the activity popup only if it has items and the fragment is still attached.
     */
    private fun requestActivityInfo() {
        HttpUtils.postUrlWithBaseResponse(context, "client/waimai/popup/getPopupHuodong", "", false,
                object : OnRequestSuccess<BaseResponse<ActivityDataInfo>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<ActivityDataInfo>?) {
                        super.onSuccess(url, data)
                        data?.data?.also {
                            if (it.huodong?.items?.isNotEmpty() == true && context != null) {
                                HuoDongDialog(context!!, data.data.huodong).show()
                            }
                        }
                    }

                    override fun onFailure(e: Exception?) {
                        super.onFailure(e)
                        e?.printStackTrace()
                    }
                })
    }

    /**
     * The colour string is stored without a leading #, which is added before parsing, and it is
     * also copied into Api.backgroundColor. The background image is sized to the screen width with
     * its own aspect ratio kept.
     */
    private fun configBackground(hpBackgroundBean: HpBackgroundBean) {
        if (!TextUtils.isEmpty(hpBackgroundBean.background_color)) {
            lyRoot.setBackgroundColor(Color.parseColor("#" + hpBackgroundBean.background_color))
            Api.backgroundColor = hpBackgroundBean.background_color
        }
        if (!TextUtils.isEmpty(hpBackgroundBean.background)) {
            Glide.with(this).asBitmap().load(hpBackgroundBean.background).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val background = BitmapDrawable(resources, resource)
                    // Height over width. For example, a 750×300 image gives 0.4, so on a 1080 px
                    // wide screen the view becomes 432 px tall.
                    val radio = background.intrinsicHeight * 1.0f / background.intrinsicWidth
                    ivBackground.layoutParams.apply {
                        height = (resources.displayMetrics.widthPixels * radio).toInt()
                        ivBackground.layoutParams = this
                        ivBackground.setImageDrawable(background)
                    }
                }
            })
        }
    }

    /**
     * Replaces the toolbar content with one of four header layouts chosen by defaultX, and fills
     * in its title, colours and icons. It then sets the address text and wires the address and
     * search clicks. When defaultX matches no case, no container is added.
     */
    @SuppressLint("Inflate")
    private fun configSearchBar(searchBean: HpHeaderBean, lng: Double, lat: Double, cityCode: String) {

        var searchContainer: View? = null

        // The toolbar height and mHeight are both 44dp in pixels, so the module parsers given
        // mHeight see the same toolbar height.
        mHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toInt()
        toolBarLayout.minimumHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toInt()
        // The previous header is removed so that only the newly inflated header remains in the
        // toolbar.
        toolBarLayout.removeAllViews()

        when (searchBean.defaultX) {
            //长条形搜索框
            "long_so_two" -> {
                Log.e("view", "so_long")
                searchContainer = LayoutInflater.from(context).inflate(R.layout.search_box_1_2, toolBarLayout, false)
                //设置背景色
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    appBarLayout.background = ColorDrawable(Color.parseColor("#" + searchBean.background_color))
                }
                //搜索关键字
                val tvSearch = searchContainer!!.findViewById<TextView>(R.id.tv_search)
                val ivLocate = searchContainer!!.findViewById<ImageView>(R.id.iv_location)
                val ivDown = searchContainer!!.findViewById<ImageView>(R.id.iv_arrow_down)
                val bgSearch = searchContainer!!.findViewById<FrameLayout>(R.id.fl_background)
                rlAddress = searchContainer!!.findViewById(R.id.rl_address)
                tvAddress = searchContainer!!.findViewById(R.id.tv_address)
                rlSearchBox = searchContainer!!.findViewById(R.id.rl_search_box)
                tvAddress.setTextColor(Color.parseColor("#" + searchBean.color))
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.arrowd)
                        .into(ivDown)

                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.location)
                        .into(ivLocate)

                tvSearch?.text = searchBean.so_title

                //滑动监听
                appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar, verticalOffset ->
                    val range = appBar.totalScrollRange
                    // When the app bar can collapse, the address row fades out as the search
                    // background fades in. For example, with a 200 px range and an offset of −50,
                    // the fraction is 0.25, the row alpha is 0.75 and the background alpha is
                    // 0.25.
                    if (range > 0) {
                        val fraction = abs(verticalOffset) * 1f / range
                        searchContainer?.findViewById<View>(R.id.rl_address)?.alpha = 1 - fraction
                        bgSearch?.alpha = fraction
                    }
                })
            }

            //短条形搜索框
            "short_so" -> {
                // This variant sets rlSearchBar, the only view that onScrollChange resizes, and it
                // does not set rlSearchBox.
                Log.e("view", "so_short")
                searchContainer = LayoutInflater.from(context).inflate(R.layout.search_box_2, toolBarLayout, false)
                //设置背景色
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    searchContainer!!.setBackgroundColor(Color.parseColor("#" + searchBean.background_color))
                }
                //搜索关键字
                val tvSearch = searchContainer!!.findViewById<TextView>(R.id.tv_search)
                val ivLocate = searchContainer!!.findViewById<ImageView>(R.id.iv_location)
                val ivDown = searchContainer!!.findViewById<ImageView>(R.id.iv_arrow_down)
                tvAddress = searchContainer!!.findViewById(R.id.tv_address)
                rlSearchBar = searchContainer!!.findViewById(R.id.rl_search_bar)
                tvAddress.setTextColor(Color.parseColor("#" + searchBean.color))
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.arrowd)
                        .into(ivDown)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.location)
                        .into(ivLocate)
                tvSearch.text = searchBean.so_title

            }

            //长条形搜索框
            "long_so" -> {
                // Same views as long_so_two but without the collapse fade, and the colour goes on
                // the app bar rather than the container.
                Log.e("view", "so_long")
                searchContainer = LayoutInflater.from(context).inflate(R.layout.search_box_1, toolBarLayout, false)
                val tvSearch = searchContainer!!.findViewById<TextView>(R.id.tv_search)
                val ivLocate = searchContainer!!.findViewById<ImageView>(R.id.iv_location)
                val ivDown = searchContainer!!.findViewById<ImageView>(R.id.iv_arrow_down)
                rlAddress = searchContainer!!.findViewById(R.id.rl_address)
                tvAddress = searchContainer!!.findViewById(R.id.tv_address)
                rlSearchBox = searchContainer!!.findViewById(R.id.rl_search_box)
                tvAddress.setTextColor(Color.parseColor("#" + searchBean.color))
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.arrowd)
                        .into(ivDown)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.location)
                        .into(ivLocate)
                tvSearch.text = searchBean.so_title

                //设置背景色
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    appBarLayout.background = ColorDrawable(Color.parseColor("#" + searchBean.background_color))
                }
            }

            "have_weather" -> {
                // Adds weather icon, temperature, condition and air-quality text, all in the
                // header text colour. The address row is shown only while the app bar is fully
                // expanded.
                Log.e("view", "have_weather")
                val weather = searchBean.weather
                searchContainer = LayoutInflater.from(context).inflate(R.layout.search_box_3, toolBarLayout, false)
                //设置背景色
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    searchContainer!!.setBackgroundColor(Color.parseColor("#" + searchBean.background_color))
                }

                //搜索关键字
                val tvSearch = searchContainer!!.findViewById<TextView>(R.id.tv_search)
                val ivLocate = searchContainer!!.findViewById<ImageView>(R.id.iv_location)
                val ivDown = searchContainer!!.findViewById<ImageView>(R.id.iv_arrow_down)
                rlAddress = searchContainer!!.findViewById(R.id.rl_address)
                tvAddress = searchContainer!!.findViewById(R.id.tv_address)
                rlSearchBox = searchContainer!!.findViewById(R.id.rl_search_box)
                tvSearch.text = searchBean.so_title
                tvAddress.setTextColor(Color.parseColor("#" + searchBean.color))
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.arrowd)
                        .into(ivDown)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(searchBean.location)
                        .into(ivLocate)

                //天气
                val ivWeather = searchContainer!!.findViewById<ImageView>(R.id.iv_weather)
                Glide.with(requireContext())
                        .asBitmap()
                        .load(weather.icon)
                        .into(ivWeather)

                val tvTem = searchContainer!!.findViewById<TextView>(R.id.tv_degree)
                tvTem.text = weather.temperature
                tvTem.setTextColor(Color.parseColor("#" + searchBean.color))

                val tvWeather = searchContainer!!.findViewById<TextView>(R.id.tv_weather)
                tvWeather.text = weather.title
                tvWeather.setTextColor(Color.parseColor("#" + searchBean.color))

                val tvAirQuality = searchContainer!!.findViewById<TextView>(R.id.tv_air_quality)
                tvAirQuality.text = weather.indicator
                tvAirQuality.setTextColor(Color.parseColor("#" + searchBean.color))

                appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                    override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                        if (state === State.EXPANDED) { //展开状态
                            rlAddress?.setAlpha(1f)
                        } else {
                            rlAddress?.setAlpha(0f)
                        }
                    }
                })
            }
        }

        // Applied to whichever container was inflated, after the colouring done by each variant.
        if (!TextUtils.isEmpty(searchBean.background_color)) searchContainer?.setBackgroundColor(Utils.parseColor(searchBean.background_color))

        searchContainer?.also {
            toolBarLayout.addView(it)
        }

        // A manually picked address takes priority while the new header's address text is empty.
        // Otherwise the address comes from a nearby POI if location permission is held, or a
        // manual-location prompt is shown.
        if (!selectAddress.isNullOrEmpty() && tvAddress.text.toString().isEmpty()) {
            tvAddress.text = selectAddress
            Api.address = selectAddress
        } else {
            if (!PermissionUtil.lacksPermissions(activity, locationPermissions)) {
                searchPoi(lng, lat, cityCode)
            } else {
                tvAddress.text = getString(R.string.手动定位)
            }
        }

        tvAddress.setOnClickListener { goReceivingAddress() }

        // Search targets depend on the so value: waimai opens the food search, and mall or life
        // open the mall search. Any other value makes the tap do nothing.
        rlSearchBox?.setOnClickListener {
            when (searchBean.so) {
                "waimai" -> {
                    val intent = Intent()
                    intent.setClass(it.context, NewSearchActivity::class.java)
                    startActivity(intent)
                }
                "mall", "life" -> {
                    startActivity(MallSearchActivity.buildIntent(requireContext()))
                }
            }
        }

        // Same routing as the search box, for the short header's bar.
        rlSearchBar?.setOnClickListener {
            when (searchBean.so) {
                "waimai" -> {
                    val intent = Intent()
                    intent.setClass(it.context, NewSearchActivity::class.java)
                    startActivity(intent)
                }
                "mall", "life" -> {
                    startActivity(MallSearchActivity.buildIntent(requireContext()))
                }
            }
        }
    }

    /**
     * Searches within 3000 m of the given point for the listed place types in the city. Results
     * arrive asynchronously in onPoiSearched.
     */
    private fun searchPoi(lng: Double, lat: Double, cityCode: String) {
        PoiSearch(context, PoiSearch.Query("", "学校|商务住宅|门牌信息", cityCode)).also {
            // LatLonPoint takes latitude first, so the arguments are swapped relative to this
            // method's own order.
            it.setBound(PoiSearch.SearchBound(LatLonPoint(lat, lng), 3000))
            it.setOnPoiSearchListener(this)
            it.searchPOIAsyn()
        }
    }

    override fun onPoiSearched(result: PoiResult, rCode: Int) {
        // An empty result leaves the header showing a locating message. Otherwise the first POI's
        // title becomes the address.
        val text = if (result.pois.isEmpty()) {
            "正在定位..."
        } else {
            result.pois.firstOrNull()?.title!!
        }
        // Api.address is copied from the label, so both hold the same text.
        tvAddress.text = text
        Api.address = tvAddress.text.toString()
    }

    /**
     * Only searchPOIAsyn is used here, never a single-item lookup, so this callback has nothing to
     * handle.
     */
    override fun onPoiItemSearched(poiItem: PoiItem, code: Int) {

    }

    /**
     * Keeps the background image moving with the content, shrinks the short search bar and brings
     * in the cart button.
     */
    override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        ivBackground.translationY = -scrollY.toFloat()
        rlSearchBar?.also {
            // The ratio scales the bar's current width, clamped at mSearchBarWidth. For example,
            // with scrollY 50 and a 100 px toolbar, a 600 px bar becomes max(300, 336), which is
            // 336 px at density 3.
            val radio = scrollY * 1f / toolBarLayout.height
            val layoutParams = it.layoutParams
            layoutParams?.width = max(radio * it.width, mSearchBarWidth).toInt()
            it.requestLayout()
        }
        // Each scroll event past 200 px starts the cart animation again.
        if (scrollY > 200) {
            hideShopCar()
        }
    }

    /**
     * Slides the cart button in from the right edge of the screen while fading it from half to
     * full opacity over 300 ms. fillAfter keeps the final state.
     */
    private fun hideShopCar() {
        val alpha = AlphaAnimation(0.5f, 1f).also {
            it.duration = 300
        }
        // For example, with right at 1000 and width 120, the centre is 940. On a 1080 px screen
        // that gives translateX 140, so the button starts 140 px to the right of its place.
        val center = fb_shop_car.right - fb_shop_car.width / 2
        val screenWidth = ScreenUtils.getScreenSize(context).widthPixels
        val translateX = screenWidth - center
        val translate = TranslateAnimation(translateX.toFloat(), 0f, 0f, 0f).also {
            it.duration = 300
        }
        val animationSet = AnimationSet(true).also {
            it.fillAfter = true
            it.addAnimation(alpha)
            it.addAnimation(translate)
        }
        fb_shop_car.startAnimation(animationSet)
    }

    /**
     * Shows the avatar only when show_face is the string 1, and queues the default items.
     */
    private fun configBarrage(barrageBean: HpBarrageBean, items: List<HpBarrageItemBean.ItemsBean>?) {
        ivLogo.visibility = if ("1" == barrageBean.show_face) View.VISIBLE else View.GONE
        items?.also { appendBarrageToChannel(it) }
        // Called every time a barrage module is parsed, which includes every refresh, so a running countdown is
        // cancelled first.
        mBarrageTimer.cancel()
        mBarrageTimer.start()
    }

    /**
     * Runs for 60 seconds and ignores ticks. When it finishes it restarts itself, then fetches
     * more items, so a fetch happens about every minute until it is cancelled.
     */
    inner class RequestBarrageTimer : CountDownTimer(60000, 1000) {

        override fun onFinish() {
            start()
            getBarrage()
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    /**
     * Parses the response off the main thread, then queues its items on the main thread. A failure
     * is only logged and the next timer cycle tries again.
     */
    private fun getBarrage() {
        HttpUtils.postWithObserver("client/index/getBarrage", "").map { json ->
            Gson().fromJson<BaseResponse<HpBarrageItemBean>>(json, object : TypeToken<BaseResponse<HpBarrageItemBean>>() {}.type)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            it.data.items?.also { items ->
                appendBarrageToChannel(items)
            }
        }, { e ->
            Log.e("error", e.message.toString())
        })
    }

    /**
     * Each call launches its own coroutine. Because the channel is unbounded, all sends finish at
     * once and items keep their order within a batch.
     */
    private fun appendBarrageToChannel(items: List<HpBarrageItemBean.ItemsBean>) {
        launch {
            items.forEach {
                barrageChannel.send(it)
            }
        }
    }

    private fun startShowBarrage() {
        // Runs until the scope is cancelled in onDestroy. It takes one item at a time and waits
        // ten seconds before the next, so a batch of 6 items takes one minute to show.
        launch {
            for (item in barrageChannel) {
                showBarrage(item)
                delay(10000)
            }
        }
    }

    /**
     * The show animation starts at once and the hide animation after 4000 ms, which leaves time
     * before the next item arrives ten seconds later.
     */
    private fun showBarrage(item: HpBarrageItemBean.ItemsBean) {
        if (lyBarrage.visibility != View.VISIBLE) lyBarrage.visibility = View.VISIBLE
        // Any view animation still on the ticker is cleared before the show and hide animators
        // run.
        lyBarrage.clearAnimation()
        Glide.with(requireContext()).asBitmap().load(item.photo).into(ivLogo)
        tvBarrage.text = "${item.title} ${item.format_time}下了单›"
        AnimatorInflater.loadAnimator(context, R.animator.anim_obj_barrage_show).apply {
            setTarget(lyBarrage)
            start()
        }
        AnimatorInflater.loadAnimator(context, R.animator.anim_obj_barrage_hide).apply {
            startDelay = 4000
            setTarget(lyBarrage)
            start()
        }
    }

    /**
     * Counts cart items off the main thread. The badge shows only for a positive count, and a
     * failure resets it to 0 and hides it.
     */
    private fun updateCommodityCount() {
        ShopCarOperator.getInstance().shopcarCommodityCount.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it > 0) {
                tv_commodity_count.visibility = View.VISIBLE
                tv_commodity_count.text = it.toString()
            } else {
                tv_commodity_count.visibility = View.GONE
            }
        }, { e ->
            tv_commodity_count.text = "0"
            tv_commodity_count.visibility = View.GONE
            e.printStackTrace()
        })

    }

    /**
     * Public entry for reloading the layout. It does not request a new location fix.
     */
    fun refreshData() {
        Log.d("dev", "home页面开始刷新数据了...")
        requestModule()
    }

    /**
     * An address result stores the picked address, coordinates and city code and reloads the
     * layout. Returning from the unknown-sources screen retries the stored install whatever the
     * result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                val address = data?.getStringExtra("address")
                val cityCode = data?.getStringExtra("cityCode")
                // tvAddress exists only after a header has been built. Reading it earlier throws,
                // and the catch lets the coordinates below still be applied.
                try {
                    selectAddress = address
                    tvAddress.text = address
                    Api.address = selectAddress
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Coordinates missing from the result fall back to 0.0, and a missing city code
                // falls back to an empty string.
                mLng = data?.getDoubleExtra("lng", 0.0) ?: 0.0
                Api.LON = mLng
                mLat = data?.getDoubleExtra("lat", 0.0) ?: 0.0
                Api.LAT = mLat
                mCityCode = cityCode ?: ""
                requestModule()
            }
        } else if (requestCode == REQUEST_UNKNOWN_SOURCE_CODE) {
            if (apkFile != null && context != null) {
                DownUtils.installApk(context, apkFile)
            }
        }
    }

    /**
     * With permission held it locates straight away. Without it, the explanation dialog appears
     * only when showDialog is true, offering either the permission request or manual address
     * selection. Otherwise nothing happens.
     */
    private fun startLocation(showDialog: Boolean) {
        if (!PermissionUtil.lacksPermissions(activity, locationPermissions)) {
            goLocation()
        } else if (showDialog) {
            PermissionNotifyDialog(context!!).apply {
                setTitleText(getString(R.string.location_permission_title))
                setDescribeText(getString(R.string.location_permission_describe))
                setPositiveText("去授权")
                setNegativeText("手动定位")
                setPermissionNotifyCallback(object : PermissionNotifyDialog.PermissionNotifyCallback {
                    override fun goHandSetLocation() {
                        goReceivingAddress()
                    }

                    override fun goGetPermissions() {
                        requestLocationPermissions()
                    }
                })
            }.show()
        }
    }

    /**
     * Granting starts locating. A plain denial does nothing, and a denial with never-ask-again
     * opens the settings dialog instead.
     */
    private fun requestLocationPermissions() {
        PermissionUtil.requestLocationPermissions(activity, locationPermissions, object : PermissionListener2 {
            override fun onGranted() {
                goLocation()
            }

            override fun onDenied() {
            }

            override fun onDeniedWithNeverAsk() {
                PermissionUtil.showLocationSettingDialog(activity)
            }
        })
    }

    /**
     * A new client is built for every call, replacing any earlier one, and asked for a single fix.
     */
    private fun goLocation() {
        initLocation()
        mGpsLocation.startLocation()
    }

    /**
     * The first layout load does not wait for a location fix. The fix, once it arrives, reloads
     * the layout with real coordinates.
     */
    private fun initData() {
        requestModule()
        startLocation(true)
    }
}
