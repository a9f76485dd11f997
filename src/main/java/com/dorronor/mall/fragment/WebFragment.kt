/*
 * Hosts a web page in a WebView and connects it to native screens, dialogs, sharing, payment and
 * AMap location. The page URL comes from the fragment arguments, and a relative path is joined to
 * Api.ROUTE_URL before the first load. A BasicJSInterface registered under the name JHAPP receives
 * calls from page scripts and dispatches them to this fragment's WebInterface methods. Results
 * come back through onActivityResult, keyed by the request codes below, and through LiveData
 * observers on two view models. Those results reload the page, load a returned URL or show a share
 * dialog. initView runs from onActivityCreated because every view lookup here goes through
 * requireView().
 */
package com.dorronor.mall.fragment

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
import com.dorronor.common.utils.parseResult
import com.dorronor.common.utils.selectPhoto
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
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
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.fragment.LookPhotoDialog
import com.dorronor.waimai.model.OrderingPersonBean
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.utils.ScreenUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.zhy.view.flowlayout.FlowLayout

import java.io.File
import java.lang.reflect.InvocationTargetException

/**
 * Acts as the native side of the page: BasicJSInterface calls the WebInterface overrides, and
 * AMapLocationListener receives the fixes that appNativeGetLocation requests.
 */
class WebFragment : Fragment(), WebInterface, AMapLocationListener {
    companion object {

        /**
         * Argument key for the page URL; newInstance writes it and initView reads it back.
         */
        private const val PARAM_URL = "url"
        /**
         * Request codes for startActivityForResult; onActivityResult tells results apart only by
         * these values, so each one must stay distinct.
         */
        private const val REQUEST_CODE_PAY_FOR_MALL = 18
        private const val REQUEST_CODE_LOGIN = 19
        private const val REQUEST_CODE_PAY = 20
        /**
         * Used when photos are picked for a WebView file input; that result is handed to
         * filePathCallback rather than to the page.
         */
        private const val REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5 = 21
        /**
         * Stores the URL in arguments so a fragment recreated by the fragment manager still finds
         * it. The URL may be absolute or relative to the route base.
         */
        @JvmStatic
        fun newInstance(url: String): Fragment {
            val args = Bundle()
            args.putString(PARAM_URL, url)
            return WebFragment().apply {
                this.arguments = args
            }
        }
    }

    /**
     * Adapter for the overflow menu list; it is created only when the page configures more than
     * one right button.
     */
    private var universalItemAdapter: UniversalItemAdapter<RightButtonConfigBean>? = null
    /**
     * Stays null until initPopupWindow runs, so showPopupWindow does nothing before a multi-button
     * config arrives.
     */
    private var popupWindow: CompatPopupWindow? = null
    private val TAG: String = WebFragment::class.java.canonicalName
    /**
     * Pending file chooser callback. It is set in onShowFileChooser and cleared once the picker
     * result has been delivered, so each callback is answered a single time.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Created in initWebView; before that it is null, which is why every call through it uses a
     * safe call.
     */
    private var basicJSInterface: BasicJSInterface? = null
    /**
     * Page URL after relative paths are resolved; a successful login reloads this URL, not the
     * page currently shown.
     */
    private var originUrl: String? = null
    private var currentUrl: String? = null
    /**
     * Assigned in onActivityCreated before initObserver reads them; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderOperatorViewModel: OrderOperatorViewModel
    private lateinit var webPayViewModel: WebPayViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.mall_fragment_web, container, false)
    }

    /**
     * Runs after the view exists, so initView can use requireView(). The view models are fetched
     * first because initObserver subscribes to them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        orderOperatorViewModel = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        webPayViewModel = ViewModelProviders.of(this).get(WebPayViewModel::class.java)
        initView()
        initObserver()
    }

    private fun initObserver() {
        // Every observer is bound to viewLifecycleOwner, so it stops delivering once the view is
        // destroyed and the requireView() calls inside stay valid.
        orderOperatorViewModel.tip.observe(viewLifecycleOwner) {
            ToastUtil.show(it)
        }
        orderOperatorViewModel.cutShareInfo.observe(viewLifecycleOwner) {
            showCutInfoShareDialog(it)
        }
        orderOperatorViewModel.pintuanInfo.observe(viewLifecycleOwner) {
            showPintuanInfoDialog(it)
        }
        webPayViewModel.tip.observe(viewLifecycleOwner) {
            ToastUtil.show(it)
        }
        // A payment result URL from WebPayViewModel replaces the current page; a null value loads
        // nothing.
        webPayViewModel.paymentResultUrl.observe(viewLifecycleOwner) {
            it?.let { url -> requireView().findViewById<WebView>(R.id.wvWeb).loadUrl(url) }
        }
    }

    /**
     * Shows the bargain share card. The cast needs an attached Activity host, and the dialog
     * cannot be cancelled by touching outside it.
     */
    private fun showCutInfoShareDialog(cutShareInfo: CutShareInfo) {
        val context = this.context as Activity
        ActivityDetailDialog(
                context,
                getCutInfoContentView(cutShareInfo),
                cutShareInfo.share_info
        ).apply {
            this.setCanceledOnTouchOutside(false)
        }.show()
    }

    /**
     * Same flow as the bargain card, but for group-buy details; the share payload comes from
     * items.share_info.
     */
    private fun showPintuanInfoDialog(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        val context = this.context as Activity
        ActivityDetailDialog(
                context,
                getPintuanInfoContentView(pintuanDetailInfoBean),
                pintuanDetailInfoBean.items.share_info
        ).apply {
            this.setCanceledOnTouchOutside(false)
        }.show()
    }

    /**
     * Returns a builder instead of a view so that whoever invokes it supplies the parent to
     * inflate into. The lambda runs later, so the fragment must still be attached then because it
     * calls requireContext().
     */
    private fun getPintuanInfoContentView(pintuanDetailInfoBean: PintuanDetailInfoBean): (ViewGroup) -> View {
        return {
            val items = pintuanDetailInfoBean.items
            val root = LayoutInflater.from(requireContext())
                    .inflate(R.layout.mall_goods_dtail_share_layout, it, false)
            Utils.LoadStrPicture(requireContext(), items.photo, root.findViewById(R.id.ivGoodsPic))
            root.findViewById<TextView>(R.id.tv_goods_name).text = items.title
            root.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
            root.findViewById<TextView>(R.id.tv_goods_price).text = moneyFormat(items.huodong_price)
            root.findViewById<TextView>(R.id.tv_original_price).let {
                it.text = SpannableStringBuilder().apply {
                    // The max price is shown struck through as the original price, beside the
                    // activity price.
                    append(moneyFormat(items.max_price), StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            // Relative links are joined without doubling the slash. For example, base "A/" and
            // link "/p" give "A/p", while base "A/" and link "p" give "A/p" by plain
            // concatenation.
            var qr_url = items.share_link
            qr_url?.also {
                // relative share links are resolved against the route base url
                if (!it.startsWith("http")) {
                    var baseUrl = Api.ROUTE_URL
                    if (baseUrl.endsWith("/") && it.startsWith("/")) {
                        baseUrl = baseUrl.substring(0, baseUrl.length - 1)
                    }
                    qr_url = baseUrl + it
                }
                // The QR image is 400 by 400 pixels and encodes the resolved link; no QR is drawn
                // when share_link is null.
                root.findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(CodeUtils.createImage(qr_url, 400, 400, null))
            }

            // Adds a small white label on the activity-tag background to the title flow layout,
            // wrapped to its own size.
            val tagText = getString(R.string.mall_拼团活动)
            root.findViewById<FlowLayout>(R.id.fl_title).addView(
                    TextView(requireContext()).apply {
                        text = tagText
                        setTextColor(Color.WHITE)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                        setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
                    }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Customer avatar and name are filled only when userinfo is present; otherwise the
            // layout keeps its defaults.
            items.userinfo?.also {
                Utils.LoadCircslPicture(requireContext(), it.face, root.findViewById<ImageView>(R.id.ivCustomerPic))
                root.findViewById<TextView>(R.id.tv_customer_name).text = it.nickname
            }
            root
        }
    }

    private fun getCutInfoContentView(cutShareInfo: CutShareInfo): (ViewGroup) -> View {
        return {
            val root = LayoutInflater.from(requireContext())
                    .inflate(R.layout.mall_goods_dtail_share_layout, it, false)
            Utils.LoadStrPicture(requireContext(), cutShareInfo.photo, root.findViewById(R.id.ivGoodsPic))
            // Unlike the group-buy card, the QR bitmap arrives prebuilt in CutShareInfo, so no
            // link is resolved here.
            root.findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(cutShareInfo.qrBitmap)
            root.findViewById<TextView>(R.id.tv_goods_name).text = cutShareInfo.title
            root.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
            root.findViewById<TextView>(R.id.tv_goods_price).text = "¥?"
            root.findViewById<TextView>(R.id.tv_original_price).text = SpannableStringBuilder().apply {
                append(moneyFormat(cutShareInfo.price), StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            val tagText = getString(R.string.mall_砍价活动)
            root.findViewById<FlowLayout>(R.id.fl_title).addView(TextView(requireContext()).apply {
                text = tagText
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
            }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            cutShareInfo.userinfo?.also {
                Utils.LoadCircslPicture(requireContext(), it.face, root.findViewById(R.id.ivCustomerPic))
                root.findViewById<TextView>(R.id.tv_customer_name).text = SpannableStringBuilder().apply {
                    // The formatted text holds the nickname and the cut price, and the first
                    // occurrence of the price string is coloured. For example, in "N cut 5.00" the
                    // price "5.00" is found at index 6, so the span covers 6 to 10. A null or
                    // missing price leaves i at -1 and adds no span.
                    val format = getString(R.string.mall_cut_info_foramt, it.nickname, it.cut_price)
                    val color = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.mall_color_F54343))
                    // highlight the cut price inside the formatted text
                    val i = it.cut_price?.let { price -> format.indexOf(price) } ?: -1
                    append(format)
                    if (i >= 0) setSpan(color, i, i + it.cut_price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            root
        }
    }

    /**
     * Resolves the URL, configures the WebView, syncs cookies, loads the page and wires the title
     * bar buttons, in that order.
     */
    private fun initView() {
        ScreenUtils.setImmersive(context, requireView().findViewById(R.id.cl_title))
        originUrl = arguments?.getString(PARAM_URL)
        // A URL that starts with http (which also matches https) is left unchanged. An empty or
        // null URL skips the join and later loads as an empty string.
        if (!TextUtils.isEmpty(originUrl) && !originUrl!!.startsWith("http")) {
            var baseUrl = Api.ROUTE_URL
            if (baseUrl.endsWith("/") && originUrl!!.startsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length - 1)
            }
            originUrl = baseUrl + originUrl
        }
        // Settings, the JS bridge and the clients are installed before the first loadUrl, so URL
        // interception and JHAPP are active for the first page.
        initWebView()
        // Cookies are synced for the target URL before loading, so the first request already
        // carries them.
        CookieUtils.synchronizedCookie(originUrl, null)
        requireView().findViewById<WebView>(R.id.wvWeb).apply {
            loadUrl(originUrl ?: "")
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finishActivity()
        }
        requireView().findViewById<ImageView>(R.id.ivMore).setOnClickListener { showPopupWindow() }
        // With history, the back button asks the page through the JS bridge to go back. Without
        // history, inside MainActivity it switches to the home tab; in any other host it finishes
        // the activity.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            val webView = requireView().findViewById<WebView>(R.id.wvWeb)
            if (webView.canGoBack()) {
                basicJSInterface?.jsGobackBeforePage(webView)
            } else {
                if (context is MainActivity) {
                    (context as MainActivity).selectHomePage()
                } else {
                    finishActivity()
                }
            }
        }
        // Inside MainActivity, finishActivity does nothing, so the close button is hidden there.
        if (context is MainActivity) {
            requireView().findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
        }
    }

    /**
     * Shows the menu under the more icon only if initPopupWindow has built it and it is not
     * already showing.
     */
    private fun showPopupWindow() {
        popupWindow?.also {
            if (!it.isShowing)
                it.showAsDropDown(requireView().findViewById(R.id.ivMore), 0, 0)
        }
    }

    private fun initWebView() {
        val settings = requireView().findViewById<WebView>(R.id.wvWeb).settings
        // App markers are appended to the default user agent so pages can detect they run inside
        // the app.
        settings.userAgentString = settings.userAgentString + "ijh.mall.android;com.dorronor.android;ijh.waimai.android"
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // Geolocation data and the app cache are kept in private directories of the application
        // context.
        settings.setGeolocationDatabasePath(requireContext().applicationContext.getDir("database", Context.MODE_PRIVATE).path)
        settings.setGeolocationEnabled(true)
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = true
        settings.domStorageEnabled = true
        settings.setAppCachePath(requireContext().applicationContext.getDir("cache", Context.MODE_PRIVATE).path)
        settings.setAppCacheEnabled(true)
        // Compatibility mode lets a secure page load some insecure subresources, following
        // WebView's own rules.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Page scripts reach native code as window.JHAPP; the interface holds this fragment so it
        // can call the WebInterface methods.
        basicJSInterface = BasicJSInterface(this)
        requireView().findViewById<WebView>(R.id.wvWeb).addJavascriptInterface(basicJSInterface!!,
                "JHAPP")
        requireView().findViewById<WebView>(R.id.wvWeb).webViewClient =
                object : WebViewClient() {
                    // Every navigation goes through judgeOverrideUrlLoading, which always returns
                    // true. The WebView therefore never navigates by itself; own pages are loaded
                    // by that method through loadUrl.
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        return judgeOverrideUrlLoading(view, request.url.toString())
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        // Network images are blocked while a page loads and unblocked when it
                        // finishes, so text appears before images.
                        settings.blockNetworkImage = true
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        settings.blockNetworkImage = false
                    }

                    override fun onLoadResource(view: WebView?, url: String?) {
                        super.onLoadResource(view, url)
                    }
                }
        requireView().findViewById<WebView>(R.id.wvWeb).webChromeClient =
                object : WebChromeClient() {
                    // The page's document title replaces the toolbar title each time the WebView
                    // reports one.
                    override fun onReceivedTitle(view: WebView, title: String) {
                        super.onReceivedTitle(view, title)
                        requireView().findViewById<TextView>(R.id.tvTitle)?.also {
                            it.text = title
                        }
                    }

                    override fun onGeolocationPermissionsShowPrompt(origin: String,
                                                                    callback: GeolocationPermissions.Callback) {
                        // Location is granted only to origins that JHRoute.isOwnPage accepts.
                        // Passing false for retain means the decision is not remembered, so the
                        // check runs again on every request.
                        callback.invoke(origin, JHRoute.isOwnPage(origin), false)
                        super.onGeolocationPermissionsShowPrompt(origin, callback)
                    }

                    override fun onShowFileChooser(
                            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                            fileChooserParams: FileChooserParams?,
                    ): Boolean {
                        // The callback is kept for onActivityResult. Returning true tells the
                        // WebView that the chooser is handled and the callback will be answered
                        // later.
                        this@WebFragment.filePathCallback = filePathCallback
                        selectPhoto(this@WebFragment, REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5,
                                9, 60)
                        return true
                    }
                }
        // Only a long press on an image with an http or https source starts a download. The
        // listener returns true in all cases, so the default long-press handling never runs.
        requireView().findViewById<WebView>(R.id.wvWeb).setOnLongClickListener { v: View? ->
            val hitTestResult = requireView().findViewById<WebView>(R.id.wvWeb).hitTestResult
            hitTestResult.type.apply {
                if (WebView.HitTestResult.IMAGE_TYPE == this
                        || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == this) {
                    val result = hitTestResult.extra
                    if (!TextUtils.isEmpty(result) && result?.startsWith("http") == true) {
                        saveImage(result)
                    }
                    Log.e(TAG, "result:$result")
                }
            }
            true
        }
    }

    /**
     * Glide decodes the URL into a bitmap and passes it to SaveBitmapTarget, which receives the
     * loaded image.
     */
    private fun saveImage(imageUrl: String) {
        Glide.with(requireContext())
                .asBitmap()
                .load(imageUrl)
                .into(SaveBitmapTarget(requireContext()))
    }

    /**
     * Routes a URL in a fixed order. A tel: link shows a call dialog; listed app schemes open
     * through ACTION_VIEW; native links go to JHRoute; other sites open in an external app; own
     * pages load in this WebView and update currentUrl. Any exception, such as
     * ActivityNotFoundException when no app handles the scheme, is caught, and nothing loads.
     */
    private fun judgeOverrideUrlLoading(webview: WebView, url: String): Boolean {
        if (checkCallPhoneUrl(url)) {
            return true
        }
        try {
            when {
                url.startsWith("weixin://") ||
                        url.startsWith("alipays://") ||  //支付宝跳转
                        url.startsWith("mailto://") ||
                        url.startsWith("tel://") ||  //tel拨号
                        url.startsWith("baiduboxapp://") ||
                        url.startsWith("baiduboxlite://") ||
                        url.startsWith("dianping://") -> {    //调用大众点评app
                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                // Native links are checked before the own-page test, so an own-domain URL that
                // JHRoute treats as native opens a native screen instead of loading.
                JHRoute.isNativeLink(url) -> {
                    JHRoute.route(url)
                    return true
                }
                !JHRoute.isOwnPage(url) -> {    //别家的网页用浏览器打开
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
            }
        } catch (e: Exception) {
            return true
        }
        // Reached only for own pages that are neither listed schemes nor native links.
        webview.loadUrl(url)
        currentUrl = url
        return true
    }

    /**
     * A URL is a call link only if it starts with "tel:" and has something after it. For example,
     * "tel:123" gives phone "123" and shows the dialog. "tel:" alone returns false and falls
     * through to the scheme checks.
     */
    private fun checkCallPhoneUrl(url: String): Boolean {
        var result = false
        if (!TextUtils.isEmpty(url)
                && url.startsWith("tel:")
                && url.length > "tel:".length) {
            result = true
        }
        if (result) {
            val phone = url.substring(4)
            getCallPhoneDialog(requireContext(), phone).show()
        }
        return result
    }

    /**
     * Mall payment and login act only on RESULT_OK. The payment back URL and the file chooser are
     * handled for any result code, including a cancelled one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PAY_FOR_MALL -> requireView().findViewById<WebView>(R.id.wvWeb).reload()
                REQUEST_CODE_LOGIN -> {
                    // Login changes cookies, so they are synced again before the original URL is
                    // reloaded.
                    CookieUtils.synchronizedCookie(originUrl, "")
                    requireView().findViewById<WebView>(R.id.wvWeb).let {
                        it.loadUrl(originUrl ?: "")
                    }
                }
            }
        }
        if (REQUEST_CODE_PAY == requestCode) {
            data?.apply {
                // ToPayNewActivity returns the next page under BACK_URL; with no data or no extra,
                // the page stays as it is.
                val backUrl = this.getStringExtra(ToPayNewActivity.BACK_URL)
                backUrl?.also {
                    requireView().findViewById<WebView>(R.id.wvWeb).loadUrl(it)
                }
            }
        } else if (requestCode == REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5) {
            // Without a pending chooser there is nobody to answer, so the result is ignored.
            filePathCallback ?: return
            val paths = parseResult(data, resultCode)
            paths?.apply {
                if (isNotEmpty()) {
                    // Picked file paths are wrapped as content URIs. getUriForFile throws
                    // IllegalArgumentException for a path outside the provider's configured roots,
                    // and the authority must match a declared provider.
                    val result = map { FileProvider.getUriForFile(requireContext(), "com.ykuai.waimai.fileprovider", File(it)) }
                    filePathCallback?.onReceiveValue(result.toTypedArray())
                } else {
                    // An empty list or a null result answers null, which the WebView treats as a
                    // cancelled choice.
                    filePathCallback?.onReceiveValue(null)
                }
            } ?: filePathCallback?.onReceiveValue(null)
            // Cleared after answering, so a later result for this code without a new chooser
            // returns early.
            filePathCallback = null
        }
    }

    /**
     * Callback for appNativeShareWithType. A successful share finishes the host, except in
     * MainActivity, and the success toast is skipped for WeChat. Each toast checks context because
     * the callback can arrive after the fragment detaches.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(p0: SHARE_MEDIA?) {

        }

        override fun onResult(p0: SHARE_MEDIA?) {
            if (context != null && SHARE_MEDIA.WEIXIN != p0) {
                Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show()
            }
            finishActivity()
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
            if (context != null) {
                Toast.makeText(context, R.string.取消, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
            p1?.printStackTrace()
            if (context != null) {
                Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the first image is previewed; an empty list shows nothing.
     */
    override fun appNativePreviewImages(images: MutableList<String>) {
        images.firstOrNull()?.let { LookPhotoDialog.newInstance(it).show(childFragmentManager, null) }
    }

    override fun appNativeGetWebTopMenuInfo(data: WebMenuJsonBean?) {
    }

    /**
     * An empty list hides both controls, one entry shows tvRightText bound to that entry, and two
     * or more show the more icon with a popup list. For example, with three entries the text is
     * hidden, the icon is visible and the popup lists all three.
     */
    override fun configRightButton(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        if (rightButtonConfigBeans.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvRightText).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
            return
        }
        val isMoreThanOne = rightButtonConfigBeans.size > 1
        requireView().findViewById<TextView>(R.id.tvRightText).visibility = if (isMoreThanOne) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivMore).visibility = if (isMoreThanOne) View.VISIBLE else View.GONE
        if (isMoreThanOne) {
            initPopupWindow(rightButtonConfigBeans)
        } else {
            val rightButtonConfigBean = rightButtonConfigBeans[0]
            requireView().findViewById<TextView>(R.id.tvRightText).text = rightButtonConfigBean.title;
            requireView().findViewById<TextView>(R.id.tvRightText).setOnClickListener {
                // The entry's JSON params are parsed into the parameter type that BasicJSInterface
                // reports for the named method, then that method is invoked reflectively. When no
                // type is found, param stays null. Reflection failures are printed and surfaced
                // only through debugShow.
                val paramType = basicJSInterface?.getMethodParamType(rightButtonConfigBean.function_name)
                val param = paramType?.let { type ->
                    Gson().fromJson(rightButtonConfigBean.params,
                            type)
                }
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
     * Builds a fresh adapter and window on every multi-button config, replacing any earlier ones.
     * The window is touchable but not focusable, dismisses on outside touches, and has a
     * background drawable set.
     */
    private fun initPopupWindow(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.mall_popup_item_layout, null)
        val rvList = contentView.findViewById<RecyclerView>(R.id.rv_list)
        universalItemAdapter = UniversalItemAdapter(requireContext())
        universalItemAdapter?.setOnItemClickListener { position, item ->
            val paramType = basicJSInterface?.getMethodParamType(item.function_name)
            // Same reflective dispatch as the single button; the popup is dismissed after each
            // tap, whether or not the call succeeded.
            val param = paramType?.let { type -> Gson().fromJson(item.params, type) }
            try {
                basicJSInterface?.invokeMethod(item.function_name, param)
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
        rvList.layoutManager = LinearLayoutManager(requireContext())
        rvList.adapter = universalItemAdapter
        universalItemAdapter?.addData(rightButtonConfigBeans)
        popupWindow = CompatPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.isTouchable = true
        popupWindow?.isOutsideTouchable = true
        popupWindow?.isFocusable = false
        popupWindow?.setBackgroundDrawable(ColorDrawable())
    }

    /**
     * Maps the page's type to a platform: weixin, pyq or qq, and any other value falls back to
     * WeChat. A missing imgUrl uses the launcher icon as the thumbnail.
     */
    override fun appNativeShareWithType(shareTypeBean: ShareTypeBean) {
        shareTypeBean.apply {
            val umWeb = UMWeb(this.link)
            umWeb.title = this.title
            umWeb.setThumb(if (!TextUtils.isEmpty(imgUrl))
                UMImage(context, this.imgUrl)
            else
                UMImage(context, R.mipmap.ic_launcher))
            val platform = when (type) {
                "weixin" -> SHARE_MEDIA.WEIXIN
                "pyq" -> SHARE_MEDIA.WEIXIN_CIRCLE
                "qq" -> SHARE_MEDIA.QQ
                else -> SHARE_MEDIA.WEIXIN
            }
            umWeb.description = desc
            ShareAction(context as Activity)
                    .withMedia(umWeb)
                    .setPlatform(platform)
                    .setCallback(shareListener)
                    .share()
        }
    }

    /**
     * Builds the app's own share dialog. A null image falls back to the launcher icon and a null
     * title to the app name; description and link are passed through as given.
     */
    override fun appNativeShareInfo(webShareInfoBean: WebShareInfoBean) {
        val item = ShareItem()
        if (webShareInfoBean.imgUrl != null) {
            item.setLogo(webShareInfoBean.imgUrl)
        } else {
            item.setREImageRocs(R.mipmap.ic_launcher)
        }
        if (webShareInfoBean.title != null) {
            item.setTitle(webShareInfoBean.title)
        } else {
            item.setTitle(getString(R.string.app_name))
        }
        item.setDescription(webShareInfoBean.desc)
        item.setUrl(webShareInfoBean.link)
        val dialog = ShareDialog(context as Activity)
        dialog.setItem(item)
        dialog.show()
    }

    override fun appNativePayOrderWithInfo(paymentInfoBean: PaymentInfoBean) {
        val intent = Intent(context, ToPayNewActivity::class.java)
        intent.putExtra(ToPayNewActivity.MONEY, toDoubleValue(paymentInfoBean.amount))
        intent.putExtra(ToPayNewActivity.ORDER_ID, paymentInfoBean.order_id)
        intent.putExtra(ToPayNewActivity.BACK_URL, paymentInfoBean.rebackurl)
        intent.putExtra(ToPayNewActivity.FROM, ToPayNewActivity.TO_WEBVIEW)
        startActivityForResult(intent, REQUEST_CODE_PAY)
    }

    override fun appNativeGoBackToNativePage() {
        finishActivity()
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and clears activities above
     * it; then this host finishes, unless it is MainActivity itself.
     */
    override fun appNativeGoBackToHomePage() {
        val intent = Intent(requireContext(), MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.action = "com.android.app.home"
        startActivity(intent)
        finishActivity()
    }

    override fun appNativeReloadWebViewCurrentPage() {
        requireView().findViewById<WebView>(R.id.wvWeb).reload()
    }

    /**
     * Uses the same routing as in-page navigation, so the URL may open externally or natively
     * instead of loading here.
     */
    override fun appNativeLoadLinkUrl(url: String) {
        judgeOverrideUrlLoading(requireView().findViewById(R.id.wvWeb), url)
    }

    override fun appNativeGetLocation() {
        startLocation()
    }

    /**
     * The payment result arrives later through webPayViewModel.paymentResultUrl, which the
     * observer loads into the page.
     */
    override fun appNativePayByCode(webPaymentJson: WebPaymentJson) {
        webPayViewModel.requestPay(webPaymentJson, requireContext())
    }

    /**
     * Created lazily on the first location request and released in onDestroy.
     */
    private var mLocationClient: AMapLocationClient? = null

    /**
     * shopInfoBean must be non-null; the !! throws NullPointerException otherwise.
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
     * true_type picks the screen: "0" or "1" open QiangGouGoodsDetailActivity, "2"
     * BargainGoodsDetailsActivity and "3" PintuanGoodsDetailsActivity. Other values, a null bean
     * or a detached fragment do nothing.
     */
    override fun appNativePushToProductDetail(goodsInfoBean: GoodsInfoBean?) {
        goodsInfoBean?.also {
            val context = this.context ?: return
            when (it.true_type) {
                "0", "1" -> {
                    context.startActivity(QiangGouGoodsDetailActivity.buildIntent(context, it.product_id))
                }
                "2" -> {
                    context.startActivity(BargainGoodsDetailsActivity.buildIntent(context, it.product_id))
                }
                "3" -> {
                    context.startActivity(PintuanGoodsDetailsActivity.buildIntent(context, it.product_id))
                }
            }
        }
    }

    /**
     * Reuses one client across requests, initializing it on first use.
     */
    private fun startLocation() {
        if (mLocationClient == null) {
            initLocation()
        }
        mLocationClient?.startLocation()
    }

    /**
     * Configures high accuracy mode, the latest fix in single-shot mode and no address lookup,
     * with this fragment as the listener.
     */
    private fun initLocation() {
        mLocationClient = AMapLocationClient(context)
        val aMapLocationClientOption = AMapLocationClientOption().apply {
            mLocationClient?.setLocationListener(this@WebFragment)
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            isOnceLocationLatest = true
            isNeedAddress = false
        }
        mLocationClient?.setLocationOption(aMapLocationClientOption)
    }

    /**
     * Releases the AMap client before the fragment is destroyed.
     */
    override fun onDestroy() {
        mLocationClient?.onDestroy()
        super.onDestroy()
    }


    /**
     * Stops after the first callback, so each appNativeGetLocation gives one answer. On success,
     * latitude and longitude go to the page as strings through the bridge; a null fix or any error
     * code shows a toast instead.
     */
    override fun onLocationChanged(p0: AMapLocation?) {
        mLocationClient?.stopLocation()
        if (p0 != null && p0.errorCode == AMapLocation.LOCATION_SUCCESS) {
            basicJSInterface?.appSetJSLocation(requireView().findViewById(R.id.wvWeb), p0.latitude.toString(), p0.longitude.toString())
        } else {
            ToastUtil.show(R.string.mall_定位失败)
        }
    }

    /**
     * A successful login returns under REQUEST_CODE_LOGIN, which resyncs cookies and reloads the
     * original URL.
     */
    override fun appNativeLoginApp() {
        startActivityForResult(Utils.getLoginIntent(context), REQUEST_CODE_LOGIN)
    }

    override fun appNativeSetTitle(title: String?) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
    }

    override fun appNativePushToShopDetail(shopInfoBean: ShopInfoBean?) {
        shopInfoBean?.apply {
            // CLEAR_TOP removes activities above an existing ShopActivity; the ordering person
            // starts as an empty OrderingPersonBean.
            startActivity(ShopActivity.buildMultiPersonOrderingIntent(
                    context, shopInfoBean.shop_id, OrderingPersonBean()).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        }
    }

    /**
     * Dispatches on order_function: show_code, pay, share or confirm. A null or empty name returns
     * at once, and unknown names do nothing.
     */
    override fun mallOrderOperation(nativOrderMethodBean: NativOrderMethodBean) {
        if (nativOrderMethodBean.order_function.isNullOrEmpty()) return
        val bean = nativOrderMethodBean.params
        when (nativOrderMethodBean.order_function) {
            "show_code" -> {
                bean?.apply {
                    // pick_end_time is in seconds and is converted to milliseconds. The last flag
                    // is true only when order_status equals "8".
                    showPickCodeDialog(PickCodeInfo(
                            shop_title,
                            toIntValue(number),
                            stock_name,
                            toLongValue(pick_end_time) * 1000,
                            pick_code,
                            "8" == order_status

                    ))
                }
            }
            "pay" -> {
                // The payment deadline is order_create_time plus order_end_time, both in seconds,
                // times 1000. For example, a create time of 1000 and an end time of 900 give
                // 1900000 ms.
                val endTimestamp = (Utils.parseLong(bean.order_end_time) + Utils.parseLong(bean.order_create_time)) * 1000
                startActivityForResult(
                        MallPayActivity.buildIntent(
                                requireContext(),
                                bean.order_id,
                                Utils.parseDouble(bean.order_amount),
                                endTimestamp
                        ), REQUEST_CODE_PAY_FOR_MALL
                )
            }
            "share" -> {
                // A from value of "cut" fetches bargain share info by log_id, and anything else
                // fetches group-buy info by order_id. The data arrives through the observers set
                // in initObserver, which open the share dialogs.
                if ("cut" == bean.from) {
                    orderOperatorViewModel.getCutShareInfo(requireContext(), bean.log_id)
                } else {
                    orderOperatorViewModel.getPintuanInfo(requireContext(), bean.order_id)
                }
            }
            "confirm" -> {
                if (bean != null) {
                    // An empty token opens the login screen instead. After the submit screen
                    // opens, this host finishes, except in MainActivity; limitCount is set to
                    // Int.MAX_VALUE.
                    if (TextUtils.isEmpty(Api.TOKEN)) {
                        startActivity(Utils.getLoginIntent(context))
                    } else {
                        startActivity(OrderSubmitActivity.buildIntent(requireContext(),
                                bean.product_id,
                                bean.stock_id,
                                toIntValue(bean.number),
                                bean.solebuy,
                                limitCount = Int.MAX_VALUE))
                        finishActivity()
                    }
                }
            }
        }
    }

    /**
     * Finishes the host only if it is an Activity other than MainActivity. A detached fragment has
     * a null context, so nothing happens then.
     */
    private fun finishActivity() {
        if (context is Activity) {//从首页进来的不要finish
            if (context is MainActivity) return
            (context as Activity).finish()
        }
    }

    /**
     * Shows the pickup code dialog built from the order fields in mallOrderOperation.
     */
    private fun showPickCodeDialog(data: PickCodeInfo) {
        PickCodeDialog(requireContext(), data).show()
    }

}
