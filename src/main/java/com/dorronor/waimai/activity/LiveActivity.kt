/*
 * Switches between two live-stream fragments with two tab TextViews. initView creates both
 * fragments, adds only the first one to the container and wires each tab to the fragment at the
 * same index in fragments. switchPage then hides the current fragment and either shows the chosen
 * one, if it is already added, or adds it, so fragments are hidden rather than removed.
 */
package com.dorronor.waimai.activity

import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.LiveAttentionListFragment
import com.dorronor.waimai.fragment.LiveBaseFragment
import com.dorronor.waimai.fragment.LivePageFragment

class LiveActivity : BaseActivity() {
    /**
     * The order here must match the tabs list in initView: index 0 is the page fragment for the
     * home tab, and index 1 is the attention list.
     */
    private val fragments = ArrayList<LiveBaseFragment>()
    /**
     * Assigned in initView before any tab can be tapped; switchPage reads it, so calling
     * switchPage earlier would throw because it is lateinit.
     */
    private lateinit var currentPage: LiveBaseFragment
    override fun initView() {
        setContentView(R.layout.activity_live)

        val pageFragment = LivePageFragment()
        val attentionFragment = LiveAttentionListFragment()
        fragments.add(pageFragment)
        fragments.add(attentionFragment)
        currentPage = pageFragment
        findViewById<FrameLayout>(R.id.fl_content).removeAllViews()
        val manager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = manager.beginTransaction()
        transaction.add(com.ykuai.waimai.R.id.fl_content, currentPage)
        transaction.commit()

        // Marks the home tab as selected to match the fragment that was just added.
        findViewById<TextView>(R.id.mTvTabHome).isSelected = true
        val tabs = listOf(findViewById<TextView>(R.id.mTvTabHome), findViewById<TextView>(R.id.mTvTabAttention))
        tabs.forEachIndexed { i, tab ->
            tab.setOnClickListener {
                // Compares tabs by reference, so only the tapped tab stays selected.
                tabs.forEach { it.isSelected = it === tab }
                switchPage(fragments[i])
            }
        }


    }

    override fun initData() {

    }

    fun switchPage(fragment: LiveBaseFragment) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Tapping the tab that is already current leaves the transaction empty, but it is still
        // committed.
        if (currentPage != fragment) {
            if (!currentPage.isHidden) {
                transaction.hide(currentPage)
            }
            currentPage = fragment
            if (fragment.isAdded) {
                transaction.show(currentPage)
            } else {
                transaction.add(com.ykuai.waimai.R.id.fl_content, currentPage)
            }
        }
        transaction.commit()
    }
}
