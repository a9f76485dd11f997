/*
 * The fragment is added only on a fresh start, so after recreation the restored fragment keeps its
 * page. A missing URL reaches the fragment as an empty string.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.NewWebFragment

/** Shows the web page of its URL extra in NewWebFragment. */
class WebViewActivity : AppCompatActivity() {
    companion object {
        /**
         * Extra key under which callers pass the address.
         */
        const val URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, NewWebFragment.newInstance(intent.getStringExtra(URL) ?: "")).commit()
    }
}
