/*
 * Shows a share popup over an activity and, for a post, one action row that either deletes or
 * reports the post. Construction binds clicks, installs a dismiss hook and reads the user's role,
 * and the PostBean constructor then fills in the post fields. Open it through showPopupDialog,
 * which applies those fields to the views, shows the window and dims the activity to half alpha.
 * Every dismissal restores full alpha and then calls the optional OnMyDismissListener.
 */
package com.dalnoria.funpet.homepage.view

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseActivity
import com.dalnoria.funpet.homepage.entity.DialogContent
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.homepage.fragment.CommonDialogFragment
import com.dalnoria.funpet.utils.showReportActivity
import razerdp.basepopup.BasePopupWindow

class SharePopupWindow : BasePopupWindow, View.OnClickListener {
    var activity: Activity
    var bitmap: Bitmap
    interface OnBtnClickListener {
        fun onBtnClick(v: View?)
    }
    /**
     * 添加监听器，接口在上面声明
     */
    var listener: OnBtnClickListener? = null

    interface OnMyDismissListener {
        fun onMyDissmiss()
    }
    var dimissListener: OnMyDismissListener? = null
    /**
     * The primary constructor always overwrites this from the logged-in user, so hasDeleteAuth
     * never sees the initial 0.
     */
    var role = 0
    var isCreator = false
    var showBottomLayout = false
    var id = 0
    var showPostSuccessText = false

    /**
     * Delete is offered to the post's creator or to any role of 98 or more. For example, role 98
     * gives true, while a non-creator with role 1 gets the report action.
     */
    private fun hasDeleteAuth(): Boolean {
        return (isCreator || role >= 98)
    }

    /**
     * This runs at show time rather than at construction, so it sees fields set after the primary
     * constructor. When showBottomLayout is false, the action views stay as the layout inflates
     * them.
     */
    private fun setUI() {
        findViewById<View>(R.id.tv_post_success).visibility = if (showPostSuccessText) View.VISIBLE else View.GONE
        if (showBottomLayout) {
            findViewById<View>(R.id.ll_bottom_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.line).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_icon).setImageResource(if (hasDeleteAuth()) R.mipmap.delete else R.mipmap.report)
            findViewById<TextView>(R.id.tv_btn_name).text = if (hasDeleteAuth()) context.resources.getString(R.string.delete) else context.resources.getString(R.string.report)
        }
    }

    constructor(activity: Activity, bitmap: Bitmap) : super(activity) {
        this.activity = activity
        this.bitmap = bitmap
        bindEvent()
        // Every dismissal, including the one before the delete dialog, undoes the dimming from
        // showPopupDialog before it notifies dimissListener.
        onDismissListener = object : OnDismissListener() {
            override fun onDismiss() {
                setBackgroundAlpha(1f)
                if (dimissListener != null) dimissListener!!.onMyDissmiss()
            }
        }
        // With no logged-in user the role falls back to 1, which is below the delete threshold.
        this.role = if (App.getInstance().userBean != null) App.getInstance().userBean!!.role else 1
    }

    /**
     * This body runs after the primary constructor, so these fields are only in place by the time
     * showPopupDialog calls setUI.
     */
    constructor(activity: Activity, bean: PostBean, bitmap: Bitmap, showPostSuccessText: Boolean) : this(activity, bitmap) {
        isCreator = bean.isCreator()
        showBottomLayout = true
        id = bean.id
        this.showPostSuccessText = showPostSuccessText
    }

    override fun onCreatePopupView(): View {
        return createPopupById(R.layout.dialog_share)
    }

    override fun getClickToDismissView(): View {
        return findViewById(R.id.view)
    }

    /**
     * 绑定事件
     */
    private fun bindEvent() {
        findViewById<View>(R.id.rl_share_wechat).setOnClickListener(this)
        findViewById<View>(R.id.rl_share_qq).setOnClickListener(this)
        findViewById<View>(R.id.rl_share_wechat_circle).setOnClickListener(this)
        findViewById<View>(R.id.rl_share_weibo).setOnClickListener(this)
        findViewById<View>(R.id.rl_bottom).setOnClickListener(this)
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // The same hasDeleteAuth check as in setUI decides whether this row deletes or
            // reports.
            R.id.rl_bottom -> if (hasDeleteAuth()) {
                // The popup closes before the confirm dialog opens, so the dialog appears over an
                // undimmed screen.
                dismiss()
                val content = DialogContent()
                content.title = activity.resources.getString(R.string.attention)
                content.content = activity.resources.getString(R.string.confirm_delete_post)
                // Both the dialog and the delete call cast context to BaseActivity, so the popup
                // must be created from one.
                CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        (context as BaseActivity).deletePost(id.toString(), this@SharePopupWindow)
                    }

                    override fun onClickCancel() {

                    }
                }).show((context as BaseActivity).supportFragmentManager, "SharePopupWindow")
            } else {
                showReportActivity(activity, id)
                dismiss()
            }
            R.id.tv_cancel -> dismiss()
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha            屏幕透明度0.0-1.0 1表示完全不透明
     */
    fun setBackgroundAlpha(bgAlpha: Float) {
        // Writing the attributes back makes the window apply the new alpha. 0.5f dims the activity
        // and 1f restores it.
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    override fun initAnimaView(): View? {
        return null
    }

    fun showPopupDialog() {
        setUI()
        showPopupWindow()
        setBackgroundAlpha(0.5f)
    }

    /**
     * 设置按钮点击监听器
     * @param listener
     */
    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        this.listener = listener
    }

    fun setOnMyDismissListener(listener: OnMyDismissListener) {
        dimissListener = listener
    }
}
