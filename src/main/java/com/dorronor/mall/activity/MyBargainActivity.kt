/*
 * Hosts AllOrderFragment.newInstance(false, "2") in the activity_my_qianggou layout under the
 * bargain title. MyPintuanActivity is the same page with "3", so that argument is what sets the
 * two apart.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_my_qianggou.*

/** The user's bargain orders. */
class MyBargainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qianggou)
        tvTitle.setText(R.string.mall_我的砍价)
        supportFragmentManager.beginTransaction().replace(R.id.fmContent, AllOrderFragment.newInstance(false, "2")).commit()
        ivBack.setOnClickListener { finish() }
    }
}
