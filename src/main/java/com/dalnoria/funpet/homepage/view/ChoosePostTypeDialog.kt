/*
 * Popup offering two kinds of post. Either choice dismisses the popup, records a publish type on
 * the App instance (0 for a normal post, 4 for a wiki post) and calls eventTabPost. It then opens
 * the next screen: the album picker for a normal post, or PublishActivity with an empty image list
 * for a wiki post.
 */
package com.dalnoria.funpet.homepage.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.activity.PublishActivity
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.eventTabPost
import com.dalnoria.funpet.utils.showIntelligentAlbumActivity
import razerdp.basepopup.BasePopupWindow

class ChoosePostTypeDialog(val activity: Activity) : BasePopupWindow(activity), View.OnClickListener {
    private val sendPostBtn: View
    private val sendWikiPostBtn: View

    init {
        sendPostBtn = findViewById(R.id.tv_send_post)
        sendPostBtn.setOnClickListener(this)
        sendWikiPostBtn = findViewById(R.id.tv_send_wiki_post)
        sendWikiPostBtn.setOnClickListener(this)

    }

    override fun getClickToDismissView(): View? {
        return findViewById(R.id.root)
    }

    override fun onCreatePopupView(): View? {
        return createPopupById(R.layout.dialog_choose_post_type)
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    override fun initAnimaView(): View? {
        return null
    }


    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.tv_send_post -> {
                dismiss()
                App.instance.setPublishType(0)
                eventTabPost()
                showIntelligentAlbumActivity(activity,3)
            }
            R.id.tv_send_wiki_post -> {
                dismiss()
                App.instance.setPublishType(4)
                eventTabPost()
                // The empty IMAGES list is passed explicitly, so the activity receives a list with
                // no images rather than no extra at all.
                activity.startActivity(Intent(activity, PublishActivity::class.java).putExtra("IMAGES", arrayListOf<String>()))
            }
        }
    }

    fun showDialog(anchorViewResid: Int) {
        // The negative offset of 160 dp, converted to pixels for this activity, moves the popup
        // upward from where the anchor would place it.
        setOffsetY(-AppUtil.dip2px(activity,160))
        showPopupWindow(anchorViewResid)
    }
}
