/*
 * Runs a chat screen where the user sends text, emoji, photos, orders and hold-to-talk voice clips
 * through ChatViewModel, and shows the message list that the view model publishes.
 * KeyboardHeightProvider reports each keyboard height to onKeyboardHeightChanged, which sizes the
 * fmContainer bottom panel to the keyboard height. Because of this, the emoji or photo/order panel
 * can take the keyboard's place without the layout jumping. Voice input goes through the
 * RecordManager singleton: tvVoice touch events start, pause, resume and stop recording, and the
 * state listener mirrors each library state into the on-screen overlay. The result listener sends
 * the finished file only when cancelRecord is still false, so every touch path sets that flag
 * before it calls stop().
 */
package com.dorronor.common.activity

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioFormat
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.adapter.ChatMessageAdapter
import com.dorronor.common.adapter.EmojiAdapter
import com.dorronor.common.dialog.OrderListDialog
import com.dorronor.common.utils.KeyboardHeightProvider
import com.dorronor.common.utils.parseResult
import com.dorronor.common.utils.selectPhoto
import com.dorronor.common.viewmodel.ChatViewModel
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordHelper
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import kotlinx.android.synthetic.main.activity_chat.*
import java.io.File
import kotlin.math.max
import kotlin.math.min

class ChatActivity : AppCompatActivity(), KeyboardHeightProvider.KeyboardHeightObserver {

    /**
     * Latest height reported by the keyboard provider; isKeyboarderOpen compares it against
     * maxKeyboardHeight.
     */
    private var currentKeyboardHeight: Int = 0

    companion object {
        private val TAG = ChatActivity::class.java.canonicalName

        /**
         * Request code that onActivityResult matches to recognise the photo picker result.
         */
        private const val REQUEST_CODE_SELECT_PHOTO = 18

        /**
         * The three recorder UI states below are stored in currentRecorderStatus and rendered by
         * changeRecorderStatus.
         */
        private const val WILL_CANCEL_RECORDING = 20

        private const val RECORDING = 19

        private const val STOP_RECORD = 21

        /**
         * The cateId extra is read back in onCreate; when it is absent, vm.init is never called.
         */
        fun buildIntent(context: Context, cateId: String): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("cateId", cateId)
            return intent
        }
    }

    private val keyboardHeightProvider: KeyboardHeightProvider by lazy {
        KeyboardHeightProvider(this)
    }

    private val vm: ChatViewModel by viewModels()

    /**
     * Starts at 220dp in onCreate and can only grow, through max() in onKeyboardHeightChanged; the
     * panel height is this value minus minKeyboardHeight.
     */
    private var maxKeyboardHeight = 0
    /**
     * Starts at 0 and can only shrink, through min(); with non-negative heights it stays 0, so the
     * panel height equals maxKeyboardHeight.
     */
    private var minKeyboardHeight = 0
    private lateinit var msgAdapter: ChatMessageAdapter

    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // This baseline keeps isKeyboarderOpen false until a reported height reaches at least
        // 220dp. It also gives the panel a height before the keyboard has ever been shown.
        maxKeyboardHeight = dp2px(220, this).toInt()
        initPermission()
        initView()
        initObserver()
        intent.getStringExtra("cateId")?.let {
            vm.init(it)
        }
        // Runs whether or not permission has been granted yet; the grant callback in
        // initPermission may run it again, which installs the same directory, listeners and config
        // a second time.
        initRecorder()
    }

    // 当前录音状态
    private var currentRecorderStatus: Int = STOP_RECORD

    /**
     * Set on ACTION_DOWN and read on ACTION_UP to reject clips shorter than one second.
     */
    private var startTime: Long = 0
    /**
     * Read by the record result listener after stop(); the touch handler sets it before calling
     * stop(), and the RECORDING state resets it to false.
     */
    private var cancelRecord: Boolean = false

    private fun initRecorder() {
        RecordManager.getInstance().changeRecordDir(getFileDir().absolutePath)
        RecordManager.getInstance().setRecordStateListener(object : RecordStateListener {
            override fun onStateChange(state: RecordHelper.RecordState?) {

                // The touch handler pauses the recorder when the finger leaves the button, so the
                // library's PAUSE state is shown as "will cancel". IDLE, FINISH and STOP all hide
                // the overlay.
                if (state == null) return
                when (state) {
                    RecordHelper.RecordState.RECORDING -> {
                        cancelRecord = false
                        changeRecorderStatus(RECORDING)
                    }
                    RecordHelper.RecordState.PAUSE -> {
                        changeRecorderStatus(WILL_CANCEL_RECORDING)
                    }
                    RecordHelper.RecordState.IDLE, RecordHelper.RecordState.FINISH, RecordHelper.RecordState.STOP -> {
                        changeRecorderStatus(STOP_RECORD)
                    }
                    else -> {
                    }
                }
            }

            override fun onError(error: String?) {
                Log.e(TAG, "onError: $error")
            }
        })
        val recordConfig = RecordManager.getInstance().recordConfig
        // Records 16 kHz, 16-bit PCM; the config object is read, changed and written back to the
        // manager.
        recordConfig.sampleRate = 16000
        recordConfig.encodingConfig = AudioFormat.ENCODING_PCM_16BIT
        RecordManager.getInstance().changeRecordConfig(recordConfig)
        // Receives the finished recording file. A cancelled or too-short clip still produces a
        // file here but is not sent.
        RecordManager.getInstance().setRecordResultListener {
            Log.e(TAG, "录音结果 ")
            if (!cancelRecord) {
                Log.e(TAG, "发送录音,${it.absolutePath}")
                vm.sendVoice(it)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun initPermission() {
        // From Android Q on, recordings go to app-private filesDir (see getFileDir), so only the
        // microphone is requested. Older versions also need external storage for the temp
        // directory.
        val single = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rxPermissions.request(Manifest.permission.RECORD_AUDIO)
        } else {
            rxPermissions.request(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        // The emitted Boolean is true only when every requested permission is granted; only then
        // is the recorder set up again.
        single.subscribe {
            if (!it) return@subscribe
            initRecorder()
        }
    }

    private fun initObserver() {
        // Each emission replaces the adapter's whole contents and then scrolls to the last
        // message.
        vm.msgList.observe(this, Observer {
            msgAdapter.clearData()
            msgAdapter.addData(it)
            msgAdapter.notifyDataSetChanged()
            if (msgAdapter.itemCount > 0) {
                rvMessage.scrollToPosition(msgAdapter.itemCount - 1)
            }
        })
        vm.onLoadHistoryComplete.observe(this, Observer {
            Log.e(TAG, "isRefreshing: $it")
            // Ends the pull-to-refresh spinner whatever value is emitted.
            srlRefresh.isRefreshing = false
        })

        vm.loginOutFlag.observe(this, Observer {
            if (!it) return@Observer
            // The dialog cannot be dismissed by back or outside touch; confirming closes the chat.
            AlertDialog.Builder(this).setPositiveButton(R.string.确定) { dialog, which ->
                dialog.dismiss()
                finish()
            }.setTitle(R.string.温馨提示).setMessage(R.string.login_out_tip).setCancelable(false).show()
        })
    }

    private fun initView() {

        title_tv.text = "示例送餐"

        back_iv.setOnClickListener {
            finish()
        }

        // Opens the photo/order panel. Setting isShowBottomPanel first stops
        // onKeyboardHeightChanged from collapsing the container when the keyboard goes down. The
        // container, already sized to the keyboard, then stays open and shows the panel in its
        // place. If no keyboard is open, the panel is animated open instead.
        ivClose.setOnClickListener {
            if (ivVoice.isSelected) {
                ivVoice.performClick()
            }
            isShowBottomPanel = true
            changeBottomViewState(false)
            if (isKeyboarderOpen()) {
                hideKeyboarder()
                return@setOnClickListener
            }
            if (!isBottomPanelOpening()) {
                doPanelAnimation(true)
            }
        }

        // 加载历史记录
        srlRefresh.setOnRefreshListener {
            vm.requestHistoryMsg()
        }

        // 点击展示表情
        ivEmoji.setOnClickListener {
            if (ivVoice.isSelected) {
                ivVoice.performClick()
            }
            isShowBottomPanel = true
            changeBottomViewState(true)
            if (isKeyboarderOpen()) {
                hideKeyboarder()
                return@setOnClickListener
            }
            if (!isBottomPanelOpening()) {
                doPanelAnimation(true)
            }
        }

        // 表情

        val emojiAdapter = EmojiAdapter(this)
        // Replaces the current selection with the emoji, or inserts it at the cursor, then places
        // the cursor after it. Example: "abc" with the cursor at 1 becomes "aXbc" with the cursor
        // at 2.
        emojiAdapter.setOnItemClickListener { position: Int, value: String ->
            val inputText = etText.text.toString()

            if (inputText.isEmpty()) {
                etText.setText(value)
                etText.setSelection(value.length)
                return@setOnItemClickListener
            }
            //获取光标的起始位置
            val edit_start = etText.selectionStart
            //获取光标的结束位置
            val edit_end = etText.selectionEnd
            //定义一个新的StringBuilder.并将光标起始位置之前的内容放入builder中
            val builder = StringBuilder(inputText.substring(0, edit_start))
            //向builder的edit_start后加入新的内容
            builder.append(value)
            //将光标结束位置之后的内容放入到builder中
            builder.append(inputText.substring(edit_end, inputText.length))
            //设置edittext
            etText.setText(builder)
            //将edittext.的光标移动到原来光标的位置加上编辑框中新添加的内容的字符数
            etText.setSelection(edit_start + value.length)
        }
        // Emoji grid with 10 columns.
        rvEmoji.layoutManager =
                GridLayoutManager(this, 10)
        // Zero change duration stops item change animations in the grid.
        rvEmoji.itemAnimator?.changeDuration = 0
        rvEmoji.adapter =
                emojiAdapter

        // 消息列表
        rvMessage.layoutManager = LinearLayoutManager(this)
        msgAdapter = ChatMessageAdapter(this)

        // Tapping a message while the keyboard is up clears the panel flag and hides the keyboard.
        // onKeyboardHeightChanged then collapses the container once the height reaches the
        // minimum. Otherwise, an open panel is animated shut.
        msgAdapter.setOnItemClickListener { position, value ->
            if (isKeyboarderOpen()) {
                isShowBottomPanel = false
                hideKeyboarder()
                return@setOnItemClickListener
            }
            if (isShowBottomPanel) {
                doPanelAnimation(false)
            }
        }
        rvMessage.adapter = msgAdapter

        // The picked file comes back in onActivityResult under REQUEST_CODE_SELECT_PHOTO.
        vPhoto.setOnClickListener {
            selectPhoto(
                    this,
                    REQUEST_CODE_SELECT_PHOTO, 1, 60
            )
        }

        // Enter is consumed for both key-down and key-up events, so no newline is ever inserted.
        // The second event finds the field empty and sends nothing.
        etText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                val text = etText.text.toString()
                if (text.isNotEmpty()) {
                    vm.sendTextMessage(text)
                    etText.setText("")
                }

                true
            } else false
        }
        btSend.setOnClickListener {
            val text = etText.text.toString()
            if (text.isNotEmpty()) {
                vm.sendTextMessage(text)
                etText.setText("")
            }
        }

        vOrder.setOnClickListener {
            OrderListDialog(this).run {
                onSelectListener = {
                    vm.sendOrderMessage(it.order_id)
                }
                show()
            }
        }

        // Toggles voice mode. Entering it hides the keyboard, collapses any open panel and swaps
        // the text field for the hold-to-talk view.
        ivVoice.setOnClickListener { view ->
            val isSelected = !view.isSelected
            if (isSelected) {
                if (isKeyboarderOpen()) {
                    hideKeyboarder()
                }
                if (isBottomPanelOpening()) {
                    doPanelAnimation(false)
                }
                tvVoice.visibility = View.VISIBLE
                etText.visibility = View.GONE
            } else {
                tvVoice.visibility = View.GONE
                etText.visibility = View.VISIBLE
            }

            view.isSelected = isSelected
        }
        // Returning true for every event keeps MOVE and UP events coming to this view for the
        // whole gesture.
        tvVoice.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // When permission is missing, startRecording requests it and returns false, so
                    // no overlay is shown, although startTime is still recorded.
                    if (startRecording()) {
                        changeRecorderStatus(RECORDING)
                    }
                    startTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Dragging out of bounds pauses the recorder and shows the cancel hint;
                    // dragging back resumes it. The status checks keep repeated MOVE events from
                    // pausing or resuming again.
                    if (isCancelled(view, motionEvent)) {
                        if (currentRecorderStatus == RECORDING) {
                            RecordManager.getInstance().pause()
                            changeRecorderStatus(WILL_CANCEL_RECORDING)
                        }
                        return@setOnTouchListener true
                    } else {
                        if (currentRecorderStatus == WILL_CANCEL_RECORDING) {
                            RecordManager.getInstance().resume()
                            changeRecorderStatus(RECORDING)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isCancelled(view, motionEvent)) {
                        cancelRecord = true
                    } else {
                        // Integer division turns the time into whole seconds. For example, 999 ms
                        // gives 0 and is rejected as too short, while 1500 ms gives 1.
                        val duration = (System.currentTimeMillis() - startTime) / 1000
                        if (duration < 1) {
                            Toast.makeText(
                                    this,
                                    getString(R.string.时间太短),
                                    Toast.LENGTH_SHORT
                            ).show()
                            cancelRecord = true
                        } else {
                            cancelRecord = false
                        }
                    }
                    Log.e(TAG, "停止录音：$cancelRecord")
                    // stop() leads to the result listener, which reads the cancelRecord value set
                    // just above.
                    RecordManager.getInstance().stop()
                    changeRecorderStatus(STOP_RECORD)
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancelRecord = true
                    // A gesture taken away by the system always discards the clip.
                    RecordManager.getInstance().stop()
                    changeRecorderStatus(STOP_RECORD)
                }
            }
            true
        }
    }

    /**
     * 切换录音状态
     */
    private fun changeRecorderStatus(status: Int) {
        // Every change is stored first, so the touch handler's MOVE checks see the latest state.
        currentRecorderStatus = status
        when (status) {
            RECORDING -> {
                ll_rec_status.visibility = View.VISIBLE
                ll_rec_status.isSelected = false
                iv_rec_status.clearAnimation()
                // A fresh AnimationDrawable is loaded and started each time recording shows,
                // replacing any earlier background.
                val background =
                    ContextCompat.getDrawable(this, R.drawable.voice_recording_anim) as AnimationDrawable
                iv_rec_status.background = background
                background.start()
                tv_rec_status.setText(R.string.手指上滑取消)
            }
            WILL_CANCEL_RECORDING -> {
                // A static cancel icon replaces the animation, and the selected state on the
                // container switches its appearance.
                iv_rec_status.background = ContextCompat.getDrawable(this, R.mipmap.icon_cancel_rec)
                tv_rec_status.setText(R.string.松开手指取消发送)
                ll_rec_status.isSelected = true
            }
            STOP_RECORD -> {
                ll_rec_status.visibility = View.GONE
            }
        }
    }

    /**
     * 判断是否取消录音
     */
    private fun isCancelled(
            view: View,
            motionEvent: MotionEvent
    ): Boolean {
        // Counts as cancelled when the finger is left or right of the view, or more than 40 px
        // above its top. Moving below the view never cancels. Example: with the view top at
        // y=1000, rawY 950 is below 960 and cancels.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return if (motionEvent.rawX < location[0] || motionEvent.rawX > location[0] + view.width || motionEvent.rawY < location[1] - 40) {
            true
        } else false
    }

    //开始录音
    private fun startRecording(): Boolean {

        // Asking again here lets the user grant access on the next press.
        if (!isPermissionGranted()) {
            initPermission()
            return false
        }
        RecordManager.getInstance().start()
        return true
    }

    private fun isPermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)
        } else {
            rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) && rxPermissions.isGranted(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * From Q on this uses internal filesDir; before Q it uses a "temp" folder on external storage.
     * The folder is created when missing, and the result of mkdirs is not checked.
     */
    private fun getFileDir(): File {
        val fileDir =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    filesDir
                } else {
                    File(Environment.getExternalStorageDirectory(), "temp")
                }
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        return fileDir
    }

    // 底部面板开启动画
    private var animation: ValueAnimator? = null

    // 底部面板是否打开
    private var isShowBottomPanel = false

    /**
     * The panel counts as open whenever the container has any height, including partway through an
     * animation.
     */
    private fun isBottomPanelOpening(): Boolean = fmContainer.height > 0

    /**
     * 展示对应的内容
     *
     * @param isDisplayEmoji true-展示表情，false 展示图片订单
     */
    private fun changeBottomViewState(isDisplayEmoji: Boolean) {
        // Only one of the two panel contents is visible at a time inside fmContainer.
        if (isDisplayEmoji) {
            fmEmoji.visibility = View.VISIBLE
            clOrderAndPhoto.visibility = View.GONE
        } else {
            fmEmoji.visibility = View.GONE
            clOrderAndPhoto.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Only the first selected photo is sent.
                // A result with no photo sends nothing.
                val file = parseResult(data, resultCode)?.takeIf { it.isNotEmpty() }?.get(0) ?: return
                // The picker returns a path string, which is wrapped in a File for sending.
                vm.sendPhoto(File(file))
                Log.e(TAG, "onActivityResult: $file")
            }
        }
    }

    private fun isKeyboarderOpen(): Boolean {
        // Only a height at or above the largest one seen (at first 220dp) counts as open, so
        // smaller heights are treated as closed.
        return currentKeyboardHeight >= maxKeyboardHeight
    }

    override fun onResume() {
        super.onResume()
        // The observer is attached only while the screen is resumed; heights reported while paused
        // are not received.
        keyboardHeightProvider.setKeyboardHeightObserver(this)
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setKeyboardHeightObserver(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the recorder here ends any clip still running when the screen is destroyed.
        keyboardHeightProvider.close()
        RecordManager.getInstance().stop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Called on every focus change, both gaining and losing focus.
        keyboardHeightProvider.start()
    }


    private fun hideKeyboarder() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etText.windowToken, 0)
    }

    /**
     * Example: the keyboard reports 750 px, so max becomes 750 and the container 750. When the
     * keyboard hides, height 0 equals min. With no panel requested the container animates 750→0;
     * with a panel requested it stays at 750 and shows the panel. Reaching max means the keyboard
     * is fully up, so the panel flag is cleared and the next hide collapses.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        currentKeyboardHeight = height
        maxKeyboardHeight = max(maxKeyboardHeight, height)
        minKeyboardHeight = min(minKeyboardHeight, height)
        // 在键盘弹起的时候，设置底部容器的高度
        if (height > 0) {
            fmContainer.layoutParams = fmContainer.layoutParams.apply {
                this.height = maxKeyboardHeight - minKeyboardHeight
            }
            // Resets any offset on the bottom bar while the keyboard is up.
            clBottom.translationY = 0f
        }

        if (height == minKeyboardHeight && !isShowBottomPanel && maxKeyboardHeight != 0) {
            doPanelAnimation(false)
        }

        if (height == maxKeyboardHeight) {
            isShowBottomPanel = false
        }

        Log.e("TAG", "onKeyboardHeightChanged: $height")
    }

    /**
     * Returns early when the container is already at the target height. Otherwise it cancels any
     * running animation and always animates the full range from 0 or down to 0 over 200 ms, not
     * from the current height.
     */
    private fun doPanelAnimation(isOpen: Boolean) {
        val oldHeight = fmContainer.height
        if (isOpen && oldHeight == maxKeyboardHeight - minKeyboardHeight) return
        if (!isOpen && oldHeight == 0) return

        animation?.cancel()
        animation = when (isOpen) {
            true -> ValueAnimator.ofInt(0, (maxKeyboardHeight - minKeyboardHeight))
            false -> ValueAnimator.ofInt((maxKeyboardHeight - minKeyboardHeight), 0)
        }
        animation?.duration = 200
        animation?.interpolator = LinearInterpolator()
        animation?.addUpdateListener {
            fmContainer.layoutParams = fmContainer.layoutParams.apply {
                // Each frame writes the animated height back through layoutParams so the container
                // is laid out again.
                this.height = it.animatedValue as Int
            }
        }
        animation?.start()
    }
}
