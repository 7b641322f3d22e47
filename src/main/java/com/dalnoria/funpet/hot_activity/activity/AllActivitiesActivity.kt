/*
 * Lists the available activities as #name# tags in a flow layout and opens an activity's page when
 * its tag is tapped. initView starts the request and initData attaches an adapter over
 * hotActivityList. The response appends to that list and, if the adapter is already attached,
 * tells it to redraw.
 */
package com.dalnoria.funpet.hot_activity.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.hot_activity.entity.ActivityBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.showHotActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class AllActivitiesActivity : CommonActivity() {
    private val hotActivityList: MutableList<ActivityBean> = ArrayList()

    override fun isImmerse(): Boolean {
        return true
    }

    override fun intiLayout(): Int {
        return R.layout.activity_hot_activities
    }

    override fun initView() {
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.rl_title))
        getPostActivities()
    }

    override fun initData() {
        // If the response arrived before this line, the list passed here is already filled.
        findViewById<TagFlowLayout>(R.id.fl_activity).adapter = object : TagAdapter<ActivityBean>(hotActivityList) {
            override fun getView(parent: FlowLayout, position: Int, t: ActivityBean?): View {
                val item = LayoutInflater.from(applicationContext).inflate(R.layout.item_tag, parent, false) as TextView
                // For example, a name of Cats gives the text #Cats#, and a null item keeps the
                // text the layout inflates with.
                if (t != null) item.text = "#" + t.name + "#"
                return item
            }
        }
        findViewById<TagFlowLayout>(R.id.fl_activity).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
                // position indexes hotActivityList directly, and returning true marks the tap as
                // handled.
                showHotActivity(applicationContext, hotActivityList[position].id)
                return true
            }
        })
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { onBackPressed() }
    }

    private fun getPostActivities() {
        RequestHelper.getPostActivities(this, object : RequestHelper.OnDataBack<List<ActivityBean>?> {
            override fun onData(pData: List<ActivityBean>?) {
                // A null or empty response adds nothing and shows no message.
                if (pData != null && pData.size > 0) {
                    hotActivityList.addAll(pData)
                    // The null check covers a response that arrives before initData has set the
                    // adapter.
                    if (findViewById<TagFlowLayout>(R.id.fl_activity).adapter != null)
                        findViewById<TagFlowLayout>(R.id.fl_activity).adapter.notifyDataChanged()
                }
            }

            override fun onFail(code: String?, msg: String?) {
                if (msg != null)
                    ToastHelper.showToast(applicationContext, msg)
            }
        })
    }
}
