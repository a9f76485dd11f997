/*
 * Binds YpCommentBean items to comment rows and builds one ImageView per photo URL inside each
 * row's photo strip. A tap on any photo hands the listener set with setPreviewClickListener three
 * things: the tapped view, all of that row's photo views keyed by index, and their parsed URIs.
 * With these a previewer can open at the tapped photo.
 */
package com.dorronor.mall.adapter

import android.net.Uri
import android.util.SparseArray
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.YpCommentBean
import com.dorronor.waimai.R

/** The shop's comments: name, text and photos; a tap on a photo asks for the preview of all of them. */
class YpCommentAdapter : MallListAdapter<YpCommentBean.ItemsBean>(R.layout.mall_item_comment) {
    interface OnPreviewClickListener {
        fun onPreviewClick(imageView: ImageView, imageGroup: SparseArray<ImageView>, urls: List<Uri>)
    }

    private var previewClickListener: OnPreviewClickListener? = null

    fun setPreviewClickListener(listener: OnPreviewClickListener) {
        previewClickListener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        holder.getView<TextView>(R.id.tvName).text = item.nickname
        holder.getView<TextView>(R.id.tvContent).text = item.content
        val llPhotos = holder.getView<LinearLayout>(R.id.llPhotos)
        // Rows are recycled, so the previous item's photo views are removed before this item's are
        // added.
        llPhotos.removeAllViews()
        val photos = item.photos.orEmpty()
        val group = SparseArray<ImageView>()
        val urls = photos.map { Uri.parse(it) }
        photos.forEachIndexed { i, url ->
            val iv = LayoutInflater.from(llPhotos.context).inflate(R.layout.mall_item_comment_photo, llPhotos, false) as ImageView
            Utils.LoadStrPicture(iv.context, url, iv)
            // Group keys and the urls list share the photo index, so the tapped view's key is also
            // its position in urls.
            group.put(i, iv)
            iv.setOnClickListener { previewClickListener?.onPreviewClick(iv, group, urls) }
            llPhotos.addView(iv)
        }
    }
}
