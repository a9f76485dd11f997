/*
 * Runs MallProductAdapter's binding for search results, then recolours the first match of the
 * current keyword in each title. Rows bind with whatever keyword was set at the time, so
 * setKeyWords belongs before the list is filled.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.model.SearchProductBean
import com.dorronor.waimai.R

/** Search results; the keyword is marked in each title. */
class SearchProductAdapter : MallProductAdapter<SearchProductBean.ItemsBean>(R.layout.mall_item_product) {
    private var keyWords = ""

    fun setKeyWords(keyWords: String) {
        this.keyWords = keyWords
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val title = data[position].title ?: return
        val start = title.indexOf(keyWords)
        // The match is case-sensitive, and an empty or missing keyword keeps the plain title. For
        // "tea" in "green tea", start is 6 and characters 6 to 8 are coloured.
        if (keyWords.isEmpty() || start < 0) return
        holder.getView<TextView>(R.id.tvTitle).text = SpannableString(title).apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), start, start + keyWords.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
