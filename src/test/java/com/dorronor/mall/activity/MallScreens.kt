package com.dorronor.mall.activity

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R

/** What the mall list tests read and do on a screen. */
abstract class MallScreens : ServerTest() {
    /** The titles the list shows, after laying it out. */
    protected fun Activity.titles(id: Int = R.id.rvProducts): List<String> = findViewById<RecyclerView>(id).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    }

    /** Drags the refresh layout up far enough to load more, and waits for the page. */
    protected fun Activity.loadMore() {
        listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f)
            .forEach { (a, y) -> findViewById<View>(R.id.srlMain).onTouchEvent(MotionEvent.obtain(0, 0, a, 10f, y, 0)) }
        waitFor { findViewById<View>(R.id.rvProducts).translationY == 0f }
    }

    /** Taps the view showing this text (in a popup, too). */
    protected fun Activity.tapText(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(window.decorView)!!.performClick()
    }

    /** Opens the filter popup once its categories have come. */
    protected fun Activity.openFilter() = waitFor { runCatching { findViewById<View>(R.id.llFilter).performClick() }.isSuccess }
}
