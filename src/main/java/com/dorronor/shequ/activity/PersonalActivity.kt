package com.dorronor.shequ.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R

/** Personal info and settings; no issue rebuilds it, so it shows its title. */
class PersonalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.个人设置) })
    }
}
