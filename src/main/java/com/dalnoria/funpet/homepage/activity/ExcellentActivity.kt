/*
 * Lists recommended articles in a vertical RecyclerView, reusing the sticker-library layout with
 * its own title. The adapter is bound to the mutable list field, which articles() fills from
 * RequestHelper.articles and then refreshes with notifyDataSetChanged. Each row shows the article
 * image at a fixed 16:9 size derived from the screen width, along with its title, and opens the
 * article's URL in a web view on tap.
 */
package com.dalnoria.funpet.homepage.activity

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.ArticleBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.eventCommunityGoodsView
import com.dalnoria.funpet.utils.showResizeImg
import com.dalnoria.funpet.utils.showWebViewActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_sticker_library.*

class ExcellentActivity : CommonActivity() {
    override fun intiLayout() = R.layout.activity_sticker_library

    // The adapter holds this same list by reference, so changes show only after
    // notifyDataSetChanged is called.
    var list = mutableListOf<ArticleBean>()

    override fun initView() {
    }

    override fun initData() {
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)
        tv_title.text = resources.getString(R.string.excellent_recommend)

        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener {
            finish()
        }

        recycler_view.layoutManager = LinearLayoutManager(applicationContext)

        recycler_view.adapter =
            object : CommonAdapter<ArticleBean>(applicationContext, R.layout.item_excellent, list) {
                override fun convert(holder: ViewHolder?, t: ArticleBean?, position: Int) {
                    if (holder != null && t != null) {
                        val view = holder.getView<View>(R.id.sd_img)
                        // Every row's image view gets the same computed size, and that size is
                        // also passed to showResizeImg so the loaded image matches the view.
                        val layoutParams = view?.layoutParams as ViewGroup.LayoutParams
                        layoutParams.width = imgWidth
                        layoutParams.height = imgHeight
                        holder.getView<View>(R.id.sd_img).layoutParams = layoutParams

                        val parse = Uri.parse(t.image)
                        showResizeImg(parse,
                            holder.getView<SimpleDraweeView>(R.id.sd_img),
                            layoutParams.width,
                            layoutParams.height
                        )
                        holder.getView<TextView>(R.id.tv_text).text = t.title
                        // The tap calls eventCommunityGoodsView and then opens content_url with
                        // the article title as the page title.
                        holder.getView<View>(R.id.rl_root).setOnClickListener {
                            eventCommunityGoodsView()
                            showWebViewActivity(this@ExcellentActivity, t.content_url, t.title)
                        }
                    }
                }
            }

        articles()
    }

    override fun isImmerse(): Boolean {
        return true
    }

    private fun articles() {
        RequestHelper.articles(this, object : RequestHelper.OnDataBack<List<ArticleBean>> {
            override fun onFail(code: String?, msg: String?) {
            }

            override fun onData(pData: List<ArticleBean>?) {
                // Null, empty or failed responses leave the current list untouched, and onFail
                // does nothing. When page is 0 the list is replaced; otherwise the new articles
                // are appended.
                if (pData != null && pData.isNotEmpty() && recycler_view.adapter != null) {
                    if (page == 0) {
                        list.clear()
                    }

                    list.addAll(pData)

                    recycler_view.adapter!!.notifyDataSetChanged()
                }
            }
        })
    }

    // The screen width minus a 15dp margin on each side; for example, a 1080px screen where dip2px
    // gives 45 yields 1080 - 45 * 2 = 990px.
    val imgWidth: Int by lazy { screenWidth - AppUtil.dip2px(applicationContext, 15) * 2 }
    // Integer 16:9 height, rounded down: 990 * 9 / 16 = 556.
    val imgHeight: Int by lazy { imgWidth * 9 / 16 }

}
