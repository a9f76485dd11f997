package com.dorronor.waimai.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Thin for now (the takeaway shop issue fills it in): the takeaway search, showing the keyword it was given. */
class NewSearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("keyword") })
    }
}
