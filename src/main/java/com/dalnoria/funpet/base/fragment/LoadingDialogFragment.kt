/*
 * Modal loading dialog showing an animated GIF through a Fresco SimpleDraweeView. It is centered,
 * full width, with no dimming and no cancel on an outside touch. onCreateDialog builds and styles
 * the window, onCreateView inflates the layout and starts the GIF, and show does nothing while the
 * fragment is added.
 */
package com.dalnoria.funpet.base.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.showGifImage

/**
 * 功能：Loading页面
 */
class LoadingDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // For a dialog fragment the container is normally null, so this returns the inflated
        // layout itself.
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, container)
        val sdLoading = root.findViewById<SimpleDraweeView>(R.id.sd_loading)
        showGifImage(sdLoading, "res://com.dalnoria.funpet/${R.mipmap.loading}",
                AppUtil.dip2px(context, 100), AppUtil.dip2px(context, 100))
        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(activity!!, R.style.CustomPushDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // DialogFragment later sets the view from onCreateView as the dialog content.
        dialog.window!!.setContentView(R.layout.dialog_loading)
        dialog.setCanceledOnTouchOutside(false)
        val dialogWindow = dialog.window
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // A dimAmount of 0 leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0f
        dialogWindow.attributes = lp
        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // While added, a second show is ignored instead of adding the fragment again.
        if (!isAdded) super.show(manager, tag)
    }
}
