/*
 * Hosts one of three fragments in a single screen, chosen by a page-type string. Callers get an
 * Intent from buildIntent, which stores the type as an extra or, for the order page without a
 * login, returns a login Intent instead; onCreate then reads that extra and puts the matching
 * fragment into the container.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.dorronor.common.fragment.CommonOrderListFragment
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.WaiMai_ShopCarFragment
import com.dorronor.waimai.mine.fragment.NewMineFragment

class ContainerActivity : AppCompatActivity() {

    companion object {
        private const val INTENT_PARAM_PAGE_TYPE = "pageType"

        @JvmStatic
        fun buildIntent(context: Context, pageType: String): Intent {
            var intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra(INTENT_PARAM_PAGE_TYPE, pageType)
            // The login Intent replaces the built one entirely, so the page-type extra is lost and
            // this activity is not started.
            if ("order" == pageType && !Auth.hasLogin()) {
                intent = Utils.getLoginIntent(context)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_container)
        intent.getStringExtra(INTENT_PARAM_PAGE_TYPE)?.let { pageType ->
            val transaction = supportFragmentManager.beginTransaction()
            // Any string other than the three known types yields null, so nothing is placed in the
            // container, and commitNow still applies the empty transaction synchronously.
            val fragment = when (pageType) {
                "order" -> CommonOrderListFragment()
                "ucenter" -> NewMineFragment()
                "other" -> WaiMai_ShopCarFragment()
                else -> null
            }
            fragment?.let {
                transaction.replace(com.ykuai.waimai.R.id.fmContainer, it)
            }
            transaction.commitNow()
        }

    }


}
