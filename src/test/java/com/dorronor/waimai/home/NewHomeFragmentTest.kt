package com.dorronor.waimai.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.home.fragment.NewHomeFragment
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class NewHomeFragmentTest : ServerTest() {
    private lateinit var act: AppCompatActivity
    private lateinit var home: NewHomeFragment

    /** Hosts the home tab in a plain activity (until MainActivity compiles). */
    private fun open(consented: Boolean) {
        Hawk.put("showPrivacyProtocol", !consented)
        act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        home = NewHomeFragment()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
    }

    private val modules get() = act.findViewById<LinearLayout>(R.id.llModule)

    @Test
    fun consentThenModules() {
        open(false)
        waitFor { ShadowDialog.getLatestDialog() is PrivacyProtocolDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.startsWith("欢迎使用本应用"))
        assertEquals(0, modules.childCount)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertEquals(false, Hawk.get("showPrivacyProtocol", true))
        waitFor { modules.childCount > 0 }
    }
}
