/*
 * Binds chat messages into a RecyclerView, choosing a left or right bubble from send_type and
 * showing text, a photo, an order card or a voice clip from type. Voice rows rely on three pieces
 * of shared state. The timeMap cache holds clip lengths and is filled by durationMedia on the
 * background audioThread. currentPlayingSource and isPreparing are driven by playSound and the
 * mediaPlayer listeners. notifyDataSetChanged then rebinds rows so only the playing clip animates.
 * Detaching from the RecyclerView stops the thread and releases both players, so it must come
 * last.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.ChatMessageEntity
import com.dorronor.common.utils.loadImage
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.OrderDetailsGMSActivity
import java.util.concurrent.ConcurrentHashMap

class ChatMessageAdapter(context: Context) : BaseRvAdapter<ChatMessageEntity>(context) {
    /**
     * Maps a clip url to its label, such as "5s". It is written on the audio thread and read on
     * the main thread, hence the concurrent map. Only clips longer than 1000 ms get an entry, so
     * shorter ones are probed again on every bind.
     */
    private val timeMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    /**
     * Url of the clip being prepared or played. Each voice row compares it with its own url at
     * bind time to decide whether its icon animates. It is cleared on pause and on completion.
     */
    private var currentPlayingSource = ""
    /**
     * True from prepareAsync until the prepared listener fires; start() is illegal in between.
     */
    private var isPreparing = false
    /**
     * One background thread runs duration probes in the order they were posted, so durationMedia
     * is never used by two probes at once.
     */
    private val audioThread by lazy { HandlerThread("audioThread").apply { start() } }
    private val audioHandler by lazy { Handler(audioThread.looper) }
    /**
     * Used only for reading clip lengths and kept apart from mediaPlayer, so probing never resets
     * the clip being played.
     */
    private val durationMedia = MediaPlayer()
    /**
     * Playback player, created on first use. Its prepared listener clears isPreparing before
     * calling start(), then rebinds so the playing row animates. Completion clears the source so
     * every row falls back to a still icon.
     */
    private val mediaPlayer by lazy {
        MediaPlayer().apply {
            setOnPreparedListener {
                isPreparing = false
                it.start()
                Log.e(TAG, "url: $currentPlayingSource,isPlaying:${it.isPlaying}")
                notifyDataSetChanged()
            }
            setOnCompletionListener {
                currentPlayingSource = ""
                notifyDataSetChanged()
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Pending probes are dropped before the thread quits, so none of them touches
        // durationMedia after it is released.
        audioHandler.removeCallbacksAndMessages(null)
        audioThread.quit()
        durationMedia.release()
        mediaPlayer.release()
    }

    companion object {
        private const val TAG = "ChatMessageAdapter"
        /**
         * The two view types only have to differ; RIGHT is defined as LEFT + 1.
         */
        private const val VIEW_TYPE_LEFT = 18
        private const val VIEW_TYPE_RIGHT = VIEW_TYPE_LEFT + 1
    }

    override fun getLayoutResourceId(viewType: Int) =
        if (viewType == VIEW_TYPE_LEFT) R.layout.list_item_chat_message_left_layout else R.layout.list_item_chat_message_right_layout

    /**
     * send_type "0" gets the right-hand layout; any other value, null included, gets the left.
     */
    override fun getItemViewType(position: Int) =
        if (data[position].send_type == "0") VIEW_TYPE_RIGHT else VIEW_TYPE_LEFT

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val t = data[position]
        val type = getItemViewType(position)

        val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Only the last row gets a 16dp bottom margin. The explicit 0 clears a margin that a
        // recycled holder may carry from when it was the last row.
        lp.bottomMargin = if (position == itemCount - 1) 16.dp2px(context).toInt() else 0
        holder.itemView.layoutParams = lp
        holder.itemView.setOnClickListener { listener?.onItemClick(position, t) }
        loadImage(
            holder.getView<ImageView>(R.id.iv_head),
            t.user?.face
        )
        // Holders are recycled, so every bind first restores the non-voice state: content frame
        // shown, voice views hidden. Type "4" below flips this back.
        if (type == VIEW_TYPE_LEFT) {
            holder.getView<View>(com.ykuai.waimai.R.id.fl_content).visibility = View.VISIBLE
            holder.getView<View>(R.id.ll_receiver_sound).visibility = View.GONE
        } else {
            holder.getView<View>(com.ykuai.waimai.R.id.fl_content).visibility = View.VISIBLE
            holder.getView<View>(R.id.ll_send_sound).visibility = View.GONE
            holder.getView<View>(R.id.v_voice).visibility = View.GONE
        }
        // type selects the content: "1" text, "2" photo, "3" order card, "4" voice clip.
        when (t.type) {
            "1" -> bindText(t, holder)
            "2" -> bindPhoto(t, holder)
            "3" -> bindOrder(t, holder)
            "4" -> {
                if (type == VIEW_TYPE_LEFT) {
                    holder.getView<View>(com.ykuai.waimai.R.id.fl_content).visibility = View.GONE
                    holder.getView<View>(R.id.ll_receiver_sound).visibility = View.VISIBLE
                    holder.getView<View>(R.id.ll_receiver_sound).setOnClickListener {
                        playSound(t.content.src)
                    }
                    getDuration(
                        holder.getView<TextView>(R.id.tv_receiver_duration),
                        t.content.src
                    )
                    // The icon is reset to its first frame. It animates only when this row's url
                    // is the current source and the player is playing, so after each
                    // notifyDataSetChanged only rows of the playing clip move. The background must
                    // be an AnimationDrawable or the cast throws.
                    val imageView = holder.getView<ImageView>(R.id.iv_receiversound_pic)
                    imageView.clearAnimation()
                    val drawable = imageView.background as AnimationDrawable
                    drawable.selectDrawable(0)
                    if (currentPlayingSource == t.content.src && mediaPlayer.isPlaying) {
                        drawable.start()
                    } else {
                        drawable.stop()
                    }
                } else {
                    holder.getView<View>(com.ykuai.waimai.R.id.fl_content).visibility = View.GONE
                    holder.getView<View>(R.id.ll_send_sound).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_voice).visibility = View.VISIBLE
                    holder.getView<View>(R.id.ll_send_sound)
                        .setOnClickListener { playSound(t.content.src) }
                    getDuration(
                        holder.getView<TextView>(R.id.tv_send_duration),
                        t.content.src
                    )
                    // Same animation rule as the receiver bubble, applied to the sender's icon.
                    val imageView = holder.getView<ImageView>(R.id.iv_sendsound_pic)
                    imageView.clearAnimation()
                    val drawable = imageView.background as AnimationDrawable
                    drawable.selectDrawable(0)
                    if (currentPlayingSource == t.content.src && mediaPlayer.isPlaying) {
                        drawable.start()
                    } else {
                        drawable.stop()
                    }
                }
            }
        }
    }

    /**
     * tv 的 tag 里面存放了 url，避免 post 异步出现该 tv 被回收导致 setText 的时候获取到的 duration 不是预期的值
     */
    private fun getDuration(tv: TextView, url: String?) {
        if (url.isNullOrEmpty()) return
        tv.tag = url
        // A cached length is set at once. Otherwise the row keeps its current text until the probe
        // answers.
        if (timeMap.containsKey(url)) {
            tv.text = timeMap[url] ?: ""
            return
        }
        // Runs on the audio thread. reset is needed because durationMedia is reused, and prepare()
        // blocks only this thread. For 5300 ms, 5300 / 1000 gives "5s"; a 900 ms clip is neither
        // cached nor shown. Any failure is only printed, leaving the label as it was.
        audioHandler.post {
            try {
                durationMedia.reset()
                durationMedia.setDataSource(url)
                durationMedia.prepare()
                val duration = durationMedia.duration
                if (duration > 1000) {
                    val text = (duration / 1000).toString() + "s"
                    timeMap[url] = text
                    if ((tv.tag as String) == url) {
                        // The text reaches the view through post because this code runs on the
                        // audio thread.
                        tv.post { tv.text = text }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun playSound(url: String?) {
        if (url.isNullOrEmpty()) return
        // The same url toggles playback. After a pause the source is cleared, so the next tap
        // takes the reset path and replays from the start. A tap while the clip is still preparing
        // changes nothing: it starts once prepared.
        if (url == currentPlayingSource) {
            if (mediaPlayer.isPlaying) {
                currentPlayingSource = ""
                mediaPlayer.pause()
            } else if (!isPreparing) {
                currentPlayingSource = url
                mediaPlayer.start()
            }
            Log.e(TAG, "url: $currentPlayingSource,isPlaying:${mediaPlayer.isPlaying}")
            notifyDataSetChanged()
            return
        }
        // A new url: reset drops the previous clip, and prepareAsync returns at once. isPreparing
        // is set first so a repeat tap cannot call start() early. The source is set so that such a
        // tap takes the toggle branch. Rows refresh when the prepared listener fires.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(url)
        isPreparing = true
        mediaPlayer.prepareAsync()
        currentPlayingSource = url
    }

    /**
     * Each bind helper hides the other two content views and shows its own, since all three share
     * one layout.
     */
    private fun bindText(t: ChatMessageEntity, holder: BaseViewHolder) {
        holder.getView<View>(R.id.iv_msg_photo).visibility = View.GONE
        holder.getView<View>(R.id.clOrder).visibility = View.GONE
        holder.getView<TextView>(R.id.tv_text).apply {
            visibility = View.VISIBLE
            text = t.content?.text
        }
    }

    private fun bindPhoto(t: ChatMessageEntity, holder: BaseViewHolder) {
        holder.getView<View>(R.id.tv_text).visibility = View.GONE
        holder.getView<View>(R.id.clOrder).visibility = View.GONE
        holder.getView<ImageView>(R.id.iv_msg_photo).apply {
            visibility = View.VISIBLE
            loadImage(this, t.content?.src)
        }
    }

    private fun bindOrder(t: ChatMessageEntity, holder: BaseViewHolder) {
        holder.getView<View>(R.id.tv_text).visibility = View.GONE
        holder.getView<View>(R.id.iv_msg_photo).visibility = View.GONE
        // Order card: fills the shop, status, time and product text. The detail link opens
        // OrderDetailsGMSActivity with the order id, started from the card view's context.
        holder.getView<View>(R.id.clOrder).apply orderView@{
            visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.iv_shop).apply {
                loadImage(this, t.content?.shop_logo)
            }
            holder.getView<TextView>(R.id.tv_shop_name).apply {
                text = t.content?.shop_title
            }
            holder.getView<TextView>(R.id.tv_status).apply {
                text = t.content?.order_status_label
            }
            holder.getView<TextView>(R.id.tv_time).apply {
                text = t.content?.order_time_label
            }
            holder.getView<TextView>(R.id.tv_desc).apply {
                text = t.content?.product_title
            }
            holder.getView<TextView>(R.id.tv_detail).apply {
                setOnClickListener {
                    this@orderView.context.startActivity(
                        Intent(
                            this@orderView.context,
                            OrderDetailsGMSActivity::class.java
                        ).apply {
                            putExtra(OrderDetailsGMSActivity.ORDER_ID, t.content.order_id)
                        })
                }
            }
        }
    }

}
