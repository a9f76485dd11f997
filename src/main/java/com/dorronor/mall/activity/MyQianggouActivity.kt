/*
 * Shows the titled "my flash sales" screen, with an AllOrderFragment built with false in its
 * content area; the back icon closes the activity.
 */
package com.dorronor.mall.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.R

import kotlinx.android.synthetic.main.activity_my_qianggou.*

class MyQianggouActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qianggou)
        tvTitle.setText(R.string.mall_我的抢购)
        val transaction = supportFragmentManager.beginTransaction()
        // Replace swaps out any fragment already in fmContent instead of stacking a second one on
        // top.
        transaction.replace(R.id.fmContent, AllOrderFragment.newInstance(false))
        transaction.commit()
        ivBack.setOnClickListener {
            finish()
        }
    }
}
