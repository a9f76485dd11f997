/*
 * Shows the emoji strings read at construction from the emoji.json asset, one per row as TextView
 * text, and reports taps with the position and string. If the asset can't be read or parsed, the
 * stack trace is printed and the list stays empty.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.dorronor.common.model.EmojiModel
import com.dorronor.waimai.R
import java.io.InputStreamReader
import java.util.HashMap

class EmojiAdapter(context: Context) : BaseRvAdapter<String>(context) {
    private val emojiSet = HashMap<String, EmojiModel>()

    init {
        try {
            val inputStream = context.assets.open("emoji.json")
            val reader = InputStreamReader(inputStream, "utf-8")
            val jsonReader = JsonReader(reader)
            val emojis: List<String> =
                jsonReader.use { Gson().fromJson(it, object : TypeToken<List<String>>() {}.type) }
            data.addAll(emojis)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_emoji_layout

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val t = data[position]
        holder.getView<TextView>(R.id.iv_emoji).text = t
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, t)
        }
    }
}
