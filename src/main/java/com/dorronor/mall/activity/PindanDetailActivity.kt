/*
 * Shows one group-buy order on a card and lets the user share the card as an image or save it to
 * the gallery. onCreate binds the views, observes the view model's tip and pintuanInfo data, then
 * asks the view model to load the order named by the "orderId" extra. Each pintuanInfo value goes
 * to initData, which fills the card, draws a QR code and picks the status views. Share and save
 * clicks both capture the card through shareBitmap. saveUrl is shared state: saveBitmap sets it
 * after a gallery write and initData clears it on every bind, so each bound card is saved
 * successfully at most once.
 */
package com.dorronor.mall.activity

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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.classic.common.MultipleStatusView
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.mall.widget.CountdownView
import com.dorronor.waimai.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.uuzuche.lib_zxing.activity.CodeUtils

/**
 * Acts as the share callback for every share it starts, but all four callback methods are empty,
 * so a share's result, error or cancel changes nothing on screen.
 */
class PindanDetailActivity : AppCompatActivity(), UMShareListener {

    @BindView(com.ykuai.waimai.R.id.back_iv)
    lateinit var backIv: ImageView

    @BindView(com.ykuai.waimai.R.id.title_tv)
    lateinit var titleTv: TextView

    @BindView(com.ykuai.waimai.R.id.msv_multiple)
    lateinit var msvMultiple: MultipleStatusView

    @BindView(R.id.nsv_list)
    lateinit var nsvList: NestedScrollView

    @BindView(R.id.cv_card)
    lateinit var cvCard: CardView

    @BindView(R.id.iv_customer_pic)
    lateinit var ivCustomerPic: ImageView

    @BindView(R.id.tv_customer_name)
    lateinit var tvCustomerName: TextView

    @BindView(R.id.ll_head_images)
    lateinit var llHeadImages: LinearLayout

    @BindView(R.id.cl_pindan_info)
    lateinit var clPindanInfo: ConstraintLayout

    @BindView(R.id.iv_goods_pic)
    lateinit var ivGoodsPic: ImageView

    @BindView(R.id.tv_goods_name)
    lateinit var tvGoodsName: TextView

    @BindView(R.id.tv_goods_price)
    lateinit var tvGoodsPrice: TextView

    @BindView(R.id.tv_original_price)
    lateinit var tvOriginalPrice: TextView

    @BindView(R.id.tv_pindan_status)
    lateinit var tvPindanStatus: TextView

    @BindView(R.id.tv_go_home)
    lateinit var tvGoHome: TextView

    @BindView(R.id.iv_application_icon)
    lateinit var ivApplicationIcon: ImageView

    @BindView(R.id.tv_shop_name)
    lateinit var tvShopName: TextView

    @BindView(R.id.cl_share_container)
    lateinit var clShareContainer: ConstraintLayout

    @BindView(com.ykuai.waimai.R.id.cvCountdown)
    lateinit var cvCountdown: CountdownView

    @BindView(R.id.iv_qr_code)
    lateinit var ivQrCode: ImageView

    @BindView(com.ykuai.waimai.R.id.tv_wx)
    lateinit var tvWx: TextView

    @BindView(com.ykuai.waimai.R.id.tv_circle_friends)
    lateinit var tvCircleFriends: TextView

    @BindView(com.ykuai.waimai.R.id.tv_qq)
    lateinit var tvQq: TextView

    @BindView(com.ykuai.waimai.R.id.tv_qq_zone)
    lateinit var tvQqZone: TextView

    @BindView(com.ykuai.waimai.R.id.tv_save)
    lateinit var tvSave: TextView

    /**
     * Assigned in onCreate before the observers and the load request use it.
     */
    private lateinit var viewModel: OrderOperatorViewModel

    /**
     * Captured from the card on each share or save, so it shows the card as it is drawn now.
     */
    private val shareBitmap
        get() = Utils.getBitmapFromView(cvCard)

    val TAG = "PindanDetailActivity"

    /**
     * Holds the content URI string from the last successful gallery insert; non-null means the
     * card as bound now is already in the gallery.
     */
    var saveUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pindan_detail)
        // Must run after setContentView and before any bound field is read, or the lateinit view
        // fields throw.
        ButterKnife.bind(this)

        viewModel = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        // The observers are tied to this activity's lifecycle, so tips and order data are
        // delivered only while it is at least started.
        initObserver()
        viewModel.getPintuanInfo(this, intent.getStringExtra("orderId"))
        titleTv.setText(R.string.mall_拼团详情)
        backIv.setOnClickListener {
            finish()
        }
    }

    private fun initObserver() {
        viewModel.tip.observe(this, Observer {
            ToastUtil.show(it)
        })
        viewModel.pintuanInfo.observe(this, Observer {
            initData(it)
        })
    }

    private fun initData(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        val pintuanBean = pintuanDetailInfoBean.items
        // The card is redrawn, so the next save writes it anew.
        saveUrl = null
        Utils.LoadStrPicture(this, pintuanBean.photo, ivGoodsPic)

        val userinfo = pintuanBean.userinfo
        // With no userinfo, the avatar and name keep whatever the layout or an earlier bind left
        // in them.
        if (userinfo != null) {
            Utils.LoadStrPicture(this, userinfo.face, ivCustomerPic)
            tvCustomerName.text = userinfo.nickname
        }

        tvGoodsName.text = pintuanBean.title
        tvShopName.text = pintuanBean.shop_title
        tvGoodsPrice.text = pintuanBean.huodong_price.moneyFormat()
        // The span covers the whole formatted text, from 0 to its length, so the full original
        // price is struck through.
        val orginPrice = SpannableString(pintuanBean.price.moneyFormat())
        orginPrice.setSpan(StrikethroughSpan(), 0, orginPrice.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvOriginalPrice.text = orginPrice

        // Relative share links are resolved against the route URL before encoding as QR code
        val link = pintuanBean.share_link
        // A null link leaves the QR image unchanged. The http prefix test also passes "https"
        // links as they are, while a link such as "pin/5" becomes Api.ROUTE_URL + "pin/5". Either
        // way the QR code is drawn at 400 by 400.
        link?.let {
            if (!it.startsWith("http")) {
                CodeUtils.createImage(Api.ROUTE_URL + link, 400, 400, null)
            } else {
                CodeUtils.createImage(it, 400, 400, null)
            }.let {
                ivQrCode.setImageBitmap(it)
            }
        }

        // Only "1" and "2" are handled; any other status leaves the status text, the go-home view
        // and the countdown as they were.
        when (pintuanBean.status) {
            "1" -> {
                tvPindanStatus.text = getString(R.string.mall_拼团format, pintuanBean.diff)
                tvGoHome.visibility = View.GONE
                cvCountdown.visibility = View.VISIBLE
                // end_time is converted to a long and multiplied by 1000 before it becomes the
                // deadline, so "90" becomes 90000.
                cvCountdown.setDeadline(pintuanBean.end_time.toLongValue() * 1000)
            }
            "2" -> {
                tvPindanStatus.setText(R.string.mall_拼单成功)
                tvGoHome.visibility = View.VISIBLE
                cvCountdown.visibility = View.GONE
            }
        }
    }


    @OnClick(com.ykuai.waimai.R.id.tv_wx, com.ykuai.waimai.R.id.tv_circle_friends, com.ykuai.waimai.R.id.tv_save, com.ykuai.waimai.R.id.tv_qq, com.ykuai.waimai.R.id.tv_qq_zone)
    fun onClick(v: View) {
        // Every button except save gets a ShareAction, so the !! in the share branches cannot meet
        // null; save leaves it null and skips the share block below.
        var shareAction: ShareAction? = null
        if (v.id != com.ykuai.waimai.R.id.tv_save) {
            shareAction = ShareAction(this)
        }
        when (v.id) {
            com.ykuai.waimai.R.id.tv_wx -> {
                shareAction!!.setPlatform(SHARE_MEDIA.WEIXIN)
            }
            com.ykuai.waimai.R.id.tv_circle_friends -> {
                // The Moments and QZone branches also save the card to the gallery before sharing;
                // the WeChat and QQ branches do not.
                saveBitmap()
                shareAction!!.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            com.ykuai.waimai.R.id.tv_qq -> {
                shareAction!!.setPlatform(SHARE_MEDIA.QQ)
            }
            com.ykuai.waimai.R.id.tv_qq_zone -> {
                saveBitmap()
                shareAction!!.setPlatform(SHARE_MEDIA.QZONE)
            }
            com.ykuai.waimai.R.id.tv_save -> {
                saveBitmap()
                // saveBitmap returns early once saveUrl is set, so this toast shows on every later
                // press. On the first successful write it shows in addition to saveBitmap's own
                // toast. If the insert fails, neither toast shows.
                if (saveUrl != null) {
                    Toast.makeText(this, R.string.mall_save_success, Toast.LENGTH_SHORT).show()
                }
            }
        }

        if (shareAction != null) {
            // Reading shareBitmap captures the card again here, separately from any capture
            // saveBitmap made.
            shareAction.withMedia(UMImage(this, shareBitmap))
            shareAction.setCallback(this)
            shareAction.share()
        }
    }

    /**
     * Does nothing once saveUrl is set, until the card is bound again. Otherwise each call writes a
     * new copy of the card image to the gallery.
     */
    private fun saveBitmap() {
        if (saveUrl != null) {
            return
        }
        val uri = MediaStore.Images.Media.insertImage(contentResolver, shareBitmap, "shareImg", "shareImg")
        // insertImage can return null on failure; isEmpty treats null and "" alike, so saveUrl
        // stays null and the next call tries again.
        if (!TextUtils.isEmpty(uri)) {
            // Broadcasts the new image's URI under this action so apps that listen for it can pick
            // up the picture.
            sendBroadcast(Intent("com.android.camera.NEW_PICTURE", Uri.parse(uri)))
            saveUrl = uri

            com.dorronor.common.utils.ToastUtil.show(R.string.保存成功)
            Log.e(TAG, uri)
        }
    }


    override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
    }

    override fun onResult(share_media: SHARE_MEDIA?) {
    }

    override fun onCancel(share_media: SHARE_MEDIA?) {
    }

    override fun onStart(share_media: SHARE_MEDIA?) {
    }
}
