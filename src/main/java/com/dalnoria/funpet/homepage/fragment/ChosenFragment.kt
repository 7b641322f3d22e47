/*
 * Shows the featured sticker demos in a two-column staggered grid and loads further pages as the
 * list is scrolled to the bottom. Each page from RequestHelper.pictureStickerDemos is merged into
 * list, deduplicated by id and pushed to the adapter. Tapping a card asks a logged-in user's menu
 * detail, then opens either the sticker-use dialog with analytics events or a BuyMenuDialog. The
 * dialog is kept in a field so the EventBus order result delivered to onCheckOrderRes can dismiss
 * it.
 */
package com.dalnoria.funpet.homepage.fragment

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dalnoria.funpet.App
import com.dalnoria.funpet.MainActivity
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.entity.StickerChosenBean
import com.dalnoria.funpet.homepage.entity.StickerGroupBean
import com.dalnoria.funpet.homepage.view.BuyMenuDialog
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.OnBottomListener
import com.dalnoria.funpet.utils.RecyclerViewScrollListener
import com.dalnoria.funpet.utils.SpaceItemDecoration
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventLogDemo
import com.dalnoria.funpet.utils.eventStickerView
import com.dalnoria.funpet.utils.showLoginActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.dalnoria.funpet.utils.showUseStickerDialog
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_excellent.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 精选
class ChosenFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_excellent

    //data
    var list = mutableListOf<StickerChosenBean>()
    /**
     * Goes false after the first empty page and is not set back in this class, so from then on
     * bottom scrolls load nothing.
     */
    var pictureStickerDemosHasMore = true
    /**
     * Blocks a second page request while one is in flight; the scroll callback sets it and the
     * data or fail callback clears it.
     */
    var isLoadMore = false

    override fun initView(view: View?) {
        // Registration is paired with unregister in onDestroy, not onDestroyView, so a recreated
        // view finds the fragment registered already.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler_view.itemAnimator = null
        recycler_view.layoutManager = layoutManager
        // Added only when none is present, so running initView again on the same RecyclerView does
        // not stack the spacing.
        if (recycler_view.itemDecorationCount == 0) recycler_view.addItemDecoration(SpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen.dp_10)))
        val scrollListener = RecyclerViewScrollListener()
        scrollListener.setBottomListener(object : OnBottomListener {
            override fun onScrollToBottom() {
                if (pictureStickerDemosHasMore && !isLoadMore) {
                    isLoadMore = true
                    // The page number is raised before the request, so pictureStickerDemos asks
                    // for the next page.
                    page++
                    pictureStickerDemos()
                }
            }
        })
        recycler_view.addOnScrollListener(scrollListener)
        recycler_view.adapter = object : CommonAdapter<StickerChosenBean>(context, R.layout.item_chosen, list) {
            override fun convert(holder: ViewHolder?, t: StickerChosenBean?, position: Int) {
                if (holder != null && t != null) {
                    val layoutParams = holder.getView<View>(R.id.simpleDraweeView).layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = imgWidth
                    // Keeps the thumbnail's aspect ratio at the fixed column width: a 600x900
                    // image with imgWidth 495 gets height 900/600*495 = 742.
                    layoutParams.height = (t.height.toFloat() / t.width * imgWidth).toInt()
                    holder.getView<View>(R.id.simpleDraweeView).layoutParams = layoutParams
                    val thumbnailUri = Uri.parse(t.thumbnail)

                    showResizeImg(thumbnailUri, holder.getView(R.id.simpleDraweeView), layoutParams.width, layoutParams.height)

                    holder.getView<View>(R.id.simpleDraweeView).setOnClickListener {
                        if (App.isLogin()) {
                            menuDetail(t)
                        } else {
                            // A guest is sent to login instead of the menu lookup.
                            showLoginActivity(activity!!, -1)
                        }
                    }
                }
            }
        }
        pictureStickerDemos()
    }

    /**
     * Column width is the screen width minus 30dp of spacing, split over two columns, e.g. (1080 -
     * 90) / 2 = 495 at density 3. It is computed once on first bind, and the host must be
     * MainActivity or the cast throws.
     */
    val imgWidth by lazy { ((activity as MainActivity).screenWidth - AppUtil.dip2px(context, 30)) / 2 }


    //加载精选数据
    private fun pictureStickerDemos() {
        // A detached fragment requests nothing.
        if (activity == null) {
            return
        }
        RequestHelper.pictureStickerDemos(activity!!, page, size, object : RequestHelper.OnDataBack<List<StickerChosenBean>> {
            override fun onData(pData: List<StickerChosenBean>?) {
                // Skips the result when the callback arrives after the view or its adapter is
                // gone.
                if (pData != null && recycler_view?.adapter != null) {
                    if (pData.isNotEmpty()) {
                        // Taken before page 0 clears the list, but only used for the insert range
                        // of later pages.
                        val oldCount = list.size
                        if (page == 0) {
                            list.clear()
                        }
                        list.addAll(pData)
                        // distinctBy keeps the first item per id, so with ids [1,2,3] and a page
                        // of [3,4] the list becomes [1,2,3,4] and one item is inserted at 3.
                        val distinctList = list.distinctBy { it.id }
                        list.clear()
                        list.addAll(distinctList)
                        // Page 0 replaced the list; a later page appended from the old end.
                        if (page == 0) recycler_view.adapter!!.notifyDataSetChanged()
                        else recycler_view.adapter!!.notifyItemRangeInserted(oldCount, list.size - oldCount)
                        isLoadMore = false
                    } else {
                        // An empty page ends paging; isLoadMore is left set, which the hasMore
                        // check makes moot.
                        pictureStickerDemosHasMore = false
                    }
                }

            }

            override fun onFail(code: String?, msg: String?) {
                // Clearing the flag lets the next bottom scroll send a new request.
                isLoadMore = false
            }
        })
    }

    /**
     * Needs an attached activity, as every path dereferences it with !!.
     */
    private fun menuDetail(t: StickerChosenBean) {
        RequestHelper.menuDetail(activity!!, t.menu_id, object : RequestHelper.OnDataBack<StickerGroupBean> {
            override fun onData(pData: StickerGroupBean?) {
                if (pData == null) return
                // When revised is true, the demo is opened for use and logged instead of offering
                // a purchase.
                if (pData.revised) {
                    //弹出使用贴纸的对话框
                    if (activity != null) {
                        showUseStickerDialog(activity!!, t, "use_demo")
                    }
                    eventStickerView("view_demo")
                    val ids = mutableListOf<Int>()
                    // Collects the demo's sticker ids for the demo event log.
                    t.stickers.forEach { ids.add(it.id) }
                    eventLogDemo(activity!!, ids, "demo预览")
                    return
                }
                // Stored so onCheckOrderRes can dismiss the same dialog later.
                dialog = BuyMenuDialog(activity!!, pData, t.image_url)
                dialog!!.showPopupWindow()
            }

            override fun onFail(code: String?, msg: String?) {
                if (msg != null) ToastHelper.showToast(activity, msg)
            }
        })
    }

    //购买支付弹窗
    var dialog: BuyMenuDialog? = null
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it touches the dialog; the success toast shows even when no
     * dialog was opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckOrderRes(param: EventBusNotice.CheckOrderRes) {
        if (dialog != null) dialog!!.dismiss()
        ToastHelper.showToast(activity, "支付成功")
    }
}
