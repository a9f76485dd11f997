/*
 * Shows the member's "mine" screen: a profile header and a server-configured set of function
 * entries. onStart shows the logged-in profile or a logged-out placeholder, then always requests
 * the function layout; pull-to-refresh repeats both requests. The profile response caches link and
 * withdrawal values in fields that onClick later puts into intents. The function response sets
 * haveGold, which the profile callback reads to decide whether it manages the integral label. Both
 * requests are asynchronous, so until the first function response arrives, haveGold keeps its
 * default of true.
 */
package com.dorronor.waimai.mine.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.activity.WebViewActivity
import com.dorronor.waimai.mine.adapter.RvNewMineFunctionAdapter
import com.dorronor.waimai.model.MineFunctionBean
import com.dorronor.waimai.model.MineProfileBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_mine_new.*

class NewMineFragment : Fragment(), OnRefreshListener, View.OnClickListener {

    // Assigned only when the profile request succeeds; until then they stay null, and the balance
    // screen opens without withdrawal.
    private var mRedPacketUrl: String? = null
    private var mCouponsUrl: String? = null
    private var mIntegralUrl: String? = null
    private var mAllowWithdraw: String? = null
    private var mSignInUrl: String? = null
    // Overwritten by every function response from have_gold; loadProfile only shows or hides
    // tvIntegral while this is true.
    private var haveGold: Boolean = true
    // Opened only when non-empty; a null or empty link makes the gold click do nothing.
    private var mTvGoldUrl: String? = null //金币


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only pull-to-refresh is used; the refresh indicator is stopped in loadFunctions'
        // callbacks, on success and on error.
        srlMain.setEnableLoadMore(false)
        srlMain.setOnRefreshListener(this)

        rvFunction1.layoutManager = LinearLayoutManager(context)
        rvFunction2.layoutManager = LinearLayoutManager(context)
        rvFunction3.layoutManager = LinearLayoutManager(context)

        // Every clickable header view shares the single onClick dispatcher below, keyed by view
        // id.
        clLogin.setOnClickListener(this)
        ivSettings.setOnClickListener(this)
        llBalance.setOnClickListener(this)
        llRedPacket.setOnClickListener(this)
        llCoupons.setOnClickListener(this)
        tvIntegral.setOnClickListener(this)
        llSignIn.setOnClickListener(this)
        tvGold.setOnClickListener(this)
        flNotification.setOnClickListener(this)
    }

    // Runs on each return to the started state, so the profile and the function layout are
    // refetched every time the screen becomes visible.
    override fun onStart() {
        super.onStart()
        if (Auth.hasLogin()) {
            loadProfile()
        } else {
            loadDefault()
        }
        loadFunctions()
    }

    // A fresh Intent is built per click. Every branch except ivSettings checks Auth.hasLogin()
    // first and sends logged-out users to login instead.
    override fun onClick(v: View) {
        val intent = Intent()
        when (v.id) {
            R.id.clLogin -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, PersonalActivity::class.java)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.ivSettings -> {
                intent.setClass(v.context, PersonalActivity::class.java)
                startActivity(intent)
            }
            R.id.flNotification -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, MessageActivity::class.java)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.llBalance -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WaimaiBalanceActivity::class.java)
                    intent.putExtra("allow_tixian", mAllowWithdraw)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.llRedPacket -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WebViewActivity::class.java)
                    intent.putExtra(WebViewActivity.URL, mRedPacketUrl)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.llCoupons -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WebViewActivity::class.java)
                    intent.putExtra(WebViewActivity.URL, mCouponsUrl)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.tvIntegral -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WebViewActivity::class.java)
                    intent.putExtra(WebViewActivity.URL, mIntegralUrl)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.llSignIn -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WebViewActivity::class.java)
                    intent.putExtra(WebViewActivity.URL, mSignInUrl)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.tvGold -> {
                if (Auth.hasLogin()) {
                    // A logged-in user with no gold link gets no navigation and no login prompt.
                    if (!TextUtils.isEmpty(mTvGoldUrl)) {
                        startActivity(WebActivity.buildIntent(context!!, mTvGoldUrl!!))
                    }
                } else {
                    goLogin()
                }
            }
        }
    }

    // Covers show/hide fragment switching, where onStart does not run again. Only the profile is
    // reloaded, only when logged in, and a logged-out user's header is not reset here.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (Auth.hasLogin()) {
                loadProfile()
            }
        }
    }

    private fun goLogin() {
        Utils.goLogin(context)
    }

    private fun loadDefault() {
        // Restores every header field to a logged-out placeholder so values from an earlier
        // session do not stay on screen. llJiFen and the other blocks switched by loadFunctions
        // are left as they are.
        Glide.with(context!!).asBitmap().load(R.mipmap.ic_default_avatar).into(ivAvatar)
        tvName.text = getString(R.string.str_now_login)
        tvPhone.text = getString(R.string.str_login_vip)
        tvBalance.text = "0"
        tvRedPacket.text = "0"
        tvCoupons.text = "0"
        tvIntegral.text = "0"
        tvGold.text = "0"
        tvJiFen.text = "0"
        tvIntegral.visibility = View.GONE

        vNewMessage.visibility = View.GONE
    }

    private fun loadProfile() {
        // Posts with an empty body. All UI updates happen in the success callback, and this
        // request never stops the refresh indicator.
        HttpUtils.postUrlWithBaseResponse(context, "client/member/info", "", false,
            object : OnRequestSuccess<BaseResponse<MineProfileBean>>() {
                override fun onSuccess(url: String, data: BaseResponse<MineProfileBean>) {
                    super.onSuccess(url, data)
                    Glide.with(context!!).asBitmap().load(data.data.face).into(ivAvatar)
                    tvName.text = data.data.nickname
                    tvPhone.text = data.data.mobile
                    tvBalance.text = data.data.money
                    tvRedPacket.text = data.data.hongbao_count
                    tvCoupons.text = data.data.coupon_count
                    tvGold.text = data.data.gold
                    // When haveGold is false, loadFunctions has already hidden tvIntegral, so the
                    // label is left alone here.
                    if (haveGold) {
                        if (!TextUtils.isEmpty(data.data.jifen)) {
                            tvIntegral.visibility = View.VISIBLE
                            // For example, jifen "120" makes the label read 积分120>.
                            tvIntegral.text = "积分" + data.data.jifen + ">"
                        } else {
                            tvIntegral.visibility = View.GONE
                        }
                    }
                    // Empty or null jifen is shown as "0", for example "" gives "0" and "35" gives
                    // "35".
                    tvJiFen.text = if (TextUtils.isEmpty(data.data.jifen)) "0" else data.data.jifen

                    // Replaced on every successful response, so the click always opens the
                    // jifen_url from the latest profile.
                    llJiFen.setOnClickListener {
                        val jiFenIntent = Intent(it.context, WebViewActivity::class.java)
                        jiFenIntent.putExtra(WebViewActivity.URL, data.data.jifen_url)
                        it.context.startActivity(jiFenIntent)
                    }
                    mAllowWithdraw = data.data.allow_tixian
                    mRedPacketUrl = data.data.hongbao_url
                    mCouponsUrl = data.data.coupon_url
                    mIntegralUrl = data.data.jifen_url
                    mTvGoldUrl = data.data.gold_link

                    // The count arrives as a string and is compared as an integer. "3" shows the
                    // dot, while "0" or null hides it.
                    vNewMessage.visibility = if (data.data.msg_new_count != null
                        && Integer.parseInt(data.data.msg_new_count) > 0
                    ) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            })
    }

    private fun loadFunctions() {
        // This response decides which blocks are visible and builds the function row and lists. It
        // ends the pull-to-refresh in both success and error.
        HttpUtils.postUrlWithBaseResponse(context, "client/app/info", "", false,
            object : OnRequestSuccess<BaseResponse<MineFunctionBean>>() {
                override fun onSuccess(url: String, data: BaseResponse<MineFunctionBean>) {
                    super.onSuccess(url, data)
                    // Indexed by position: group 0 fills the horizontal row, groups 1 and 2 fill
                    // the first two lists, and group 3 is used only when present. At least three
                    // groups are needed.
                    val customModule = data.data.customModule

                    //1开启，0关闭，是否有签到
                    if ("1" == data.data.have_signin) {
                        llSignIn.visibility = View.VISIBLE
                        // The sign-in link is stored only when sign-in is enabled. If it is
                        // disabled, the previously stored link stays but the entry is hidden.
                        mSignInUrl = data.data.signin_link
                    } else {
                        llSignIn.visibility = View.GONE
                    }

                    // Anything other than "1", including null, counts as disabled.
                    haveGold = "1" == data.data.have_gold
                    if (haveGold) {
                        // INVISIBLE rather than GONE keeps the hidden block's space, so the header
                        // layout does not shift between the two modes.
                        llJiFen.visibility = View.INVISIBLE
                        llIntegral.visibility = View.VISIBLE
                        tvPhone.visibility = View.GONE
                    } else {
                        llJiFen.visibility = View.VISIBLE
                        llIntegral.visibility = View.INVISIBLE
                        tvIntegral.visibility = View.GONE
                        tvPhone.visibility = View.VISIBLE
                    }

                    // Clears the previous row first; without this, each onStart or refresh would
                    // append a duplicate set of entries.
                    llFunctions.removeAllViews()

                    for (functions in customModule[0]) {
                        val layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        // Width 0 with weight 1 splits the row evenly, for example four entries
                        // each take a quarter of it.
                        layoutParams.weight = 1f

                        val view = mkFunc(functions.photo, functions.title)

                        view.setOnClickListener {
                            // The title is captured per entry. Two fixed titles open local
                            // activities, and every other title is routed by its link through
                            // JHRoute.
                            when (functions.title) {
                                "我的拼团" -> startActivity(
                                    Intent(
                                        context,
                                        MyPintuanActivity::class.java
                                    )
                                )
                                "我的抢购" -> startActivity(
                                    Intent(
                                        context,
                                        MyQianggouActivity::class.java
                                    )
                                )
                                else -> {
                                    JHRoute.route(functions.link)
                                }
                            }
                        }
                        llFunctions.addView(view, layoutParams)
                    }

                    // Adapters are replaced on each response rather than updated, so each list
                    // shows exactly the latest group.
                    rvFunction1.adapter = RvNewMineFunctionAdapter(context!!, customModule[1])
                    rvFunction2.adapter = RvNewMineFunctionAdapter(context!!, customModule[2])
                    // With only three groups, rvFunction3 keeps whatever adapter it had before.
                    if (customModule.size > 3) {
                        rvFunction3.adapter =
                            RvNewMineFunctionAdapter(context!!, customModule[3])
                    }

                    srlMain.finishRefresh()
                }

                override fun onErrorAnimate() {
                    super.onErrorAnimate()
                    srlMain.finishRefresh()
                }
            })
    }

    private fun mkFunc(picUrl: String, label: String): View {
        // Inflated without a parent, so the root's XML layout params are not applied; the caller
        // supplies weighted params through addView.
        val view = layoutInflater.inflate(R.layout.layout_functions, null)
        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        Glide.with(context!!).asBitmap().load(picUrl).into(ivIcon)
        val tvLabel = view.findViewById<TextView>(R.id.tvLabel)
        tvLabel.text = label
        return view
    }

    // Both requests start together. The indicator stops when the function request finishes, even
    // if the profile response has not arrived yet.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadProfile()
        loadFunctions()
    }
}
