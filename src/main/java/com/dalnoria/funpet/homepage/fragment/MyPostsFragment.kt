/*
 * Lists the signed-in user's own posts for one tab, paging through RequestHelper.getMyPosts with
 * refresh and load-more callbacks from BaseListFragment. The tab index read in initView picks the
 * layout. Index 0 gets a two-column staggered grid of post cards with spacing, and any other index
 * gets a linear list built by HotActivityAdapter; position + 1 is sent as the post type. onRefresh
 * resets page to 0 and onLoadmore advances it while hasMore holds. getMyPosts then replaces or
 * extends datas, notifies the adapter, stops both spinners and reports hasMore through
 * setMorePagers.
 */
package com.dalnoria.funpet.homepage.fragment

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dalnoria.funpet.App
import com.dalnoria.funpet.MainActivity
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseActivity
import com.dalnoria.funpet.base.fragment.BaseListFragment
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.hot_activity.adapter.HotActivityAdapter
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.CommunityItemDecoration
import com.dalnoria.funpet.utils.showActivityDetailActivity
import com.dalnoria.funpet.utils.showPostDetailActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class MyPostsFragment : BaseListFragment(), MultiItemTypeAdapter.OnItemClickListener{

    // tab index from the arguments; position + 1 is sent as the post type
    private var position = 0
    /**
     * Shared item list for whichever adapter setAdapter returns; it is mutated in place and then a
     * notifyAdapter call follows.
     */
    private var datas   : MutableList<Any> = mutableListOf()
    /**
     * Splits the screen width, less 35dp of spacing, between two columns; for example 1080 px and
     * 105 px for 35dp give (1080 - 105) / 2 = 487 with integer division. It requires the host to
     * be MainActivity and is computed on first use.
     */
    private val imgWidth: Int by lazy {
        ((activity as MainActivity).screenWidth - AppUtil.dip2px(
            context,
            35
        ))/2
    }
    /**
     * Cleared by an empty page; while false, onLoadmore leaves page unchanged and requests
     * nothing.
     */
    private var hasMore = true

    /**
     * setAdapter, setRecyclerViewLayoutManager and setRecyclerViewItemDecoration all branch on
     * position, so position must be read before they run; without the argument it stays 0.
     */
    override fun initView() {
        val bundle = arguments
        if (null != bundle) {
            position = bundle.getInt("POSITION")
        }

    }
    /**
     * The click listener is attached only after notifyAdapter, and the cast assumes the adapter is
     * a MultiItemTypeAdapter.
     */
    override fun initData() {
        notifyAdapter()
        (recyclerView.adapter as MultiItemTypeAdapter<*>).setOnItemClickListener(this)
        refreshList()
    }

    /**
     * Scrolls to the top first, so the refreshed page 0 is shown from its start.
     */
    fun refreshList(){
        recyclerView.scrollToPosition(0)
        autoRefresh()
    }
    override fun onRefresh(refreshlayout: RefreshLayout) {
        super.onRefresh(refreshlayout)
        page = 0
        getMyPosts()
    }
    /**
     * hasMore is checked before page is raised, so no request goes out past the last page.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        super.onLoadmore(refreshlayout)
        if (hasMore){
            page ++
            getMyPosts()
        }
    }
    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return when(position){
            0 -> {
                // Item animations are turned off for the grid tab only.
                recyclerView.itemAnimator = null
                object : CommonAdapter<Any>(
                    context,
                    R.layout.item_post_list,
                    datas
                ) {
                    override fun convert(holder: ViewHolder?, t: Any?, i: Int) {
                        val user = App.instance.userBean
                        // A row is bound only when a user is signed in and the item is a PostBean;
                        // every card shows the signed-in user's avatar and nickname.
                        if (holder != null && t != null && user!=null && t is PostBean) {
                            val view = holder.getView<View>(R.id.sd_cover)
                            val params = view.layoutParams as LinearLayout.LayoutParams
                            params.width = imgWidth
                            // Keeps the cover's aspect ratio: a cover of width 800 and height 600
                            // at imgWidth 487 gives 487 * 0.75 = 365. A zero height or width falls
                            // back to a square.
                            params.height = if (t.cover.height==0 || t.cover.width==0){ imgWidth }else{ (imgWidth*(t.cover.height.toFloat()/t.cover.width)).toInt() }
                            holder.getView<View>(R.id.sd_cover).layoutParams = params
                            holder.getView<View>(R.id.sd_cover).setPadding(resources.getDimensionPixelOffset(R.dimen.dp_1),resources.getDimensionPixelOffset(R.dimen.dp_1),resources.getDimensionPixelOffset(R.dimen.dp_1),0)
                            val url = Uri.parse(t.cover.image_url)
                            showResizeImg(url, holder.getView(R.id.sd_cover),params.width, params.height)
                            val headUrl = Uri.parse(user.avatar)
                            showResizeImg(headUrl, holder.getView(R.id.sd_avatar),resources.getDimensionPixelOffset(R.dimen.dp_13), resources.getDimensionPixelOffset(R.dimen.dp_13))
                            // The tag and the title are hidden when their text is empty.
                            holder.setVisible(R.id.tv_offical_tag, t.view_tag != "")
                            holder.setText(R.id.tv_offical_tag, t.view_tag)
                            holder.setVisible(R.id.tv_post_title, t.content != "")
                            holder.setText(R.id.tv_post_title, t.content)
                            holder.setText(R.id.tv_name, user.nickname)
                            holder.setText(R.id.tv_like, t.like_count.toString())
                            // The selected state mirrors is_liked, and a tap asks MainActivity to
                            // set the opposite state for this item at index i.
                            holder.getView<View>(R.id.tv_like).isSelected = t.is_liked
                            holder.getView<View>(R.id.tv_like).setOnClickListener {
                                (activity as MainActivity).like(t, i, !t.is_liked, recyclerView)
                            }
                            holder.getView<View>(R.id.ll_root).setOnClickListener {
                                activity?.let {
                                    // Opens the post detail page with the post id as a string.
                                    showPostDetailActivity(it,t.id.toString(),1,false)
                                }
                            }
                        }

                    }
                }
            }
            1 -> {
                // Tab 1 and any other index use the same HotActivityAdapter setup with a linear
                // layout and no decoration.
                HotActivityAdapter(activity!! ,datas, (activity as BaseActivity).screenWidth, recyclerView)
            }
            else -> {
                HotActivityAdapter(activity!! ,datas, (activity as BaseActivity).screenWidth, recyclerView)
            }
        }
    }
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return if(position == 0) {
            StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        }else{
            LinearLayoutManager(context)
        }
    }
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return if(position == 0) {
            // Spacing of dp_5 between grid cells, for the grid tab only.
            CommunityItemDecoration(resources.getDimensionPixelOffset(R.dimen.dp_5))
        }else{
            null
        }
    }
    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // Only clicks on ll_root open a detail page; the item at that index is cast to PostBean.
        when (view?.id) {
            R.id.ll_root -> {
                showActivityDetailActivity(activity!!,(datas[position] as PostBean).id)
            }
        }
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        // Returning true consumes the long press without any action.
        return true
    }
    /**
     * 获取我的帖子
     */
    private fun getMyPosts() {
        if (App.isLogin()) {
            // page and size come from BaseListFragment; position + 1 selects the post type for
            // this tab.
            RequestHelper.getMyPosts(activity!!, page, size, position+1, object : RequestHelper.OnDataBack<List<PostBean>> {
                override fun onData(pData: List<PostBean>?) {
                    if (pData != null) {
                        if (pData.isNotEmpty()) {
                            hasMore = true
                            var len = datas.size
                            if (page == 0) {
                                recyclerView.scrollToPosition(0)
                                // pData is non-empty here, so this passes false and hides the
                                // empty view.
                                setNoDataView(pData.size == 0)
                                datas.clear()
                                // After clear() this is 0; on later pages len keeps the size
                                // before the append, where the partial notify starts.
                                len = datas.size
                            }
                            datas.addAll(pData)
                            // Page 0 refreshes the whole list, while later pages notify only from
                            // len, the first appended index.
                            if (page == 0) {
                                notifyAdapter()
                            } else {
                                notifyAdapter(len)
                            }
                            finishLoadmore()
                            finishRefresh()
                        } else {
                            // An empty later page keeps the loaded posts and only ends paging; an
                            // empty page 0 shows the empty view.
                            if (page == 0) {
                                setNoDataView(true)
                                datas.clear()
                                notifyAdapter()
                            }
                            finishRefresh()
                            finishLoadmore()
                            hasMore = false
                        }
                    } else {
                        // A null result changes neither the list nor hasMore; it only stops the
                        // spinners.
                        finishLoadmore()
                        finishRefresh()
                    }
                    // Runs after every data callback, so the load-more state follows the latest
                    // hasMore.
                    setMorePagers(hasMore)
                }

                // A failure stops the spinners and steps page back, so the next load-more asks for
                // the same page again; the list is unchanged.
                override fun onFail(code: String?, msg: String?) {
                    finishLoadmore()
                    finishRefresh()
                    if (page > 0) page--
                }

            })
        }else{
            // Logged out: the empty view is shown and the list is emptied; hasMore is passed on
            // unchanged.
            setNoDataView(true)
            page
            datas.clear()
            notifyAdapter()
            finishLoadmore()
            finishRefresh()
            setMorePagers(hasMore)
        }
    }
}
