/*
 * Shows one topic as a refreshable list whose first row is the topic's TopicInfoBean and whose
 * later rows are its PostBean posts, fetched page by page. Opening the screen or pulling to
 * refresh calls topicInfo, which puts the topic in place and then chains into topicList, while
 * load-more calls only topicList with the next page. The datas list and the page counter tie these
 * callbacks together, and postsHasMore carries the last page's result to the list footer. Tapping
 * the bottom bar checks the storage permission, stores the topic in App.instance and opens the
 * album picker.
 */
package com.dalnoria.funpet.hot_activity.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseListActivity
import com.dalnoria.funpet.homepage.activity.IntelligentAlbumActivity
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.hot_activity.adapter.HotActivityAdapter
import com.dalnoria.funpet.hot_activity.entity.TopicInfoBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.PermissionUtils
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventTabPost
import com.dalnoria.funpet.utils.showActivityDetailActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 热门活动
 */
class HotActivity : BaseListActivity(), MultiItemTypeAdapter.OnItemClickListener {

    /**
     * Topic id from the launching intent's "id" extra, read once on first use; with no extra it is
     * 0, and that 0 is sent in both requests.
     */
    private val id: Int by lazy { intent.getIntExtra("id",0) }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so RefreshList events reach onRefreshList
        // only while this screen exists.
        EventBus.getDefault().register(this)
        setBackground(resources.getDrawable(R.color.white))
        setActionBar(R.layout.activity_actionbar)
        findViewById<TextView>(R.id.tv_title).text = "热门活动"
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        AppUtil.setImmerseLayoutPadding(
            applicationContext,
            findViewById<View>(R.id.ll_action_bar)
        )
        setBottomLayout(R.layout.bottom_hot_activity)
        findViewById<RelativeLayout>(R.id.bottom_layout).setOnClickListener {
            // The tap is ignored until topicInfo has put the TopicInfoBean at index 0, because
            // checkPermission reads datas[0] as that type.
            if (datas.size > 0) {
                checkPermission()
            }
        }
        (adapter as HotActivityAdapter).setOnItemClickListener(this)
        // The failure branch of topicInfo or either branch of topicList dismisses this dialog.
        showLoadingDialog()
        topicInfo()
    }

    /**
     * Both branches do the same work: publishType 3 and the topic's name and id go to
     * App.instance, eventTabPost is called, and IntelligentAlbumActivity opens with MAX_SIZE and
     * TYPE of 3. Without the permission, that work waits for request 10001 to be granted; a denial
     * only shows the permission_deny toast.
     */
    private fun checkPermission() {
        if (!AndPermission.hasPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            PermissionUtils(applicationContext).checkPermission(
                10001,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        // Only the request code this method sent, 10001, leads on to the album.
                        if (requestCode == 10001) {
                            App.instance.publishType = 3
                            App.instance.topicName = (datas[0] as TopicInfoBean).name
                            App.instance.topicId = (datas[0] as TopicInfoBean).id
                            eventTabPost()
                            startActivity(
                                Intent(
                                    this@HotActivity,
                                    IntelligentAlbumActivity::class.java
                                ).putExtra("MAX_SIZE", 3)
                                    .putExtra("TYPE", 3)
                            )
                        }
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        ToastHelper.showToast(
                            applicationContext,
                            resources.getString(R.string.permission_deny)
                        )
                    }
                }
            )
        } else {
            App.instance.publishType = 3
            App.instance.topicName = (datas[0] as TopicInfoBean).name
            App.instance.topicId = (datas[0] as TopicInfoBean).id
            eventTabPost()
            startActivity(
                Intent(this, IntelligentAlbumActivity::class.java).putExtra("MAX_SIZE", 3)
                    .putExtra("TYPE", 3)
            )
        }


    }

    /**
     * Row 0 holds the TopicInfoBean and the rows after it hold PostBean items in page order;
     * setAdapter hands this list to HotActivityAdapter.
     */
    val datas = mutableListOf<Any>()
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return HotActivityAdapter(
            this,
            datas,
            screenWidth,
            findViewById<RecyclerView>(R.id.recycler_view)
        )
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Only a tap on a row's ll_root view opens the detail screen, and that row is read as a
     * PostBean.
     */
    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        if (view == null) return
        when (view.id) {
            R.id.ll_root -> {
                showActivityDetailActivity(this, (datas[position] as PostBean).id)
            }
        }
    }

    /**
     * Returning true consumes long presses, so nothing else happens on them.
     */
    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return true
    }

    /**
     * Refresh starts again at page 0 through topicInfo, which clears the rows only once the new
     * topic arrives.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        page = 0
        topicInfo()
    }

    /**
     * The page moves forward before the request, and topicList's failure branch moves it back:
     * page 1 becomes 2, and a failed request returns it to 1, so the next load-more asks for 2
     * again.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        page++
        topicList()
    }

    /**
     * Whether the last posts page had any items; it starts true and is passed to finishLoadmore on
     * every finish.
     */
    private var postsHasMore = true

    /**
     * The list is cleared only when the topic info arrives. On failure the old rows stay in place,
     * and the loading dialog and refresh state are closed.
     */
    private fun topicInfo() {
        RequestHelper.topicInfo(this,id, object : RequestHelper.OnDataBack<TopicInfoBean> {
            override fun onFail(code: String?, msg: String?) {
                if (msg != null) {
                    ToastHelper.showToast(this@HotActivity, msg)
                }
                dismissLoadingDialog()
                notifyFinish()
            }

            override fun onData(pData: TopicInfoBean?) {
                if (pData != null) {
                    datas.clear()
                    datas.add(pData)
                    // Posts are requested only after the topic row is in place, so they are
                    // appended behind it.
                    topicList()
                }
            }

        })
    }

    private fun topicList() {
        RequestHelper.topicList(this,id,
            page,
            object : RequestHelper.OnDataBack<MutableList<PostBean>?> {
                override fun onFail(code: String?, msg: String?) {
                    if (msg != null) {
                        ToastHelper.showToast(this@HotActivity, msg)
                    }
                    // A failed load-more page is asked for again next time, and a refresh that
                    // already cleared the rows shows that.
                    if (page > 0) page--
                    dismissLoadingDialog()
                    notifyFinish()
                    notifyAdapter()
                }

                override fun onData(pData: MutableList<PostBean>?) {
                    if (pData != null) {
                        // A page with 0 posts sets this false, and that false then goes to
                        // finishLoadmore; a null list leaves both the flag and the rows unchanged.
                        postsHasMore = pData.size > 0
                        datas.addAll(pData)
                    }
                    dismissLoadingDialog()
                    notifyFinish()
                    notifyAdapter()
                }

            })
    }

    private fun notifyFinish() {
        finishRefresh()
        finishLoadmore(postsHasMore)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate; without it, EventBus would keep a
        // reference to this finished activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * A RefreshList event, delivered on the main thread, starts autoRefresh of this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshList(param: EventBusNotice.RefreshList) {
        autoRefresh()
    }

}
