/*
 * Dialog fragment with the same window setup as the loading dialog but using the dialog_progress
 * layout, with no image to start. Outside touches do not close it, and show is ignored while the
 * fragment is already added.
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

import com.dalnoria.funpet.R

/**
 * 功能：Loading页面
 */
class ProgressDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is shown as inflated, and no views in it are looked up or set up here.
        return LayoutInflater.from(activity).inflate(R.layout.dialog_progress, container)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.CustomPushDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setContentView(R.layout.dialog_progress)
        // Only outside touches are blocked; setCancelable is not called, so the back key can still
        // cancel the dialog.
        dialog.setCanceledOnTouchOutside(false)
        val dialogWindow = dialog.window
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.dimAmount = 0f
        dialogWindow.attributes = lp
        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Guards against adding the same dialog fragment twice when show is called while it is
        // already added.
        if (!isAdded) super.show(manager, tag)
    }
}
