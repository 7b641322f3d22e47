/*
 * Shows the signed-in user's like notifications in a paged list and reports them as read. initView
 * registers with EventBus, binds each MessageBean into an item_like row, and loads the first page
 * when logged in. Scrolling to the bottom requests the next page. messageLikes replaces the list
 * on page 0 and appends on later pages, while hasMore and isLoadMore gate paging. Hiding or
 * destroying the fragment calls messageRead, which posts NoticeChanged whether the request
 * succeeds or fails.
 */
package com.dalnoria.funpet.homepage.fragment

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.adapter.CommonAdapter
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.entity.MessageBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.OnBottomListener
import com.dalnoria.funpet.utils.RecyclerViewScrollListener
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.getFormatDateString
import com.dalnoria.funpet.utils.showResizeImg
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : BaseFragment() {
    /**
     * Backing list of the adapter; it is cleared and refilled in place, and each change is
     * followed by notifyDataSetChanged.
     */
    var datas: MutableList<MessageBean> = mutableListOf()
    /**
     * True while a scroll-triggered page is in flight, so repeated bottom events cannot raise page
     * twice; it is reset by non-empty data or by a failure.
     */
    var isLoadMore = false
    /**
     * Becomes false on an empty page or when logged out, which stops scroll paging until a
     * non-empty response sets it again.
     */
    var hasMore = true
    override fun initView(view: View?) {
        EventBus.getDefault().register(this)
        // Page size sent with every messageLikes request.
        size = 50
        ll_no_datas.visibility =  View.GONE
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = object :
            CommonAdapter<MessageBean>(context, R.layout.item_like, datas) {
            override fun convert(holder: ViewHolder?, t: MessageBean?, position: Int) {
                if (holder != null && t != null) {

                    // The red dot shows only for messages whose is_readed is false.
                    holder.setVisible(R.id.new_message_red_point,t.is_readed==false)
                    // Empty post content is replaced by a fixed word so the sentence still names
                    // something.
                    val postText :String = if (t.post.content == ""){
                        "帖子"
                    }else{
                        t.post.content
                    }
                    holder.setText(R.id.tv_content, t.user.nickname+"赞了你的 "+postText)
                    // Keeps the first 19 characters, exactly the length of the
                    // yyyy-MM-dd'T'HH:mm:ss pattern, so any trailing fraction or zone is dropped;
                    // a shorter string makes substring throw.
                    val time :String = t.create_at.substring(0,19)
                    holder.setText(R.id.tv_time, getFormatDateString(time,  "yyyy-MM-dd'T'HH:mm:ss",  "MM-dd HH:mm"))

                    val url = Uri.parse(t.user.avatar)
                    showResizeImg(url, holder.getView(R.id.sd_cover),resources.getDimensionPixelOffset(R.dimen.dp_30), resources.getDimensionPixelOffset(R.dimen.dp_30))
                }
            }

        }
        val scrollListener = RecyclerViewScrollListener()
        scrollListener.setBottomListener(object : OnBottomListener{
            override fun onScrollToBottom() {
                // Both flags must allow it; page is raised before the request and stepped back by
                // onFail if the request fails.
                if(hasMore && !isLoadMore) {
                    isLoadMore = true
                    page ++
                    messageLikes()
                }
            }

        })
        recycler_view.addOnScrollListener(scrollListener)
        if (App.isLogin()) {
            messageLikes()
        }
    }

    private fun messageLikes() {
        if (App.isLogin()){
            RequestHelper.messageLikes(activity!!, page, size, object :
                RequestHelper.OnDataBack<List<MessageBean>> {
                override fun onData(pData: List<MessageBean>?) {
                    if (pData != null) {
                        if (pData.isNotEmpty()) {
                            hasMore = true
                            // Page 0 comes from initView or from a reset in onHiddenChanged, so
                            // old rows are dropped and the list jumps to the top.
                            if (page == 0) {
                                recycler_view.scrollToPosition(0)
                                datas.clear()
                            }
                            datas.addAll(pData)
                            ll_no_datas.visibility = View.GONE
                            recycler_view.visibility = View.VISIBLE
                            recycler_view.adapter!!.notifyDataSetChanged()
                            isLoadMore = false
                        } else {
                            // An empty later page keeps the messages shown and only ends paging.
                            if (page == 0) {
                                ll_no_datas.visibility = View.VISIBLE
                                recycler_view.visibility = View.GONE
                                datas.clear()
                                recycler_view.adapter!!.notifyDataSetChanged()
                            }
                            hasMore = false
                        }
                    }
                }

                override fun onFail(code: String?, msg: String?) {
                    ToastHelper.showToast(context,msg)
                    isLoadMore = false
                    // Stepping page back lets the next bottom scroll request the same page again;
                    // page never goes below zero.
                    if (page > 0) page--
                }

            })
        }else{
            // Logged out: the empty view replaces the list and hasMore is cleared, so scrolling
            // requests nothing.
            ll_no_datas.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
            datas.clear()
            recycler_view.adapter!!.notifyDataSetChanged()
            hasMore = false
        }

    }

    private fun messageRead() {
        RequestHelper.messageRead(activity!!, "like", object :
            RequestHelper.OnDataBack<JsonObject> {
            override fun onData(pData: JsonObject?) {
                // Both outcomes post the same NoticeChanged, so listeners refresh their notice
                // state either way.
                EventBus.getDefault().post(EventBusNotice.NoticeChanged(""))
            }

            override fun onFail(code: String?, msg: String?) {
                EventBus.getDefault().post(EventBusNotice.NoticeChanged(""))
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onRefreshMessage(param: EventBusNotice.RefreshMessage){
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (App.isLogin()){
            if (!hidden) {
                // Showing the fragment restarts from page 0, so the response replaces the whole
                // list.
                page = 0
                messageLikes()
            } else {
                messageRead()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks likes read before unregistering from EventBus.
        messageRead()
        EventBus.getDefault().unregister(this)
    }
}
