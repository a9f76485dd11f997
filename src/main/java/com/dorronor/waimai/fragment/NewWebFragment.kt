/*
 * Hosts a WebView that loads a URL passed in the arguments and connects that page to native
 * screens. A BasicJSInterface registered as "JHAPP" receives calls from the page and sends them to
 * the WebInterface overrides here, which open payment, shop, product, login and share screens or
 * send data back into the page. Every navigation goes through judgeOverrideUrlLoading, which sends
 * phone, app-scheme, native and outside links away from the WebView and loads own pages in place.
 * Results of started activities return through onActivityResult, keyed by the companion's request
 * codes. Two view models feed toasts, share dialogs and a payment result URL through observers
 * registered after the view is set up.
 */
package com.dorronor.waimai.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorronor.common.model.ShareTypeBean
import com.dorronor.common.model.WebPaymentJson
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.SaveBitmapTarget
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.getCallPhoneDialog
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.common.utils.selectPhoto
import com.dorronor.common.utils.parseResult
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.mall.adapter.UniversalItemAdapter
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.mall.dialog.PickCodeInfo
import com.dorronor.mall.model.CutShareInfo
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.model.WebMenuJsonBean
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.mall.viewmodel.WebPayViewModel
import com.dorronor.mall.web.BasicJSInterface
import com.dorronor.mall.web.CookieUtils
import com.dorronor.mall.web.WebInterface
import com.dorronor.mall.web.pojo.GoodsInfoBean
import com.dorronor.mall.web.pojo.NativOrderMethodBean
import com.dorronor.mall.web.pojo.PaymentInfoBean
import com.dorronor.mall.web.pojo.RightButtonConfigBean
import com.dorronor.mall.web.pojo.ShopInfoBean
import com.dorronor.mall.web.pojo.WebShareInfoBean
import com.dorronor.mall.widget.CompatPopupWindow
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ToPayNewActivity
import com.dorronor.waimai.adapter.WebViewMenuAdapter
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.utils.ScreenUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.zhy.view.flowlayout.FlowLayout
import kotlinx.android.synthetic.main.new_web_view.*

import java.io.File
import java.lang.reflect.InvocationTargetException

/**
 * Implements WebInterface so the JS bridge can call back into this fragment, and
 * AMapLocationListener so location fixes arrive in onLocationChanged.
 */
class NewWebFragment : Fragment(),
    WebInterface, AMapLocationListener {
    /**
     * Checked by showMenu before the custom page menu is shown.
     */
    private var mNeedShowMenu = true
    /**
     * Created on the first location request by startLocation and released in onDestroy.
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Set in initWebView; until then every call through it uses ?. and does nothing.
     */
    private var basicJSInterface: BasicJSInterface? = null
    private var universalItemAdapter: UniversalItemAdapter<RightButtonConfigBean>? = null
    /**
     * Built by initPopupWindow only when the page configures two or more right buttons;
     * showPopupWindow does nothing while it is null.
     */
    private var popupWindow: CompatPopupWindow? = null
    private var mInflater: LayoutInflater? = null
    private var mRvMenuAdapter: WebViewMenuAdapter? = null
    /**
     * Handed over by onShowFileChooser and held until onActivityResult answers it with the picked
     * files or null. It is then cleared, so each chooser request is answered once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private val TAG: String = NewWebFragment::class.java.canonicalName
    private lateinit var orderOperatorViewModel: OrderOperatorViewModel
    private lateinit var webPayViewModel: WebPayViewModel

    /**
     * Last URL that judgeOverrideUrlLoading loaded inside the WebView.
     */
    private var currentUrl: String? = null
    /**
     * Page the web content reports as current, starting as the start URL; isShowBackIcon compares
     * it with originUrl.
     */
    private var mCurrentPageUrl: String = ""
    /**
     * Start URL from the arguments, made absolute against Api.ROUTE_URL in initView and reused to
     * reload the page after login.
     */
    private var originUrl: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_web_view, container, false)
    }

    /**
     * Runs after onCreateView has returned the layout, so the synthetic view properties used by
     * initView resolve against it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are scoped to this fragment through ViewModelProviders.of(this).
        orderOperatorViewModel = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        webPayViewModel = ViewModelProviders.of(this).get(WebPayViewModel::class.java)
        mInflater = LayoutInflater.from(context)
        // initView configures wvWeb before the observers below can push a URL into it.
        initView()
        initObserver()
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop with the view. Each of tip,
     * cutShareInfo and pintuanInfo non-null-asserts its value, so posting null to any of them
     * throws.
     */
    private fun initObserver() {
        orderOperatorViewModel.tip.observe(viewLifecycleOwner, Observer { ToastUtil.show(it!!) })
        orderOperatorViewModel.cutShareInfo.observe(viewLifecycleOwner, Observer {
            showCutInfoShareDialog(it!!)
        })

        orderOperatorViewModel.pintuanInfo.observe(viewLifecycleOwner, Observer {
            showPintuanInfoDialog(it!!)
        })

        webPayViewModel.tip.observe(viewLifecycleOwner, Observer { ToastUtil.show(it!!) })
        // Loads the URL the payment flow returns; unlike the other observers, a null value is
        // ignored.
        webPayViewModel.paymentResultUrl.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                wvWeb.loadUrl(it)
            }
        })
    }

    /**
     * Casts the context to Activity, so the fragment must be attached to one. The dialog receives
     * a view-building lambda instead of a finished view, and tapping outside does not close it.
     */
    private fun showCutInfoShareDialog(cutShareInfo: CutShareInfo) {
        val activity = context as Activity
        val dialog = ActivityDetailDialog(
            activity,
            getCutInfoContentView(cutShareInfo),
            cutShareInfo.share_info
        )
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Same dialog setup as showCutInfoShareDialog, with the share info taken from the nested items
     * object.
     */
    private fun showPintuanInfoDialog(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        val dialog = ActivityDetailDialog(
            context as Activity,
            getPintuanInfoContentView(
                pintuanDetailInfoBean
            ),
            pintuanDetailInfoBean.items.share_info
        )
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Returns a lambda that inflates the share card into whatever parent the dialog supplies, so
     * the inflation happens when ActivityDetailDialog calls it. The context!! calls inside require
     * the fragment to still be attached at that time.
     */
    private fun getPintuanInfoContentView(pintuanDetailInfoBean: PintuanDetailInfoBean): (parentView: ViewGroup) -> View {
        return { parentView: ViewGroup ->
            val items = pintuanDetailInfoBean.items
            val contentView = LayoutInflater.from(context!!)
                .inflate(R.layout.mall_goods_dtail_share_layout, parentView, false)
            Utils.LoadStrPicture(
                context!!,
                items.photo,
                contentView.findViewById(com.ykuai.waimai.R.id.ivGoodsPic)
            )
            contentView.findViewById<TextView>(R.id.tv_goods_name).text = items.title
            contentView.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
            // The activity price fills the main price field; max_price below is shown struck
            // through as the original price.
            contentView.findViewById<TextView>(R.id.tv_goods_price).text =
                moneyFormat(items.huodong_price)

            // Appending with StrikethroughSpan and SPAN_EXCLUSIVE_EXCLUSIVE strikes through only
            // the appended price text.
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(
                moneyFormat(items.max_price),
                StrikethroughSpan(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            contentView.findViewById<TextView>(R.id.tv_original_price).text =
                spannableStringBuilder
            var share_link = items.share_link
            // Without a share link no QR code is drawn, and ivQrCode keeps its layout default.
            if (share_link != null) {
                // Relative share links are resolved against the route base URL
                if (!share_link.startsWith("http")) {
                    var url = Api.ROUTE_URL
                    // Prevents a doubled slash. If the base ends in "/" and the link is "/p/1",
                    // the base loses its last character and the join has one slash. A link "p/1"
                    // is appended as is. If neither side has a slash, none is added.
                    if (url.endsWith("/") && share_link.startsWith("/")) {
                        url = url.substring(0, url.length - 1)
                    }
                    share_link = url + share_link
                }
                // Encodes the resolved link as a 400 by 400 pixel QR bitmap.
                val qrBitmap = CodeUtils.createImage(share_link, 400, 400, null)
                contentView.findViewById<ImageView>(com.ykuai.waimai.R.id.ivQrCode).setImageBitmap(qrBitmap)
            }
            // A single tag view is added to the title flow layout: white 8sp text on the activity
            // tag background.
            var tagString = getString(R.string.mall_拼团活动)
            val fl_title = contentView.findViewById<FlowLayout>(com.ykuai.waimai.R.id.fl_title)
            val tagView = TextView(context!!)
            tagView.text = tagString
            tagView.setTextColor(Color.WHITE)
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            tagView.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
            fl_title.addView(tagView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The buyer's avatar and name are filled only when userinfo is present; otherwise the
            // layout defaults stay.
            val userinfo = items.userinfo
            if (userinfo != null) {
                Utils.LoadCircslPicture(
                    context!!,
                    userinfo.face,
                    contentView.findViewById(R.id.ivCustomerPic)
                )
                contentView.findViewById<TextView>(R.id.tv_customer_name).text = userinfo.nickname
            }
            contentView
        }
    }

    /**
     * Uses the same deferred-inflation pattern as getPintuanInfoContentView, except that the QR
     * bitmap arrives ready-made in cutShareInfo instead of being encoded from a link.
     */
    private fun getCutInfoContentView(cutShareInfo: CutShareInfo): (parentView: ViewGroup) -> View {
        return { parentView: ViewGroup ->
            val inflater = LayoutInflater.from(context!!)
            val contentView =
                inflater.inflate(R.layout.mall_goods_dtail_share_layout, parentView, false)
            Utils.LoadStrPicture(
                context!!,
                cutShareInfo.photo,
                contentView.findViewById(com.ykuai.waimai.R.id.ivGoodsPic)
            )
            contentView.findViewById<ImageView>(com.ykuai.waimai.R.id.ivQrCode)
                .setImageBitmap(cutShareInfo.qrBitmap)
            contentView.findViewById<TextView>(R.id.tv_goods_name).text = cutShareInfo.title
            contentView.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
            // The bargain price is not taken from cutShareInfo; cutShareInfo.price fills only the
            // struck-through original price below.
            contentView.findViewById<TextView>(R.id.tv_goods_price).text = "¥?"
            val originalPriceView = contentView.findViewById<TextView>(R.id.tv_original_price)

            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(
                moneyFormat(cutShareInfo.price),
                StrikethroughSpan(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            originalPriceView.text = spannableStringBuilder

            var tagString = getString(R.string.mall_砍价活动)
            val fl_title = contentView.findViewById<FlowLayout>(com.ykuai.waimai.R.id.fl_title)
            val tagView = TextView(context!!)
            tagView.text = tagString
            tagView.setTextColor(Color.WHITE)
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            tagView.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
            fl_title.addView(tagView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val userinfo = cutShareInfo.userinfo
            if (userinfo != null) {
                Utils.LoadCircslPicture(
                    context!!,
                    userinfo.face,
                    contentView.findViewById(R.id.ivCustomerPic)
                )
                contentView.findViewById<TextView>(R.id.tv_customer_name).apply {
                    val s = SpannableStringBuilder()
                    // The formatted line contains both the nickname and the cut amount; the amount
                    // is then located inside it so only that part is coloured.
                    val info = getString(R.string.mall_cut_info_foramt, userinfo.nickname, userinfo.cut_price)
                    val span = ForegroundColorSpan(ContextCompat.getColor(this@NewWebFragment.context!!, R.color.mall_color_F54343))
                    // indexOf finds the first occurrence of the cut amount text. A null cut_price,
                    // or an amount not found in the line, gives -1 and leaves the line uncoloured.
                    // For example, in "X cut 5.00" with cut_price "5.00", the index is 6 and the
                    // span covers 6 to 10.
                    val priceIndex = userinfo.cut_price?.let { info.indexOf(it) } ?: -1
                    s.append(info)
                    val position = if (priceIndex < 0) null else priceIndex
                    // cut_price cannot be null when position is set, because a null cut_price
                    // already produced -1 above.
                    position?.let { s.setSpan(span, it, it + userinfo.cut_price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                    text = s
                }
            }
            contentView
        }
    }

    /**
     * Resolves the start URL, syncs cookies for it, loads it, and wires the title bar buttons.
     * initWebView must run before the first loadUrl so the settings, clients and JHAPP bridge are
     * in place.
     */
    private fun initView() {
        ScreenUtils.setImmersive(context, cl_title)

        // A missing or empty argument skips the resolving below; the load then falls back to an
        // empty string when originUrl is null.
        val url = arguments?.getString(PARAM_URL);
        originUrl = url
        if (!TextUtils.isEmpty(url)) {
            // Uses the same join as the share link: a relative path gets Api.ROUTE_URL in front,
            // and one slash is dropped when both sides have one.
            if (!originUrl!!.startsWith("http")) {
                var urlHeader = Api.ROUTE_URL
                if (urlHeader.endsWith("/")) {
                    if (originUrl!!.startsWith("/")) {
                        urlHeader = urlHeader.substring(0, urlHeader.length - 1)
                    }
                }
                originUrl = urlHeader + originUrl!!
            }
        }
        initWebView()
        // Called before loadUrl, so whatever cookies it sets are present for the first request.
        CookieUtils.synchronizedCookie(originUrl, null)
        // The start URL counts as the current page until the page reports another one through
        // appNativeGetWebTopMenuInfo.
        mCurrentPageUrl = originUrl.toString()
        wvWeb.loadUrl(originUrl ?: "")
        ivJnClose.setOnClickListener {
            finishActivity()
        }
        ivJnMore.setOnClickListener {
          showMenu(cl_title)
        }
        ivMore.setOnClickListener {
            showPopupWindow()
        }

        // Back first walks the WebView history through the bridge. With no history, a MainActivity
        // host switches to its home page and any other host activity is finished.
        ivBack.setOnClickListener {
            if (wvWeb.canGoBack()) {
                basicJSInterface?.jsGobackBeforePage(wvWeb)
            } else {
                if (context is MainActivity) {
                    (context as MainActivity).selectHomePage()
                } else {
                    finishActivity()
                }
            }
        }
        isShowBackIcon(mCurrentPageUrl);
    }

    /**
     * Hides the back icon on the start page or when the current page is empty. For example, once
     * the page reports a URL different from originUrl the icon appears, and it hides again when
     * the reported page equals originUrl.
     */
    private fun isShowBackIcon(curUrl: String) {
        if ((originUrl.toString() == curUrl || curUrl == "")) {
            ivBack.visibility = View.GONE
        } else {
            ivBack.visibility = View.VISIBLE
        }
    }

    /**
     * Called by the page with its menu description. It closes any open menu, sets the title and
     * icon, and records the reported page for the back icon. It then copies each entry into a
     * HpCategoryBean.ContentBean so v_menuview can display it. A null argument only closes the
     * menu.
     */
    override fun appNativeGetWebTopMenuInfo(data: WebMenuJsonBean?) {
        closeMenu()
        data?.apply {
            v_menuview.setTitle(title)
            v_menuview.setIvIcon(icon)
            var list = this.items
            mCurrentPageUrl = this.page;
            isShowBackIcon(mCurrentPageUrl);
            val mlist = ArrayList<HpCategoryBean.ContentBean>()
            // An empty item list gives the menu view an empty list.
            for (webMenu in list) {
                val item = HpCategoryBean.ContentBean();
                item.banner = webMenu.icon
                item.title = webMenu.title
                item.function_name = webMenu.function_name
                item.params = webMenu.params
                mlist.add(item);
            }
            v_menuview.setMenuData(mlist);
        }
    }

    /**
     * Shows v_menuview and sets its listeners again on each call, replacing earlier ones. An item
     * tagged "back" only closes the menu. Any other item closes it and asks the bridge to run the
     * entry's function_name with its params.
     */
    private fun showMenu(view: View) {
        if (mNeedShowMenu) {
            logd("展示网页定制菜单 == ")
            v_menuview.visibility = View.VISIBLE
            v_menuview.setOnCloseClickListener{ v_menuview.visibility = View.GONE }
            v_menuview.setOnItemClickListener { v, content, tag ->
                if (tag == "back") {
                    closeMenu()
                } else {
                    closeMenu()
                    val method_name = content.function_name
                    val method_param = content.params
                    logd("掉了这个方法 == " + method_name)
                    basicJSInterface?.NativeInvokeMethod(method_name, method_param)
                }
            }
        }
    }
    private fun closeMenu(){
        v_menuview.visibility = View.GONE
    }
    /**
     * Shows the multi-button popup below ivMore. It does nothing before configRightButton has
     * built the popup, or while the popup is already showing.
     */
    private fun showPopupWindow() {
        if (popupWindow != null) {
            if (!popupWindow!!.isShowing) {
                popupWindow!!.showAsDropDown(ivMore, 0, 0)
            }
        }
    }

    /**
     * Enables JavaScript, DOM and database storage, geolocation, file access, the app cache and
     * mixed content in compatibility mode. It then installs the JHAPP bridge, the navigation and
     * chrome clients, and the long-press handler.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun initWebView() {
        var settings = wvWeb.settings
        val oldUserAgent = settings.userAgentString
        // Page scripts can read these markers from the user agent string to tell they run inside
        // the app.
        settings.userAgentString = oldUserAgent + "ijh.mall.android;com.dorronor.android;ijh.waimai.android"
        settings.domStorageEnabled = true; // 开启 DOM storage API 功能
        settings.databaseEnabled = true; // 开启 database storage API 功能
        // Geolocation data and app cache data go to private app directories named database and
        // cache.
        settings.setGeolocationDatabasePath(
            context!!.applicationContext.getDir(
                "database",
                Context.MODE_PRIVATE
            ).path
        )
        settings.setGeolocationEnabled(true)
        // 支持js
        settings.javaScriptEnabled = true
        // 支持传递缓存
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess =
            true //设置允许访问文件数据

        settings.domStorageEnabled = true //打开本地缓存提供JS调用
        settings.setAppCachePath(context!!.applicationContext.getDir("cache",Context.MODE_PRIVATE).path)
        //启用缓存
        settings.setAppCacheEnabled(true)

        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        basicJSInterface = BasicJSInterface(this)
        // Exposes the bridge to page scripts as window.JHAPP; scripts can call only the bridge
        // methods marked with @JavascriptInterface.
        wvWeb.addJavascriptInterface(basicJSInterface!!, "JHAPP")

        wvWeb.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url
                logd("shouldOverrideUrlLoading " + url)
                // judgeOverrideUrlLoading returns true on every path, so the WebView never follows
                // a link by itself; in-place loads happen through its own loadUrl call.
                return judgeOverrideUrlLoading(webView, url.toString())
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Network images are blocked while a page loads and unblocked in onPageFinished,
                // so text renders before images are fetched.
                settings.blockNetworkImage = true
                logd("onPageStarted " + url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                settings.blockNetworkImage = false
                logd("onPageFinished " + url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }
        }

        wvWeb.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(webView: WebView, title: String) {
                super.onReceivedTitle(webView, title)
                tvTitle?.setText(title)
                logd("获取到的网页标题 == $title")
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                // Grants geolocation only to origins that JHRoute.isOwnPage accepts, and does not
                // retain the decision.
                callback.invoke(origin, JHRoute.isOwnPage(origin), false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Stored so onActivityResult can answer it; returning true tells the WebView the
                // app will deliver the result itself.
                this@NewWebFragment.filePathCallback = filePathCallback
                selectPhoto(
                    this@NewWebFragment,
                    REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5,
                    9,
                    60
                );
                return true
            }
        }

        // A long press on an image whose source starts with "http" starts a save through Glide.
        // The listener returns true for every long press, so the WebView's default long-press
        // handling never runs.
        wvWeb.setOnLongClickListener {
            val result: WebView.HitTestResult = wvWeb.hitTestResult
            if (WebView.HitTestResult.IMAGE_TYPE == result.type || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == result.type) {
                val saveImagePath: String? = result.extra
                if (saveImagePath != null && saveImagePath.startsWith("http")) {
                    saveImage(saveImagePath)
                }
                Log.e(TAG, "result:" + saveImagePath)
            }
            true
        }

    }

    /**
     * Loads the image as a Bitmap and hands it to SaveBitmapTarget, which receives it when Glide
     * finishes loading.
     */
    private fun saveImage(imageUrl: String) {
        Glide.with(context!!)
            .asBitmap()
            .load(imageUrl)
            .into(SaveBitmapTarget(context!!))
    }

    /**
     * Routes a URL in this order: tel: links open a call dialog; the listed app schemes go to an
     * ACTION_VIEW intent; JHRoute native links are routed natively; pages JHRoute does not count
     * as own pages open outside the app; only own pages load in this WebView. Any exception, such
     * as no activity to handle an intent, drops the URL. Every path returns true.
     */
    private fun judgeOverrideUrlLoading(webview: WebView, url: String): Boolean {
        if (checkCallPhoneUrl(url)) return true
        try {
            if (url.startsWith("weixin://") ||
                url.startsWith("alipays://") ||
                url.startsWith("mailto://") ||
                url.startsWith("tel://") ||
                url.startsWith("baiduboxapp://")
                || url.startsWith("baiduboxlite://")
                || url.startsWith("dianping://")
            ) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
            if (JHRoute.isNativeLink(url)) {
                JHRoute.route(url)
                return true
            }
            if (!JHRoute.isOwnPage(url)) {    //别家的网页用浏览器打开
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        } catch (e: Exception) {
            return true
        }
        webview.loadUrl(url)
        currentUrl = url
        return true
    }

    private fun checkCallPhoneUrl(url: String): Boolean {
        // For example, "tel:12345" has length 9, so "12345" goes to the call dialog. A bare "tel:"
        // of length 4 is not handled here and goes on to the scheme checks.
        val flag = !TextUtils.isEmpty(url) && url.startsWith("tel:") && url.length > 4
        if (flag) {
            val phone = url.substring(4)
            getCallPhoneDialog(context!!, phone).show()
            return true
        }
        return false
    }

    /**
     * Works in two passes. The first pass looks at resultCode: a successful mall payment reloads,
     * a successful login resyncs cookies and reloads the start URL, and a login with any other
     * result closes the host. The second pass looks only at the request code: the pay screen's
     * back URL is loaded, and file chooser results go to the stored callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PAY_FOR_MALL -> {
                    wvWeb.reload()
                }
                REQUEST_CODE_LOGIN -> {
                    // Cookies are synced again so the reloaded start page sees the new login.
                    CookieUtils.synchronizedCookie(originUrl, "")
                    wvWeb.loadUrl(originUrl ?: "")
                }
            }
        } else {
            if (requestCode == REQUEST_CODE_LOGIN) {
                finishActivity()
            }
        }

        if (REQUEST_CODE_PAY == requestCode) {
            data?.let {
                val backUrl = it.getStringExtra(ToPayNewActivity.BACK_URL)
                backUrl?.let {
                    wvWeb.loadUrl(it)
                }
            }
        } else if (requestCode == REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5) {
            // Without a pending callback there is nothing to answer.
            filePathCallback ?: return
            val path = parseResult(data, resultCode)
            // An empty or missing selection is reported as null, so the page's chooser request
            // still completes.
            if (path == null || path.isEmpty()) {
                filePathCallback?.onReceiveValue(null)
            } else {
                // Each picked file path is wrapped in a content URI through the app's FileProvider
                // authority, so the WebView receives content URIs instead of file paths.
                val list = path.map {
                    FileProvider.getUriForFile(
                        context!!,
                        "com.ykuai.waimai.fileprovider",
                        File(it)
                    )
                }.toTypedArray()
                filePathCallback?.onReceiveValue(list)
            }
            // Cleared after answering, because a chooser callback may be used only once.
            filePathCallback = null
        }
    }

    /**
     * Applies the page's right-button config. No entries hide both controls. Exactly one entry
     * becomes a text button that invokes its function directly. Two or more entries hide the text,
     * show ivMore and build the popup. For example, three entries show ivMore, and tapping it
     * lists all three.
     */
    override fun configRightButton(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        if (rightButtonConfigBeans.isEmpty()) {
            tvRightText.visibility = View.GONE
            ivMore.visibility = View.GONE
            return
        }
        var hasMultiple = rightButtonConfigBeans.size > 1
        tvRightText.visibility = if (hasMultiple) View.GONE else View.VISIBLE
        ivMore.visibility = if (hasMultiple) View.VISIBLE else View.GONE
        if (hasMultiple) {
            initPopupWindow(rightButtonConfigBeans)
        } else {
            var rightButtonConfigBean = rightButtonConfigBeans[0]
            tvRightText.text = rightButtonConfigBean.title
            tvRightText.setOnClickListener {
                // The bridge reports the parameter class of the named method. The params JSON is
                // parsed into that class, or null is passed when the bridge returns no type.
                val classType = basicJSInterface?.getMethodParamType(rightButtonConfigBean.function_name)
                var param: Any? = null
                if (classType != null) {
                    param = Gson().fromJson(rightButtonConfigBean.params, classType)
                }
                // Reflection failures are caught by kind, printed and shown through
                // ToastUtil.debugShow; other exception types are not caught here.
                try {
                    basicJSInterface?.invokeMethod(rightButtonConfigBean.function_name, param)
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                }
            }
        }
    }

    /**
     * Builds a new popup and adapter on each call, replacing the previous ones. Item taps run the
     * same parse-and-invoke step as the single text button, then dismiss the popup.
     */
    private fun initPopupWindow(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        val root =
            LayoutInflater.from(context).inflate(R.layout.mall_popup_item_layout, null)
        val rvList = root.findViewById<RecyclerView>(R.id.rv_list)
        universalItemAdapter = UniversalItemAdapter(context!!)
        universalItemAdapter!!.setOnItemClickListener { position, data ->
            val classType =
                basicJSInterface?.getMethodParamType(data.function_name)
            var param: Any? = null
            if (classType != null) {
                param = Gson().fromJson(data.params, classType)
            }
            try {
                basicJSInterface?.invokeMethod(data.function_name, param)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
                ToastUtil.debugShow(R.string.调用本地方法出错)
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                ToastUtil.debugShow(R.string.调用本地方法出错)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                ToastUtil.debugShow(R.string.调用本地方法出错)
            }
            popupWindow?.dismiss()
        }
        rvList.layoutManager = LinearLayoutManager(context!!)
        rvList.adapter = universalItemAdapter
        universalItemAdapter?.addData(rightButtonConfigBeans)
        popupWindow =
            CompatPopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.setTouchable(true)
        popupWindow!!.setOutsideTouchable(true)
        // The empty ColorDrawable background is set because older PopupWindow versions ignore
        // outside touches without a background drawable.
        popupWindow!!.setFocusable(false)
        val dw = ColorDrawable()
        popupWindow!!.setBackgroundDrawable(dw)
    }

    /**
     * Shares a web link straight to one platform through the UMeng ShareAction. "pyq" maps to
     * WEIXIN_CIRCLE, "qq" to QQ, and any other value to WEIXIN. The thumbnail is the given image
     * URL, or the launcher icon when the URL is empty. Results go to shareListener.
     */
    override fun appNativeShareWithType(shareTypeBean: ShareTypeBean) {
        val web: UMWeb
        val url = shareTypeBean.link
        web = UMWeb(url)
        web.setTitle(shareTypeBean.title)
        val umImage: UMImage = if (!TextUtils.isEmpty(shareTypeBean.imgUrl)) {
            UMImage(context, shareTypeBean.imgUrl)
        } else {
            UMImage(context, R.mipmap.ic_launcher)
        }
        val media = when (shareTypeBean.type) {
            "pyq" -> {
                SHARE_MEDIA.WEIXIN_CIRCLE
            }
            "qq" -> {
                SHARE_MEDIA.QQ
            }
            else -> {
                SHARE_MEDIA.WEIXIN
            }
        }
        web.setThumb(umImage)
        web.setDescription(shareTypeBean.desc)
        // The share action needs an Activity host, so this cast fails on any other context.
        val activity = context as Activity
        ShareAction(activity).withMedia(web).setPlatform(media)
            .setCallback(shareListener)
            .share()
    }

    /**
     * Opens the app's own ShareDialog instead of sharing directly. A missing image falls back to
     * the launcher icon, and a null title falls back to the app name.
     */
    override fun appNativeShareInfo(webShareInfoBean: WebShareInfoBean) {
        val item = ShareItem()
        if (TextUtils.isEmpty(webShareInfoBean.imgUrl)) {
            item.setREImageRocs(R.mipmap.ic_launcher)
        } else {
            item.setLogo(webShareInfoBean.imgUrl)
        }
        if (webShareInfoBean.title != null) {
            item.setTitle(webShareInfoBean.title)
        } else {
            item.setTitle(getString(R.string.app_name))
        }
        item.setDescription(webShareInfoBean.desc)
        item.setUrl(webShareInfoBean.link)
        val shareDialog = ShareDialog(context as Activity)
        shareDialog.setItem(item)
        shareDialog.show()
    }

    /**
     * Started for result with REQUEST_CODE_PAY; onActivityResult then loads the BACK_URL that
     * ToPayNewActivity returns in its result data.
     */
    override fun appNativePayOrderWithInfo(paymentInfoBean: PaymentInfoBean) {
        val intent = Intent(context, ToPayNewActivity::class.java)
        intent.putExtra(ToPayNewActivity.MONEY, paymentInfoBean.amount.toDoubleValue())
        intent.putExtra(ToPayNewActivity.ORDER_ID, paymentInfoBean.order_id)
        intent.putExtra(ToPayNewActivity.BACK_URL, paymentInfoBean.rebackurl)
        intent.putExtra(ToPayNewActivity.FROM, ToPayNewActivity.TO_WEBVIEW)
        startActivityForResult(intent, REQUEST_CODE_PAY)
    }

    override fun appNativeGoBackToNativePage() {
        finishActivity()
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task.
     * finishActivity then closes this host unless it is MainActivity itself.
     */
    override fun appNativeGoBackToHomePage() {
        val intent = Intent(context!!, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.action = "com.android.app.home"
        startActivity(intent)
        finishActivity()
    }

    override fun appNativeReloadWebViewCurrentPage() {
        wvWeb.reload()
    }

    /**
     * Uses the same routing as in-page navigation, so links sent by the page are treated like
     * links it clicks.
     */
    override fun appNativeLoadLinkUrl(url: String) {
        judgeOverrideUrlLoading(wvWeb, url)
    }

    /**
     * The fix arrives later in onLocationChanged, which passes it back to the page.
     */
    override fun appNativeGetLocation() {
        startLocation()
    }

    /**
     * The outcome returns through webPayViewModel's tip and paymentResultUrl observers.
     */
    override fun appNativePayByCode(webPaymentJson: WebPaymentJson) {
        webPayViewModel.requestPay(webPaymentJson, context!!)
    }

    /**
     * Non-null-asserts its argument, so a null shop info throws here, while
     * appNativePushToShopDetail returns early instead.
     */
    override fun appNativePushToShopYellowPage(shopInfoBean: ShopInfoBean?) {
        val intent = Intent(context, YellowPageActivity::class.java)
        intent.putExtra("shopId", shopInfoBean!!.shop_id)
        startActivity(intent)
    }

    override fun appNativePushToShopHomePage(shopInfoBean: ShopInfoBean?) {
        val intent = Intent(context, MallShopHomeActivity::class.java)
        intent.putExtra("shopId", shopInfoBean!!.shop_id)
        startActivity(intent)
    }

    /**
     * A null shop info is ignored. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
     * ShopActivity in the task.
     */
    override fun appNativePushToShopDetail(shopInfoBean: ShopInfoBean?) {
        shopInfoBean ?: return
        val intent = ShopActivity.buildSelectProductIntent(
            context,
            shopInfoBean.shop_id,
            shopInfoBean.product_id
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }


    /**
     * Chooses the detail screen by true_type: "2" opens BargainGoodsDetailsActivity, "3" opens
     * PintuanGoodsDetailsActivity, and "0" or "1" opens QiangGouGoodsDetailActivity. Any other
     * value, a null bean or a detached fragment does nothing.
     */
    override fun appNativePushToProductDetail(goodsInfoBean: GoodsInfoBean?) {
        goodsInfoBean ?: return
        val context = context ?: return
        when (goodsInfoBean.true_type) {
            "2" -> { //砍价
                context.startActivity(
                    BargainGoodsDetailsActivity.buildIntent(
                        context,
                        goodsInfoBean.product_id
                    )
                )
            }
            "3" -> {
                context.startActivity(
                    PintuanGoodsDetailsActivity.buildIntent(
                        context,
                        goodsInfoBean.product_id
                    )
                )
            }
            "0", "1" -> {
                context.startActivity(
                    QiangGouGoodsDetailActivity.buildIntent(
                        context,
                        goodsInfoBean.product_id
                    )
                )
            }
        }
    }

    /**
     * Dispatches on order_function. An empty name returns at once, and unknown names match no
     * branch.
     */
    override fun mallOrderOperation(nativOrderMethodBean: NativOrderMethodBean) {
        if (TextUtils.isEmpty(nativOrderMethodBean.order_function)) return
        val bean = nativOrderMethodBean.params
        when (nativOrderMethodBean.order_function) {
            "pay" -> {
                // Sums order_end_time and order_create_time and scales the sum by 1000 below. For
                // example, 900 and 1000 give 1900, passed as 1900000.
                var overTime = Utils.parseLong(bean.order_end_time) + Utils.parseLong(bean.order_create_time);
                startActivityForResult(
                    MallPayActivity.buildIntent(
                        context!!,
                        bean.order_id,
                        Utils.parseDouble(bean.order_amount),
                        (overTime * 1000)
                    ), REQUEST_CODE_PAY_FOR_MALL
                )
            }
            "show_code" -> {
                // The pick-up end time is also scaled by 1000, and an order_status of "8" sets the
                // last PickCodeInfo flag.
                if (bean != null) {
                    showPickCodeDialog(
                        PickCodeInfo(
                            bean.shop_title,
                            bean.number.toIntValue(),
                            bean.stock_name,
                            bean.pick_end_time.toLongValue() * 1000,
                            bean.pick_code,
                            "8" == bean.order_status
                        )
                    )
                }
            }
            "confirm" -> {
                if (bean != null) {
                    // Without a token the login screen opens instead of order submission. With a
                    // token, the host is closed after OrderSubmitActivity starts.
                    if (TextUtils.isEmpty(Api.TOKEN)) {
                        startActivity(Utils.getLoginIntent(context))
                    } else {
                        startActivity(
                            OrderSubmitActivity.buildIntent(
                                context!!, bean.product_id, bean.stock_id, bean.number.toIntValue(),
                                bean.solebuy,
                                null,
                                null,
                                Integer.MAX_VALUE
                            )
                        )
                        finishActivity()
                    }
                }
            }
            "share" -> {
                // A bean.from of "cut" requests bargain share info by log_id, and any other value
                // requests group-buy info by order_id. Both answers come back through the
                // initObserver observers, which open a share dialog.
                if ("cut" == bean.from) {
                    orderOperatorViewModel.getCutShareInfo(context!!, bean.log_id)
                } else {
                    orderOperatorViewModel.getPintuanInfo(context!!, bean.order_id)
                }
            }
        }
    }

    /**
     * Closes the host activity unless it is MainActivity; a detached fragment with a null context
     * does nothing.
     */
    private fun finishActivity() {
        val context = context
        if (context is Activity && context !is MainActivity) {
            context.finish()
        }
    }

    private fun showPickCodeDialog(data: PickCodeInfo) {
        PickCodeDialog(context!!, data).show()
    }

    override fun appNativePreviewImages(images: List<String>) {
        // Only the first image is previewed; an empty list shows nothing.
        images.firstOrNull()?.let { LookPhotoDialog.newInstance(it).show(childFragmentManager, null) }
    }

    /**
     * Stops updates on every callback, so each request produces one answer. A null or failed fix
     * shows a toast; a good fix sends latitude and longitude to the page as strings through the
     * bridge.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        mLocationClient?.stopLocation()
        if (amapLocation == null || amapLocation.errorCode != AMapLocation.LOCATION_SUCCESS) {
            ToastUtil.show(R.string.mall_定位失败)
        } else {
            basicJSInterface?.appSetJSLocation(
                wvWeb,
                amapLocation.latitude.toString(),
                amapLocation.longitude.toString()
            )
        }
    }

    /**
     * Configures high-accuracy mode, prefers the latest fix for one-shot requests, and skips the
     * address lookup. The listener is this fragment.
     */
    private fun initLocation() {
        //初始化client
        mLocationClient = AMapLocationClient(context)
        val locationOption = AMapLocationClientOption()
        mLocationClient?.setLocationListener(this)
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        locationOption.isOnceLocationLatest = true
        locationOption.isNeedAddress = false
        mLocationClient?.setLocationOption(locationOption)
    }

    /**
     * Releases the location client if startLocation created one.
     */
    override fun onDestroy() {
        mLocationClient?.onDestroy()
        super.onDestroy()
    }

    private fun startLocation() {
        if (mLocationClient == null) {
            initLocation()
        }
        mLocationClient?.startLocation()
    }

    /**
     * The result lands in onActivityResult: success resyncs cookies and reloads the start URL, and
     * any other result closes the host.
     */
    override fun appNativeLoginApp() {
        startActivityForResult(Utils.getLoginIntent(context), REQUEST_CODE_LOGIN)
    }

    override fun appNativeSetTitle(title: String?) {
        tvTitle.setText(title)
    }

    /**
     * Shows a toast on cancel and on error. On success it shows a toast for every platform except
     * WEIXIN, then always calls finishActivity.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onCancel(platform: SHARE_MEDIA?) {
            context?.let {
                Toast.makeText(it, R.string.取消, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            t?.printStackTrace()
            context?.let {
                Toast.makeText(it, R.string.share_fail, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onResult(platform: SHARE_MEDIA?) {
            context?.let {
                if (SHARE_MEDIA.WEIXIN != platform) {
                    Toast.makeText(it, R.string.share_success, Toast.LENGTH_SHORT).show()
                }
            }
            finishActivity()
        }

        override fun onStart(platform: SHARE_MEDIA?) {}
    }

    companion object {
        fun logd(msg: String) {
            Log.d("jyw", msg)
        }

        private const val PARAM_URL = "url"
        /**
         * These codes must stay distinct, because onActivityResult tells results apart only by
         * their values.
         */
        private const val REQUEST_CODE_PAY = 20
        private const val REQUEST_CODE_LOGIN = 19
        private const val REQUEST_CODE_PAY_FOR_MALL = 18
        private const val REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5 = 21
        /**
         * The URL may be absolute or relative to Api.ROUTE_URL; initView resolves it before
         * loading.
         */
        @JvmStatic
        fun newInstance(url: String): Fragment {
            val bundle = Bundle()
            bundle.putString(PARAM_URL, url)
            val fragment = NewWebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
