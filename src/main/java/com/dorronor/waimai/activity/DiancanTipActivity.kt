/*
 * Uses a TextView built in code, holding the ordering-reminder string, as the whole content view;
 * no layout resource is inflated.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R

/** The ordering-reminder page; it shows its title. */
class DiancanTipActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.订餐提醒) })
    }
}
