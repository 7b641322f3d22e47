/*
 * Shows community posts in a two-column staggered grid and loads them page by page from
 * RequestHelper.posts. initView sets up the grid, adapter and scroll listener, then requests the
 * first page. Reaching the bottom bumps page and requests the next one, with isLoadMore and
 * postsHasMore gating further requests. A RefreshCommunity event resets page to 0, and that
 * response replaces the list instead of appending. Each response is merged into the shared list,
 * de-duplicated by id, and the adapter is told which rows changed.
 */
package com.dalnoria.funpet.homepage.fragment

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.MainActivity
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.CommunityItemDecoration
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.OnBottomListener
import com.dalnoria.funpet.utils.RecyclerViewScrollListener
import com.dalnoria.funpet.utils.showPostDetailActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_excellent.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *@描述： 社区界面
 */

class CommunityFragment : BaseFragment() {
    var isLoadMore = false
    val list = mutableListOf<PostBean>()
    /**
     * Width of one column: screen width minus 35dp of spacing, halved with integer division. If
     * dip2px returns 105 for 35, a 1080-pixel screen gives (1080 - 105) / 2 = 487. It is computed
     * on first use, and the activity must then be a MainActivity.
     */
    val imgWidth: Int by lazy {
        ((activity as MainActivity).screenWidth - AppUtil.dip2px(
            context,
            35
        )) / 2
    }

    override fun initView(view: View?) {
        // The guard matters because EventBus throws if the same subscriber registers twice, which
        // would happen if initView ran again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val staggeredGridLayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With no animator, notify calls redraw rows without change animations.
        recycler_view.itemAnimator = null
        recycler_view.layoutManager = staggeredGridLayoutManager
        // Adding the decoration only once stops the spacing from stacking up when initView runs
        // again on the same view.
        if (recycler_view.itemDecorationCount == 0) {
            val itemDecoration = CommunityItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.dp_5)
            )
            recycler_view.addItemDecoration(itemDecoration)
        }
        val recyclerViewScrollListener = RecyclerViewScrollListener()
        recyclerViewScrollListener.setBottomListener(object : OnBottomListener {
            override fun onScrollToBottom() {
                // isLoadMore blocks a second page request while one is still pending. page is
                // raised before posts() so that the request reads the next page number.
                if (postsHasMore && !isLoadMore) {
                    isLoadMore = true
                    page++
                    posts()
                }
            }
        })
        recycler_view.addOnScrollListener(recyclerViewScrollListener)
        recycler_view.adapter = object : CommonAdapter<PostBean>(
            context,
            R.layout.item_post_list,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: PostBean?, position: Int) {
                if (holder != null && t != null) {
                    val coverParams = holder.getView<View>(R.id.sd_cover).layoutParams as
                            LinearLayout.LayoutParams
                    coverParams.width = imgWidth
                    // The height keeps the cover's aspect ratio at the column width. A 600×800
                    // cover at width 487 gives 800 / 600 × 487 ≈ 649.3, which truncates to 649.
                    coverParams.height =
                        (t.cover.height.toFloat() / t.cover.width * imgWidth).toInt()
                    holder.getView<View>(R.id.sd_cover).layoutParams = coverParams
                    holder.getView<View>(R.id.sd_cover).setPadding(
                        resources.getDimensionPixelOffset(R.dimen.dp_1),
                        resources.getDimensionPixelOffset(R.dimen.dp_1),
                        resources.getDimensionPixelOffset(R.dimen.dp_1),
                        0
                    )
                    val imageUrl = Uri.parse(t.cover.image_url)
                    val draweeView = holder.getView<SimpleDraweeView>(R.id.sd_cover)
                    showResizeImg(imageUrl, draweeView, coverParams.width, coverParams.height)
                    val avatarUrl = Uri.parse(t.creator.avatar)
                    val avatarDraView = holder.getView<SimpleDraweeView>(R.id.sd_avatar)
                    showResizeImg(
                        avatarUrl, avatarDraView,
                        resources.getDimensionPixelOffset(R.dimen.dp_13),
                        resources.getDimensionPixelOffset(R.dimen.dp_13)
                    )
                    // The tag and title views are hidden when their text is empty.
                    holder.setVisible(R.id.tv_offical_tag, t.view_tag != "")
                    holder.setText(R.id.tv_offical_tag, t.view_tag)
                    holder.setVisible(R.id.tv_post_title, t.content != "")
                    holder.setText(R.id.tv_post_title, t.content)
                    // A creator id of 0 shows the "user deleted" string instead of a nickname.
                    holder.setText(
                        R.id.tv_name,
                        if (t.creator.id == 0) resources.getString(R.string.user_deleted) else t
                            .creator.nickname
                    )
                    holder.setText(R.id.tv_like, t.like_count.toString())
                    holder.getView<View>(R.id.tv_like).isSelected = t.is_liked
                    // Passes the opposite of the current like state, so each tap toggles it. The
                    // row position and the list are passed along so MainActivity can update this
                    // row.
                    holder.getView<View>(R.id.tv_like).setOnClickListener {
                        (activity as MainActivity).like(
                            t,
                            position,
                            !t.is_liked,
                            recycler_view
                        )
                    }
                    holder.getView<View>(R.id.ll_root).setOnClickListener {
                        if (activity != null) {
                            showPostDetailActivity(activity!!, t.id.toString(), 0, false)
                        }
                    }
                }
            }
        }
        // Runs the first load with whatever value page currently has.
        posts()
    }

    var postsHasMore = true
    private fun posts() {
        if (activity == null) return
        // Captures the page at request time, because page may change before the callback arrives.
        val requested = page
        RequestHelper.posts(activity!!, page, size, object :
            RequestHelper.OnDataBack<MutableList<PostBean>> {
            override fun onData(pData: MutableList<PostBean>?) {
                if (pData == null) return
                // The safe call skips the update when the fragment's view no longer exists.
                if (recycler_view?.adapter != null) {
                    if (pData.size > 0) {
                        postsHasMore = true
                        // Page 0 replaces the list; later pages append to it. The page asked for
                        // counts, as a refresh may have reset page since.
                        if (requested == 0) list.clear()
                        val oldCount = list.size
                        list.addAll(pData)
                        // distinctBy keeps the first item for each id, so an overlapping page adds
                        // fewer rows. For example, 20 old rows plus 10 new rows, 2 of them
                        // duplicates, gives 28 rows and inserts the range (20, 8).
                        val distinctList = list.distinctBy { it.id }
                        list.clear()
                        list.addAll(distinctList)
                        if (requested == 0) {
                            // On a first page or a refresh, the grid jumps to the top and redraws
                            // every row.
                            recycler_view.scrollToPosition(0)
                            recycler_view.adapter!!.notifyDataSetChanged()
                        } else {
                            // The appended range starts at the list size before the append.
                            recycler_view.adapter!!.notifyItemRangeInserted(oldCount, list.size - oldCount)
                        }
                        isLoadMore = false
                    } else {
                        // An empty page stops bottom-scroll loading until a later non-empty
                        // response sets this back to true.
                        postsHasMore = false
                    }
                }
            }

            override fun onFail(code: String?, msg: String?) {
                isLoadMore = false
                // Steps page back so the next bottom scroll retries the same page, and never lets
                // it drop below 0.
                if (page > 0) page--
            }
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_excellent
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters in onDestroy to match the registration in initView.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Handled on the main thread. It resets page to 0 so the response replaces the list instead of
     * appending to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCommunity(event: EventBusNotice.RefreshCommunity) {
        page = 0
        posts()
    }
}
