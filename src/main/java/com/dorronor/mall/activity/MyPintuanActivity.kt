/*
 * Reuses MyBargainActivity's layout and flow. It differs only in its title and in the "3" passed
 * to AllOrderFragment.newInstance; the back arrow just finishes.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_my_qianggou.*

/** The user's group-buy orders; a tap opens the order's share card. */
class MyPintuanActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qianggou)
        tvTitle.setText(R.string.mall_我的拼团)
        supportFragmentManager.beginTransaction().replace(R.id.fmContent, AllOrderFragment.newInstance(false, "3")).commit()
        ivBack.setOnClickListener { finish() }
    }
}
