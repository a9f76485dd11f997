/*
 * Shows a bargain detail screen. It reads a log id from the launching intent, binds views with
 * ButterKnife and observes BargainDetailsViewModel. The state LiveData switches a
 * MultipleStatusView between empty, content and error. Each non-null BargainDetailBean rebuilds
 * the goods card, the cut summary text, the helper list and the avatar rows. Each render clears
 * its containers first, so a repeated emission replaces views instead of adding to them.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.BindView
import butterknife.ButterKnife
import com.classic.common.MultipleStatusView
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.model.BargainDetailBean
import com.dorronor.mall.model.BargainUserInfoBean
import com.dorronor.mall.viewmodel.BargainDetailsViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.waimai.R

@Deprecated("这个界面用网页")
class BargainDetailsActivity : AppCompatActivity() {

    companion object {
        const val INTENT_PARAM_LOGID: String = "logId"

        /**
         * Callers should start the screen through this method so the id is stored under the same
         * key that onCreate reads.
         */
        fun buildIntent(context: Context, logId: String): Intent {
            val intent = Intent(context, BargainDetailsActivity::class.java)
            intent.putExtra(INTENT_PARAM_LOGID, logId)
            return intent
        }
    }

    @BindView(com.ykuai.waimai.R.id.msvMultiple)
    lateinit var msvMultiple: MultipleStatusView

    lateinit var detailsViewModel: BargainDetailsViewModel

    var logId: String? = null
    val TAG = "BargainDetailsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bargain_details)

        // getStringExtra returns null when the extra is absent; here the null is only logged, as
        // an empty string.
        logId = intent.getStringExtra(INTENT_PARAM_LOGID)
        Log.e(TAG, logId ?: "")
        detailsViewModel = ViewModelProviders.of(this).get(BargainDetailsViewModel::class.java)
        // Binding comes after setContentView so the annotated view exists, and before initObserver
        // because the state observer calls msvMultiple.
        ButterKnife.bind(this)

        initObserver()
    }

    private fun initObserver() {
        detailsViewModel.apply {
            //状态监听
            state.observe(this@BargainDetailsActivity, Observer {
                // Any state other than empty or content, null included, shows the error view.
                when (it) {
                    ViewState.STATE_EMPTY -> msvMultiple.showEmpty()
                    ViewState.STATE_CONTENT -> msvMultiple.showContent()
                    else -> msvMultiple.showError()
                }
            })
            bargainDetailsData.observe(this@BargainDetailsActivity, Observer {
                if (it != null) {
                    initData(it)
                }
            })


        }
    }

    private fun initData(data: BargainDetailBean) {
        data.apply {
            setGoodsInfo(product_info)

            // setCutInfo takes the whole bean because it also reads product_info.yu_price and
            // number.
            setCutInfo(this)
            setUserInfo(data.userinfo)
        }

    }

    private fun setUserInfo(userinfo: List<BargainUserInfoBean>) {
        val llUser = findViewById<LinearLayout>(R.id.llUser)
        // Clearing first keeps helper rows from being duplicated when the data is emitted again.
        llUser.removeAllViews()
        val context = this
        val inflater = LayoutInflater.from(context)
        userinfo.forEach {
            // Inflating with the parent but attachToRoot false gives the row llUser's layout
            // params; addView then attaches it.
            val inflate = inflater.inflate(R.layout.mall_item_cut_info_layout, llUser, false)
            Utils.LoadCircslPicture(context, it.photo, inflate.findViewById(R.id.ciHeadIcon))
            inflate.findViewById<TextView>(R.id.tv_name).text = it.nickname
            llUser.addView(inflate)
        }
    }

    private fun setCutInfo(it: BargainDetailBean) {
        val postView = findViewById<TextView>(R.id.tvBargainTip)
        val builder = SpannableStringBuilder()
        val cutNumber: String = it.cut_number
        val cutPrice: String = it.cut_price
        val cutTip = getString(R.string.mall_cut_tip, cutNumber, cutPrice)
        builder.append(cutTip)
        // Each position is the first occurrence of that value in the formatted tip, and only that
        // range is colored with mall_color_F54343.
        val numberIndex: Int = cutTip.indexOf(cutNumber)
        val priceIndex: Int = cutTip.indexOf(cutPrice)
        val context = this
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.mall_color_F54343))
        if (numberIndex > 0) {
            builder.setSpan(colorSpan, numberIndex, numberIndex + cutNumber.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (priceIndex > 0) {
            // A second span with the same color is built because a span object can be attached to
            // a Spannable only once; setting colorSpan again would move it off the number.
            builder.setSpan(
                ForegroundColorSpan(colorSpan.foregroundColor), priceIndex, priceIndex + cutPrice.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        postView.text = builder

        val cutAfter = findViewById<TextView>(R.id.tvPriceAfterBargain)
        val afterBuilder = SpannableStringBuilder()
        afterBuilder.append(getString(R.string.mall_砍成价))
        val foregroundColor = ForegroundColorSpan(ContextCompat.getColor(context, R.color.mall_color_F54343))
        val priceCut = it.product_info.yu_price
        val formattedPrice = moneyFormat(priceCut)
        // This append overload attaches the span only to the appended price, so the prefix text
        // keeps its default color.
        afterBuilder.append(formattedPrice, foregroundColor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        cutAfter.text = afterBuilder

        val number = toIntValue(it.number)
        val images = getImages(it)
        val llImages = findViewById<LinearLayout>(R.id.llImages)
        llImages.removeAllViews()
        // Up to 10 images fit in one row. Above that they are split into two rows, and the first
        // row takes number / 2 + 1 images. For number 11, div is 5, so the rows hold 6 and 5
        // images.
        if (number <= 10) {
            addImageToContainer(images, llImages)
        } else {
            val div = number / 2
            // A new LinearLayout is horizontal by default, so each container forms one row inside
            // llImages.
            val firstContainer = LinearLayout(context)
            // The subList bounds are valid because getImages returns exactly number images.
            addImageToContainer(images.subList(0, div + 1), firstContainer)
            val secondContainer = LinearLayout(context)
            addImageToContainer(images.subList(div + 1, images.size), secondContainer)
            llImages.addView(firstContainer)
            llImages.addView(secondContainer)
        }
    }

    private fun addImageToContainer(images: List<ImageView>, container: ViewGroup) {
        for (img in images)
            container.addView(img)
    }

    private fun getImages(it: BargainDetailBean): List<ImageView> {
        val images = arrayListOf<ImageView>()
        val userList = it.userinfo
        val context = this
        val inflater = LayoutInflater.from(context)
        val number = toIntValue(it.number)
        val llImages = findViewById<LinearLayout>(R.id.llImages)
        // Exactly number slots are created. Users fill them in order, missing users get the
        // default head image, and users beyond number are not shown.
        for (i in 0 until number) {
            // The cast needs the item layout's root view to be an ImageView.
            val img = inflater.inflate(R.layout.mall_item_pintuan_image_layout, llImages, false) as ImageView
            if (i < userList.size) {
                Utils.LoadCircslPicture(context, userList[i].photo, img)
            } else {
                img.setImageResource(R.mipmap.mall_icon_default_head)
            }
            images.add(img)
        }
        return images
    }

    private fun setGoodsInfo(productInfoBean: BargainDetailBean.ProductInfoBean) {
        Utils.LoadStrPicture(this, productInfoBean.photo, findViewById(R.id.ivGoodsPic))

        findViewById<TextView>(R.id.tvGoodsName).text = productInfoBean.title

        val price = findViewById<TextView>(R.id.tvGoodsPrice)
        val priceCut: String = productInfoBean.yu_price
        val formattedPrice = moneyFormat(priceCut)
        val priceSpan = SpannableString(formattedPrice)
        // Only the first character of the formatted price is set to 14; the true flag means the
        // size is in dip.
        priceSpan.setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        price.text = priceSpan

        val oldPrice = findViewById<TextView>(R.id.tvGoodsOldPrice)
        val priceOldCut: String = productInfoBean.price
        val formattedOldPrice = moneyFormat(priceOldCut)
        val strikethroughSpan = SpannableString(formattedOldPrice)
        // The strikethrough covers the whole formatted original price.
        strikethroughSpan.setSpan(StrikethroughSpan(), 0, strikethroughSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        oldPrice.text = strikethroughSpan
    }

}
