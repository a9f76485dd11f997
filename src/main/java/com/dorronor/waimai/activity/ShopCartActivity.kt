/*
 * Puts the cart fragment into the shared container layout and adds nothing else.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.WaiMai_ShopCarFragment

/** The cart: the lines of WaiMai_ShopCarFragment. */
class ShopCartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // This is skipped after recreation, when the fragment manager restores the fragment
        // itself. commitNow adds it before onCreate returns.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.fmContainer, WaiMai_ShopCarFragment()).commitNow()
    }
}
