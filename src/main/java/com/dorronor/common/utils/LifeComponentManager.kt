/*
 * Builds and drives one list section of a screen in one of two modes chosen by lifeFrom: "life"
 * shows fixed tabs whose position filters the list by status, while other values show a category
 * grid, a floating tab bar and a dialog for picking categories. Tab and grid selections, and the
 * dialog's confirm, reset currentPage to 1 and reload the list through requestListData, while
 * load-more advances the page. The fields status, selectSubCategory and currentPage are shared by
 * every listener and become the request body. The category tree is fetched once, on first use, and
 * kept in cateListData.
 */
package com.dorronor.common.utils

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorronor.common.adapter.HpSubCategoryAdapter2
import com.dorronor.common.adapter.LifeCateNavigatorAdapter
import com.dorronor.common.adapter.LifeListAdapter
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.dialog.HpSelectCateDialog
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.HpCateInfoBean
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.LifeItemBean
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.GsonConvertForRx
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.json.JSONObject

class LifeComponentManager(private val context: Context, private val componentView: View,
                           private val nestedScrollView: SuperNestedScrollView, lifeComponent: LifeComponent) {
    private val TAG = LifeComponentManager::class.java.canonicalName
    /**
     * Comes from the component and is used twice: by the list adapter and as comment_type in every
     * list request.
     */
    private var commentType: String
    /**
     * Stays null until a life tab is picked, so the status field is only ever sent in life mode.
     */
    private var status: Int? = null
    private var lifeFrom = lifeComponent.lifefrom //二手：second 生活：life
    /**
     * Starts at 1 because init already shows the component's own items as the first page, so the
     * first load-more asks for page 2.
     */
    private var currentPage = 1
    private lateinit var listAdapter: LifeListAdapter
    private lateinit var containerHelper: FragmentContainerHelper
    private lateinit var indicator: MagicIndicator
    private lateinit var navigatorAdapter: LifeCateNavigatorAdapter
    private lateinit var refresh: SmartRefreshLayout
    /**
     * Null until the first category request succeeds; a failed request leaves it null, so the next
     * click tries again.
     */
    private var cateListData: List<HpCateInfoBean>? = null
    private var selectSubCategory: HpCateInfoBean.HpSubCateInfoBean? = null
    private lateinit var categoryAdapter: HpSubCategoryAdapter2

    init {
        commentType = lifeComponent.comment
        indicator = componentView.findViewById(R.id.mi_indicator)
        val rvCateList = componentView.findViewById<RecyclerView>(R.id.rvCateList)
        val rvList = componentView.findViewById<RecyclerView>(com.ykuai.waimai.R.id.rvList)
        refresh = componentView.findViewById(com.ykuai.waimai.R.id.srlMain)
        componentView.findViewById<TextView>(R.id.tv_title).text = lifeComponent.life_title
        // Pull-to-refresh is off; the layout is used only for its load-more footer.
        refresh.setEnableRefresh(false)

        val navigator = CommonNavigator(context)
        // Adjust mode spreads the fixed life tabs across the width; category tabs keep their
        // natural width.
        navigator.isAdjustMode = "life" == lifeFrom
        navigatorAdapter = LifeCateNavigatorAdapter()
        containerHelper = FragmentContainerHelper(indicator)
        navigator.adapter = navigatorAdapter
        indicator.navigator = navigator
        rvCateList.layoutManager = GridLayoutManager(context, 3)
        categoryAdapter = HpSubCategoryAdapter2(context)
        rvCateList.adapter = categoryAdapter

        listAdapter = LifeListAdapter(context, commentType)
        listAdapter.addData(lifeComponent.items)
        // Second-hand items use a two-column grid; every other source uses a single-column list.
        rvList.layoutManager = if ("second" == lifeFrom) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        rvList.adapter = listAdapter

        //如果是生活，初始化tab导航条
        if ("life" == lifeFrom) {
            componentView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            indicator.visibility = View.VISIBLE
            rvCateList.visibility = View.GONE
            // The tabs come from a string array, and each is a sub-category with only a title, so
            // a tab's position, not its ids, is what filters the list.
            navigatorAdapter.notSelectFlag = false
            navigatorAdapter.addData(context.resources.getStringArray(R.array.life_navigators)
                    .map { HpCateInfoBean.HpSubCateInfoBean().apply { title = it } })
            navigatorAdapter.notifyDataSetChanged()
        }
        initListener()
    }

    private fun initListener() {
        categoryAdapter.setOnItemClickListener { pos, category ->
            if (category == null) {
                //点击弹出选择窗口
                showCateSelectDialog()
            } else {
                // The grid position is also passed to the tab bar, which only lines up because the
                // confirm handler fills both adapters with the same list.
                selectSubCategory = category
                currentPage = 1
                if (navigatorAdapter.notSelectFlag) {
                    navigatorAdapter.notSelectFlag = false
                    navigatorAdapter.notifyDataSetChanged()
                }
                containerHelper.handlePageSelected(pos)
                requestListData(currentPage)
            }
        }
        // In life mode every tap reloads, even on the current tab. In other modes, tapping the
        // already-selected category is ignored.
        navigatorAdapter.setOnCateSelectListener { cate, pos ->
            if ("life" == lifeFrom) {
                currentPage = 1
                status = pos
                containerHelper.handlePageSelected(pos)
                requestListData(currentPage)
            } else if (cate.cate_id != selectSubCategory?.cate_id) {
                currentPage = 1
                selectSubCategory = cate
                // Mirrors the tab choice into the grid so both views show the same selection.
                categoryAdapter.setSelectSubCategory(cate)
                if (navigatorAdapter.notSelectFlag) {
                    navigatorAdapter.notSelectFlag = false
                    navigatorAdapter.notifyDataSetChanged()
                }
                containerHelper.handlePageSelected(pos)
                requestListData(currentPage)
            }
        }
        refresh.setOnLoadMoreListener {
            // The page is advanced before the request, and load-more is the only entry point that
            // moves past page 1. A failed page is put back, so the next load-more asks for it again.
            requestListData(++currentPage)
        }
        // Show the floating tab bar once the list has scrolled past it
        (if ("life" == lifeFrom) null else nestedScrollView)?.addOnScrollChangeListener { _, _, scrollY, _, _ ->
            val refreshTop = refresh.top
            // Shows the tab bar once the scroll passes refresh.top minus 40dp minus 10px plus
            // componentView.top; e.g. 300 - 120 (40dp at density 3) - 10 + 500 = 670. In life mode
            // no listener is attached, so the tabs keep the visibility set in init.
            val paddingTop = dp2px(40, context).toInt()
            val magicIndicatorHeight = 10
            val visibility = if ((refreshTop - paddingTop - magicIndicatorHeight + componentView.top) <= scrollY)
                View.VISIBLE
            else
                View.GONE
            // With an empty grid there is nothing to select, so the bar stays hidden whatever the
            // scroll position.
            val v = if (!categoryAdapter.isEmpty()) visibility else View.GONE
            // Only writes on a change, so most scroll events cost no view update.
            if (v != indicator.visibility) {
                indicator.visibility = v
            }
        }
    }

    /**
     * 加载列表
     */
    private fun requestListData(page: Int) {
        // The body's page is read from currentPage. The page argument only decides, in the
        // callbacks, whether results replace or extend the list.
        val jsonObject = JSONObject()
        jsonObject.put("page", currentPage)
        jsonObject.put("comment_type", commentType)
        jsonObject.put("from", lifeFrom)
        status?.let {
            jsonObject.put("status", it)
        }
        selectSubCategory?.also {
            // The chosen sub-category's parent_id goes out as cat_id and its own cate_id as
            // cate_id.
            jsonObject.put("cat_id", it.parent_id)
            jsonObject.put("cate_id", it.cate_id)
        }
        val param = jsonObject.toString()

        HttpUtils.postWithObserver("life/life/items", param)
            .map(object : GsonConvertForRx<BaseResponse<BaseItems<LifeItemBean>>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Page 1 replaces the list; later pages are appended.
                if (page == 1) {
                    listAdapter.clearData()
                }
                listAdapter.addData(it.data!!.items)
                listAdapter.notifyDataSetChanged()
                refresh.finishLoadMore()
            }, {
                refresh.finishLoadMore()
                // Steps back only if no new selection has reset currentPage while this request was
                // in flight.
                if (page > 1 && page == currentPage) currentPage--
                if (it is GsonConvertForRx.ServerErrorException) {
                    ToastUtil.show(it.message)
                }
                it?.printStackTrace()
            })
    }

    private fun requestCateList() {
        // The category tree depends only on lifeFrom, which is why caching it once is enough.
        val param = JSONObject().put("from", lifeFrom).toString()
        HttpUtils.postWithObserver("life/cate/items", param)
            .map(object : GsonConvertForRx<BaseResponse<BaseItems<HpCateInfoBean>>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribe({
                cateListData = it.data!!.items
                // Now that cateListData is set, this call opens the dialog instead of requesting
                // again.
                showCateSelectDialog()
            }, {
                if (it is GsonConvertForRx.ServerErrorException) {
                    ToastUtil.show(it.message)
                }
                it?.printStackTrace()
            })
    }

    private fun showCateSelectDialog(){
        if (cateListData == null) {
            requestCateList()
        } else {
            val hpSelectCateDialog =
                HpSelectCateDialog(context, cateListData!!, categoryAdapter.cateList)
            hpSelectCateDialog.setOnConfirmClickListener { list: List<HpCateInfoBean.HpSubCateInfoBean> ->
                categoryAdapter.clearData()
                categoryAdapter.addData(list)
                categoryAdapter.notifyDataSetChanged()
                // Read after the grid is refilled: a non-negative index means the current
                // selection is still among the new categories.
                val selectedSubCategoryIndex = categoryAdapter.selectedSubCategoryIndex
                navigatorAdapter.clearData()
                navigatorAdapter.addData(list)
                // With no selection left, notSelectFlag is set on the tab bar.
                navigatorAdapter.notSelectFlag = selectedSubCategoryIndex < 0
                navigatorAdapter.notifyDataSetChanged()
                if (selectedSubCategoryIndex >= 0) {
                    // The selection survives, so only the tab bar is moved to its new index and no
                    // reload is needed.
                    containerHelper.handlePageSelected(selectedSubCategoryIndex)
                } else if (selectSubCategory != null) {
                    // The old filter was dropped from the list, so it is cleared and page 1 is
                    // reloaded unfiltered. If there was no filter before, nothing is reloaded.
                    selectSubCategory = null
                    currentPage = 1
                    requestListData(currentPage)
                }
            }
            hpSelectCateDialog.show()
        }
    }
}
