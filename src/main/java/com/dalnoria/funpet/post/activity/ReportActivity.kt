/*
 * Shows a single-choice list of four fixed report reasons and submits the chosen one for the post
 * whose id arrived in the intent. The base list activity builds the list from the adapter and
 * layout overrides; refresh and load-more are turned off here, so both refresh callbacks stay
 * empty. Row clicks write selectIndex, rebinding reads it to mark the chosen row, and the commit
 * button reads it to pick the reason passed to reportPost.
 */
package com.dalnoria.funpet.post.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kwad.sdk.R as KwadR
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseListActivity
import com.dalnoria.funpet.base.adapter.CommonAdapter
import com.dalnoria.funpet.utils.AppUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.adapter.recyclerview.base.ViewHolder

class ReportActivity : BaseListActivity() {
    private val datas = listOf("广告内容","不友善内容","违法违规内容","其他")
    /**
     * -1 means no reason chosen yet, so commit does nothing until a row is tapped; after that it
     * stays within 0..3.
     */
    private var selectIndex = -1
    /**
     * Read lazily on first use; a missing "id" extra gives 0, which is sent as "0".
     */
    private val id by lazy{
        intent.getIntExtra("id",0)
    }
    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).isEnableRefresh=false
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).isEnableLoadmore=false
        setActionBar(R.layout.activity_actionbar)
        findViewById<RelativeLayout>(R.id.action_bar).findViewById<TextView>(R.id.tv_title).text = resources.getString(R.string.report)
        findViewById<RelativeLayout>(R.id.action_bar).findViewById<View>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.action_bar).findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
            AppUtil.setImmerseLayoutPadding(applicationContext, findViewById<RelativeLayout>(R.id.action_bar).findViewById(R.id.rl_title))
        setBottomLayout(R.layout.bottom_report)
        findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<View>(R.id.tv_commit).setOnClickListener{
            // This guard keeps datas[selectIndex] from being read at index -1.
            if(selectIndex!=-1){
                reportPost(id.toString(),datas[selectIndex])
            }
        }
        notifyAdapter()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> = object : CommonAdapter<String>(applicationContext,R.layout.item_report,datas){
        override fun convert(holder: ViewHolder?, t: String?, position: Int) {
            holder?.let{
                t?.let{
                    holder.setText(R.id.tv_name,it)
                    // A row is marked only when its position equals selectIndex, so one row or
                    // none shows as selected.
                    holder.getView<View>(KwadR.id.checkbox).isSelected=position==selectIndex
                    holder.getView<View>(R.id.rl_root).setOnClickListener{
                        if(position!=selectIndex){
                            selectIndex=position
                        }
                        // Rebinds every row so the previous choice is cleared: with row 1
                        // selected, tapping row 3 sets selectIndex to 3, and the rebind unmarks
                        // row 1 and marks row 3.
                        notifyDataSetChanged()
                    }
                }
            }
        }

    }

    /**
     * Returning null means the rows get no divider decoration.
     */
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }
}
