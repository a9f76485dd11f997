/*
 * Customer service screen: a four-column grid of problem categories and a message list, both
 * filled from CustomerServiceViewModel LiveData. Tapping a category asks the view model for its
 * problem detail, and tapping a problem inside a message calls requestProblemAnswer. The tab icon
 * and text open a group picker built from the cached cateList, and picking a group starts
 * ChatActivity. initView must run before initObserver because the observers use the adapters that
 * initView creates.
 */
package com.dorronor.common.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.MessageAdapter
import com.dorronor.common.adapter.ProblemCateAdapter
import com.dorronor.common.dialog.SelectServiceGroupDialog
import com.dorronor.common.model.CateInfo
import com.dorronor.common.viewmodel.CustomerServiceViewModel
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.ScreenUtils

/**
 * 客服消息页面
 */
class CustomerServiceActivity : AppCompatActivity() {

    /**
     * Both adapters are assigned in initView; touching them earlier throws because they are still
     * uninitialized.
     */
    private lateinit var cateAdapter: ProblemCateAdapter
    private lateinit var msgAdapter: MessageAdapter
    private val vm by viewModels<CustomerServiceViewModel>()
    /**
     * Stays null until vm.cateList emits, and until then tapping the tab does nothing.
     */
    private var cateList: List<CateInfo>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        initView()
        initObserver()

        // Both overloads of requestCateList are called, one given the activity and one with no
        // arguments.
        vm.requestCateList(this)

        vm.requestCateList()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        // The status bar height becomes the back button's top margin, so the button sits below the
        // status bar.
        ScreenUtils.getStatusBarSize(this).let {
            findViewById<ImageView>(R.id.ivBack).run {
                // The cast requires the button's parent to be a ConstraintLayout; any other parent
                // throws ClassCastException.
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply { topMargin = it }
            }
        }
        findViewById<RecyclerView>(R.id.rvCate).layoutManager = GridLayoutManager(this, 4)
        cateAdapter = ProblemCateAdapter(this)
        findViewById<RecyclerView>(R.id.rvCate).adapter = cateAdapter
        // Categories whose cate_id is null are ignored.
        cateAdapter.setOnItemClickListener { position, model ->
            if (model.cate_id != null) {
                vm.requestProblemDetail(model)
            }
        }
        findViewById<RecyclerView>(R.id.rvMessage).layoutManager = LinearLayoutManager(this)
        msgAdapter = MessageAdapter(this)
        // Passes the view model method itself as the listener, so message clicks go straight to
        // it.
        msgAdapter.onProblemClickListener = vm::requestProblemAnswer
        findViewById<RecyclerView>(R.id.rvMessage).adapter = msgAdapter

        val clickListener = View.OnClickListener {
            // Returns without opening the dialog while the category list has not arrived yet.
            val list = cateList ?: return@OnClickListener
            val dialog = SelectServiceGroupDialog(this, list)
            // The unread badge is hidden after any selection, even when cate_id is null and no
            // chat is started.
            dialog.onSelectListener = {
                it.cate_id?.also { cateId ->
                    startActivity(ChatActivity.buildIntent(this, cateId))
                }
                findViewById<TextView>(R.id.tvCount).visibility = View.GONE
            }
            dialog.show()
        }

        findViewById<ImageView>(R.id.ivTab1).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tvTab1).setOnClickListener(clickListener)
    }

    private fun initObserver() {
        vm.problemCateList.observe(this) {
            // Each emission fully replaces the grid contents instead of appending to them.
            cateAdapter.clearData()
            cateAdapter.addData(it)
            cateAdapter.notifyDataSetChanged()
        }

        vm.messageList.observe(this) {
            msgAdapter.clearData()
            msgAdapter.addData(it)
            msgAdapter.notifyDataSetChanged()

            // Scrolls to the last item so the newest message is visible.
            findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(msgAdapter.itemCount - 1)
        }

        vm.cateList.observe(this) {
            cateList = it
        }

        // The count text is always set, but the badge is shown only for positive values; for
        // example, 3 shows "3", while 0 hides it.
        vm.unReadCount.observe(this) {
            findViewById<TextView>(R.id.tvCount).text = it.toString()
            if (it <= 0) {
                findViewById<TextView>(R.id.tvCount).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvCount).visibility = View.VISIBLE
            }
        }
    }
}
