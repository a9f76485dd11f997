package com.dorronor.mall.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R

/** The mall's recommendation page that the home "tuijian" title opens; it shows its title. */
class IndexActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.精品推荐) })
    }
}
