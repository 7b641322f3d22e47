/*
 * Shows a one-column list of articles, each with a 16:9 cover and a title; tapping a row calls
 * eventCommunityGoodsView and then opens the article's content_url in a web view titled with the
 * article title. initView builds the adapter over the shared list and makes a single articles()
 * request. A non-empty response fills the list, replacing it only when page is 0, and redraws
 * every row.
 */
package com.dalnoria.funpet.homepage.fragment

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.MainActivity
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.entity.ArticleBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.eventCommunityGoodsView
import com.dalnoria.funpet.utils.showResizeImg
import com.dalnoria.funpet.utils.showWebViewActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_excellent.*

/**
 *@描述： 精选界面
 */

class ExcellentFragment : BaseFragment() {
    var list = mutableListOf<ArticleBean>()
    // Cover width is the screen width minus a 15dp margin on each side. If dip2px returns 45 for
    // 15, a 1080-pixel screen gives 1080 - 90 = 990.
    val imgWidth: Int by lazy { (activity as MainActivity).screenWidth - AppUtil.dip2px(context,15)*2}
    // Height is 9/16 of the width with integer division. For a width of 990, 990 × 9 / 16 =
    // 556.875, which becomes 556.
    val imgHeight:Int by lazy {  imgWidth * 9 / 16 }

    override fun initView(view: View?) {
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = object : CommonAdapter<ArticleBean>(
            context,R.layout.item_excellent, list ) {
            override fun convert(holder: ViewHolder?, t: ArticleBean?, position: Int) {
                if (holder == null || t == null ) return
                // Skips binding when detached, because the click handler below relies on activity
                // being non-null.
                if (activity== null ) return
                val  draweeView = holder.getView(R.id.sd_cover) as SimpleDraweeView?
                val coverParams = draweeView?.layoutParams
                        as ViewGroup.LayoutParams
                coverParams.width = imgWidth
                coverParams.height = imgHeight
                holder.getView<View>(R.id.sd_cover).layoutParams = coverParams
                val imageUrl = Uri.parse(t.image)
                showResizeImg(imageUrl,holder.getView(R.id.sd_cover),coverParams.width,coverParams.height)
                holder.getView<TextView>(R.id.tv_text).text = t.title
                holder.getView<View>(R.id.rl_root).setOnClickListener {
                    eventCommunityGoodsView()
                    showWebViewActivity(activity!!,t.content_url,t.title)
                }
            }
        }
        articles()
    }

    private fun articles() {
        if (activity == null) return
        RequestHelper.articles(activity!!,object :
            RequestHelper.OnDataBack<MutableList<ArticleBean>> {
            override fun onData(pData: MutableList<ArticleBean>?) {
                // A null or empty response leaves the current list untouched.
                if (pData == null ||pData.size <= 0) return
                if (recycler_view.adapter != null) {
                    // Clears the list only when page is 0; nothing in this class changes page.
                    if (page == 0) list.clear()
                    list.addAll(pData)
                    recycler_view.adapter!!.notifyDataSetChanged()
                }
            }

            // Failures are ignored, so the list keeps whatever it showed before.
            override fun onFail(code: String?, msg: String?) {

            }

        })
    }

    // Uses the same layout as CommunityFragment, and both rely on its recycler_view.
    override fun getLayoutId(): Int {
        return R.layout.fragment_excellent
    }
}
