/*
 * Builds a full-screen bottom sheet that draws a shop share card and lets the user save it or
 * share it through Umeng. The card shows the shop name, delivery terms, logo, a QR code of the
 * share link, activity tags and a share image, all read from a string map and an activity list.
 * onCreate sets the layout and size, initView fills the card and initClickEvent wires the buttons,
 * and onStart opens the sheet fully expanded. Saving and the two image shares use one bitmap of
 * the card, captured the first time any of them runs.
 */
package com.dorronor.waimai.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.widget.CircleImageView
import com.dorronor.waimai.widget.MaxLineTagFlowLayout
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import com.uuzuche.lib_zxing.activity.CodeUtils

/**
 * mContext must be an Activity for the share buttons to work, because onClick returns early for
 * any other Context.
 */
class ShopShareDialog(val mContext: Context, val shopShareModel: ShopShareModel) : BottomSheetDialog(mContext, R.style.Dialog), View.OnClickListener {
    /**
     * Stays null when the layout has no design_bottom_sheet view, and onStart then skips its
     * expand step.
     */
    var mBehavior: BottomSheetBehavior<FrameLayout>? = null

    val TAG = ShopShareDialog::class.java.canonicalName

    /**
     * The card is captured once on first use and reused after that, so changes made to the card
     * later are not in saved or shared images.
     */
    private val shareBitmap: Bitmap by lazy {
        Utils.getBitmapFromView(findViewById<CardView>(R.id.cvShareCard))
    }
    private var shareListener: UMShareListener? = null

    /**
     * Each property is read from valueMap under a key equal to its own name. A key missing from
     * the map makes that read throw NoSuchElementException, while a key that maps to null gives
     * null.
     */
    public class ShopShareModel(private val valueMap: HashMap<String?, String?>,
                                val activities: List<ShopDetail.HuodongEntity>?,
                                private val shareItem: ShareItem) {
        // 商家信息 value
        val shopName: String? by valueMap
        val shopLogoUrl: String? by valueMap
        val qiSong: String? by valueMap
        val timeLabel: String? by valueMap
        val deliveryPrice: String? by valueMap
        val isReducePei: String? by valueMap
        val reduceDeliveryPrice: String? by valueMap
        val isZiti: String? by valueMap
        val isRefund: String? by valueMap
        val shareImage: String? by valueMap

        // 分享信息for url
        fun getWebMedia(context: Context): UMWeb {
            //分享链接
            val web = UMWeb(shareItem.url)
            //缩略图
            (shareItem.logo?.let {
                UMImage(context, it)
            }?:let {
                UMImage(context, shareItem.reImageRocs)
            }).let {
                //链接标题
                web.title = shareItem.title
                //链接描述
                web.description = shareItem.description
                //链接的缩略图
                web.setThumb(it)
            }
            return web
        }

        val shareUrl: String?
            get() = shareItem.url

        /**
         * Returns null unless have_wx_app is exactly "1", and the WeChat button then falls back to
         * getWebMedia. The thumbnail, title and description are built the same way as in
         * getWebMedia, plus the mini-program path and user name.
         */
        fun getMin(context: Context): UMMin? {
            return if ("1" != shareItem.have_wx_app) return null else {
                UMMin(shareItem.url).let {
                    //链接的缩略图
                    (shareItem.logo?.let {logo->
                        UMImage(context, logo)
                    }?:let{
                        UMImage(context, shareItem.reImageRocs)
                    }).let { image ->
                        it.setThumb(image)
                    }
                    //链接标题
                    it.title = shareItem.title
                    //链接描述
                    it.description = shareItem.description
                    //小程序页面路径
                    it.path = shareItem.getWx_app_url()
                    //小程序 user name
                    it.userName = shareItem.getWx_app_id()

                    // As the last expression of let, the configured UMMin becomes the value that
                    // getMin returns.
                    it

                }

            }
        }

        fun getImage(context: Context, bitmap: Bitmap): UMImage {
            return UMImage(context, bitmap)
        }
    }

    /**
     * The window attributes are changed and then assigned back to the window, which is what makes
     * the MATCH_PARENT width and height take effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shop_share_layout)
        val window = window
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
        initView()
        initClickEvent()
    }

    /**
     * Groups activities by word in order of first appearance. The titles in the 减 group are joined
     * into one leading tag, every other title becomes its own tag, and the self-pickup and refund
     * tags come last. For [减:A, 折:B, 减:C] with isZiti "1" the result is ["A | C", "B", 支持自提]. A
     * null activity list returns null.
     */
    private fun getActivityList(): ArrayList<String>? {
        if (shopShareModel.activities == null) return null
        val huodongs = shopShareModel.activities
        val groupsByWord = LinkedHashMap<String?, ArrayList<ShopDetail.HuodongEntity>>()
        for (huodong in huodongs!!) {
            val key = huodong?.word
            if (!groupsByWord.containsKey(key)) {
                groupsByWord[key] = ArrayList()
            }
            groupsByWord[key]!!.add(huodong)
        }
        var reduceMsg: String?
        val reduceMealList = groupsByWord[mContext.getString(R.string.减)]
        if (reduceMealList == null || reduceMealList.isEmpty()) {
            reduceMsg = ""
        } else {
            val sb = StringBuilder()
            for (huodongEntity in reduceMealList) {
                sb.append(huodongEntity.title).append(" | ")
            }
            reduceMsg = sb.toString()
            // Every title is followed by a separator, so one trailing " | " is always there to
            // cut: "A | C | " becomes "A | C".
            if (reduceMsg.endsWith(" | ")) {
                reduceMsg = reduceMsg.substring(0, reduceMsg.length - " | ".length)
            }
        }
        val tagList = ArrayList<String>()
        // An empty 减 group gives an empty string, so no blank leading tag is added.
        if (!TextUtils.isEmpty(reduceMsg)) {
            tagList.add(reduceMsg)
        }
        // The 减 group is skipped here because its titles are already merged into the first tag.
        for ((key, value) in groupsByWord) {
            if (mContext.getString(R.string.减) == key) {
                continue
            }
            for (huodongEntity in value) {
                tagList.add(huodongEntity.title)
            }
        }
        if ("1" == shopShareModel.isZiti) {
            tagList.add(mContext.getString(R.string.支持自提))
        }
        if ("1" == shopShareModel.isRefund) {
            tagList.add(mContext.getString(R.string.极速退款))
        }
        return tagList
    }


    private fun initView() {
        val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            mBehavior = BottomSheetBehavior.from(bottomSheet)
        }
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvShopName)!!.text = shopShareModel.shopName
        // qiSong is parsed as a number and formatted, then combined with timeLabel in the
        // time_format string.
        val qisong = NumberFormatUtils.getInstance().format(Utils.parseDouble(shopShareModel.qiSong))
        val timeMsg = context.getString(R.string.time_format, qisong, shopShareModel.timeLabel)
        findViewById<TextView>(R.id.tvTimeLabel)!!.text = timeMsg
        val deliveryPrice = NumberFormatUtils.getInstance().format(Utils.parseDouble(shopShareModel.deliveryPrice))
        val reduceDeliveryPrice = NumberFormatUtils.getInstance().format(Utils.parseDouble(shopShareModel.reduceDeliveryPrice))
        // When the delivery fee is reduced, the second label shows the normal fee struck through
        // and the main label shows the reduced fee. In every other case the second label is hidden
        // and the main label shows the normal fee.
        if ("1" == shopShareModel.isReducePei) {
            val deliveryLabel2 = findViewById<TextView>(R.id.tvDeliveryLabel2)
            deliveryLabel2!!.visibility = View.VISIBLE
            val spannableString = SpannableString(deliveryPrice)
            spannableString.setSpan(StrikethroughSpan(), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            deliveryLabel2.text = spannableString
            findViewById<TextView>(R.id.tvDeliveryLabel)!!.text = context.getString(R.string.delivery_price_format2, reduceDeliveryPrice)
        } else {
            findViewById<TextView>(R.id.tvDeliveryLabel2)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tvDeliveryLabel)!!.text = context.getString(R.string.delivery_price_format2, deliveryPrice)
        }
        val shopLogo = shopShareModel.shopLogoUrl
        if (shopLogo != null) {
            Utils.LoadUrlImage(context, shopLogo, findViewById<CircleImageView>(R.id.ivShopLogo))
        }
        val shareUrl = shopShareModel.shareUrl
        if (shareUrl != null) {
            // The QR code encodes the share URL at 400 by 400 pixels with no centre logo. Without
            // a URL the QR image view is left as it is.
            val qrcode = CodeUtils.createImage(shareUrl, 400, 400, null)
            findViewById<ImageView>(R.id.ivQrCode)!!.setImageBitmap(qrcode)
        }
        // The tag flow is limited to two lines before its adapter is set.
        findViewById<MaxLineTagFlowLayout>(R.id.tflActivityTag)!!.setMaxLine(2)
        val activityTagFlowLayout = findViewById<MaxLineTagFlowLayout>(R.id.tflActivityTag)
        // A null list from getActivityList is replaced with an empty list, so the adapter never
        // gets null.
        activityTagFlowLayout?.adapter = ActivityTagAdapter(this, getActivityList() ?: arrayListOf())

        val shareContentUrl = shopShareModel.shareImage
        if (shareContentUrl != null) {
            Utils.LoadUrlImage(context, shareContentUrl, findViewById<ImageView>(R.id.iv_share_content))
        }
    }

    private fun initClickEvent() {
        findViewById<TextView>(R.id.tvSave)!!.setOnClickListener {
            // insertImage gives back the new image's URI string, or null when the insert fails. On
            // null no broadcast or toast happens, so a failed save shows nothing.
            val uri = MediaStore.Images.Media.insertImage(context.contentResolver, shareBitmap, "shareImg", "shareImg")
            if (!TextUtils.isEmpty(uri)) {
                // The NEW_PICTURE broadcast carries the URI of the saved image.
                context.sendBroadcast(Intent("com.android.camera.NEW_PICTURE", Uri.parse(uri)))
                ToastUtil.show(R.string.保存成功)
                Log.e(TAG, uri)
            }
        }
        findViewById<TextView>(R.id.tvWechat)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tvQQ)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tvQQZone)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tvCircleFriends)!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // ShareAction is built from an Activity, so with any other Context a click does nothing
        // and the dialog stays open.
        if (mContext !is Activity) return
        val shareAction = ShareAction(mContext)
        // The listener is attached only when setShareListener was called before this click.
        shareListener?.let {
            shareAction.setCallback(it)
        }
        when (v!!.id) {
            // WeChat gets a mini-program card when one is available and a web link otherwise.
            R.id.tvWechat -> {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN)
                shopShareModel.getMin(context)?.let {
                    shareAction.withMedia(it)
                } ?: let {
                    shareAction.withMedia(shopShareModel.getWebMedia(context))

                }
            }
            R.id.tvQQ -> {
                shareAction.setPlatform(SHARE_MEDIA.QQ)
                shareAction.withMedia(shopShareModel.getWebMedia(context))
            }
            // QZone and WeChat Moments both share the captured card bitmap instead of a link.
            R.id.tvQQZone -> {
                shareAction.setPlatform(SHARE_MEDIA.QZONE)
                shareAction.withMedia(shopShareModel.getImage(context, shareBitmap))
            }
            R.id.tvCircleFriends -> {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                shareAction.withMedia(shopShareModel.getImage(context, shareBitmap))
            }
        }
        // The dialog closes right after share() is called, whatever the share's outcome.
        shareAction.share()
        dismiss()
    }

    fun setShareListener(umShareListener: UMShareListener) {
        this.shareListener = umShareListener
    }

    /**
     * With skipCollapsed set and the state set to expanded, the sheet opens fully and skips the
     * collapsed peek state when it is dismissed.
     */
    override fun onStart() {
        super.onStart()
        if (mBehavior != null) {
            mBehavior!!.setSkipCollapsed(true)
            mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED//设置默认展开
        }

    }
}
