package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.mall.fragment.WebFragment
import com.dorronor.waimai.R

/** Shows the web page of its "url" extra in WebFragment. */
class WebActivity : AppCompatActivity() {
    companion object {
        private const val URL = "url"

        /** With FLAG_ACTIVITY_NEW_TASK, so that any context can start it. */
        @JvmStatic
        fun buildIntent(context: Context, url: String): Intent =
            buildIntentWithoutFlag(context, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        /** For startActivityForResult, which a new task would answer at once. */
        @JvmStatic
        fun buildIntentWithoutFlag(context: Context, url: String): Intent =
            Intent(context, WebActivity::class.java).putExtra(URL, url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, WebFragment.newInstance(intent.getStringExtra(URL) ?: "")).commit()
    }
}
