/*
 * The profile tab: shows the logged-in user or a login prompt, a red point for unread like and
 * comment messages, and a pager of three post lists. EventBus is registered in onCreate and
 * unregistered in onDestroy, so the three subscribers refresh the header, the red point and the
 * lists even while the view is not on screen. Unread state is checked on each resume and on
 * refresh events by two parallel requests.
 */
package com.dalnoria.funpet.homepage.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.adapter.BaseFragmentPagerAdapter
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.entity.MessageBean
import com.dalnoria.funpet.homepage.entity.MessageCommentBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.eventMessage
import com.dalnoria.funpet.utils.showCreateUserInfoActivity
import com.dalnoria.funpet.utils.showLoginActivity
import com.dalnoria.funpet.utils.showMessageActivity
import com.dalnoria.funpet.utils.showPetImageSelectActivity
import com.dalnoria.funpet.utils.showResizeImg
import kotlinx.android.synthetic.main.fragment_me.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的：头像昵称（未登录时去登录，登录后编辑资料/退出）、消息、宠物相册、我的帖子
 */
class MeV3Fragment : BaseFragment(), View.OnClickListener {

    // 我的帖子的三个分类，下标+1 即 postType：1 帖子，2 话题，3 百科
    private val postsFragments: List<MyPostsFragment> = (0..2).map { position ->
        MyPostsFragment().apply { arguments = Bundle().apply { putInt("POSITION", position) } }
    }
    /**
     * Lazy because the synthetic views exist only after the layout is inflated. The list order
     * matches the pager positions 0..2.
     */
    private val tabs by lazy { listOf<TextView>(tv_tab_post, tv_tab_topic, tv_tab_wiki) }

    // 登录页和资料页完成后回到第 4 个 tab
    private val meTabIndex = 3

    override fun getLayoutId() = R.layout.fragment_me

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initView(cacheView: View?) {
        AppUtil.setImmerseLayoutPadding(context, actionbar)
        tv_title.text = getString(R.string.tab_me)
        ll_user.setOnClickListener(this)
        ll_my_message.setOnClickListener(this)
        ll_pet_album.setOnClickListener(this)
        tabs.forEach { it.setOnClickListener(this) }
        // Keeping all three pages alive means each list keeps its view, which onRefreshMyPosts
        // needs in order to refresh it.
        view_pager.offscreenPageLimit = postsFragments.size
        view_pager.adapter = BaseFragmentPagerAdapter(childFragmentManager, postsFragments)
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
            }
        })
        // The page change listener fires only on changes, so the first tab is marked by hand.
        tabs[0].isSelected = true
        setUserInfo()
    }

    override fun onResume() {
        super.onResume()
        getUnread()
    }

    private fun setUserInfo() {
        val user = App.instance.userBean
        // Both the login flag and a stored user are required. Otherwise the login prompt shows and
        // the red point is hidden.
        if (App.isLogin() && user != null) {
            tv_nickname.text = user.nickname
            tv_user_hint.text = getString(R.string.edit_user_info)
            showResizeImg(Uri.parse(user.avatar), sd_avatar, resources.getDimensionPixelOffset(R.dimen.dp_60), resources.getDimensionPixelOffset(R.dimen.dp_60))
        } else {
            tv_nickname.text = getString(R.string.click_to_login)
            tv_user_hint.text = ""
            sd_avatar.setImageResource(R.mipmap.icon_cat)
            new_message_red_point.visibility = View.GONE
        }
    }

    /**
     * 取第一页点赞和评论消息，有未读的就显示红点
     */
    private fun getUnread() {
        val act = activity ?: return
        // The null check on the red point skips calls made before the view exists.
        if (!App.isLogin() || new_message_red_point == null) return
        // Shared by both callbacks, so whichever reply comes second keeps any unread found by the
        // first. For example, all likes read followed by one unread comment shows the point, and
        // unread likes followed by read comments keep it. A failed request leaves the point as it
        // was.
        var unread = false
        RequestHelper.messageLikes(act, 0, size, object : RequestHelper.OnDataBack<List<MessageBean>> {
            override fun onData(pData: List<MessageBean>?) {
                unread = unread || pData?.any { !it.is_readed } == true
                // Safe call because the reply may arrive after the view is gone.
                new_message_red_point?.visibility = if (unread) View.VISIBLE else View.GONE
            }

            override fun onFail(code: String?, msg: String?) {}
        })
        RequestHelper.getMessageComments(act, 0, object : RequestHelper.OnDataBack<List<MessageCommentBean>> {
            override fun onData(pData: List<MessageCommentBean>?) {
                unread = unread || pData?.any { !it.is_readed } == true
                new_message_red_point?.visibility = if (unread) View.VISIBLE else View.GONE
            }

            override fun onFail(code: String?, msg: String?) {}
        })
    }

    override fun onClick(v: View?) {
        val act = activity ?: return
        when (v?.id) {
            // Logged in opens the profile editor, otherwise login opens; both receive the tab
            // index to return to.
            R.id.ll_user -> if (App.isLogin()) showCreateUserInfoActivity(act, 1, meTabIndex) else showLoginActivity(act, meTabIndex)
            R.id.ll_my_message -> {
                eventMessage()
                showMessageActivity(act)
            }
            R.id.ll_pet_album -> showPetImageSelectActivity(act)
            // The tapped tab's index in tabs is the page index; the pager listener then updates
            // the selected state.
            R.id.tv_tab_post, R.id.tv_tab_topic, R.id.tv_tab_wiki -> view_pager.currentItem = tabs.indexOf(v as TextView)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshMe(param: EventBusNotice.RefreshMe) {
        setUserInfo()
        getUnread()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeChanged(param: EventBusNotice.NoticeChanged) {
        getUnread()
    }

    /**
     * position 0..2 刷新对应分类，其它值（如登录、退出时的 3）刷新全部
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshMyPosts(param: EventBusNotice.RefreshMyPosts) {
        // For example, position 1 keeps only index 1. Lists without a created view are skipped
        // rather than refreshed.
        postsFragments.filterIndexed { i, _ -> param.position !in 0..2 || i == param.position }
                .forEach { if (it.view != null) it.refreshList() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so events stop arriving after destroy.
        EventBus.getDefault().unregister(this)
    }
}

/** BaseTabActivity 用的名字 */
typealias MeFragment = MeV3Fragment
