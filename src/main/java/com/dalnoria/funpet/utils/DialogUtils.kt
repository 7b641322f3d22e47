/*
 * Builds the app's modal dialogs on an Activity: sticker use and purchase, a campaign popup, a
 * confirm box, app-update prompts, download progress and delete confirmation. The custom dialogs
 * share one pattern. Each returns early if the Activity is finishing, inflates a layout into a
 * Dialog with DialogStyle, wires its buttons, stretches the window to fill the screen and blocks
 * outside-touch dismissal before showing it. Results leave by follow-on calls or EventBus posts.
 * Buying runs through stickersOrder, which posts PaymentSuccess for a free order or opens
 * PaymentTypeDialog. Deleting posts OnDeleteImageClick or OnDeleteImagesClick for subscribers to
 * act on.
 */
package com.dalnoria.funpet.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.entity.ActivityBean
import com.dalnoria.funpet.homepage.entity.OrderBean
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.homepage.entity.StickerChosenBean
import com.dalnoria.funpet.homepage.view.PaymentTypeDialog
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.update_app.CommonProgressDialog
import com.dalnoria.funpet.utils.update_app.DownloadTask
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

import org.greenrobot.eventbus.EventBus

/**
 * bean is expected to be a StickerChosenBean or a StickerBean. Any other type leaves the preview
 * empty, but OK still calls clickUseSticker, which then gets an empty list.
 */
fun showUseStickerDialog(activity: Activity, bean: Any, source: String) {
    // Skipping a finishing Activity avoids attaching a new window to one that is going away.
    if (!activity.isFinishing) {
        val context: Context = activity
        val dialog = Dialog(context, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_use_sticker)
        dialog.findViewById<View>(R.id.img_close).setOnClickListener { v: View? -> dialog.dismiss() }
        if (bean is StickerChosenBean) {
            val bmUri = Uri.parse(bean.thumbnail)
            // The preview is resized to a 227×303 dp box, converted to pixels for the current
            // screen density.
            showResizeImg(bmUri, dialog.findViewById<SimpleDraweeView>(R.id.sd_img), AppUtil.dip2px(context, 227), AppUtil.dip2px(context, 303))
        } else if (bean is StickerBean) {
            val bmUri = Uri.parse(bean.image_url)
            showResizeImg(bmUri, dialog.findViewById<SimpleDraweeView>(R.id.sd_img), AppUtil.dip2px(context, 227), AppUtil.dip2px(context, 303))
        }
        dialog.findViewById<View>(R.id.tv_ok).setOnClickListener { v: View? ->
            if (!AndPermission.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils(context).checkPermission(
                        10001,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        object : PermissionListener {
                            override fun onSucceed(requestCode: Int, grantedPermissions: MutableList<String>) {
                                // Only the 10001 request set up above continues. Any other code
                                // leaves the dialog open and does nothing.
                                if (requestCode == 10001) {
                                    clickUseSticker(activity, bean, source)
                                    dialog.dismiss()
                                }
                            }

                            // A denial only shows a toast, and the dialog stays open so the user
                            // can tap OK again.
                            override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                                ToastHelper.showToast(activity, activity.resources.getString(R.string.permission_deny))
                            }
                        }
                )
            } else {
                clickUseSticker(activity, bean, source)
                dialog.dismiss()
            }
        }
        // The window is centred and stretched to MATCH_PARENT in both directions. With
        // outside-touch cancelling off, only the close or OK buttons end the dialog.
        val window = dialog.window
        val lp = window!!.attributes
        window.setGravity(Gravity.CENTER)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}

/**
 * id becomes the order id sent to stickersOrder. amount is formatted with AppUtil.convertIntAmount
 * for the price label, and count fills the sheet-count label.
 */
fun showBuyStickersDialog(activity: Activity, bean: StickerBean, name: String, count: Int, id: Int, amount: Long, isNeedPayFree: Boolean) {
    if (!activity.isFinishing) {
        val context: Context = activity
        val dialog = Dialog(context, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_buy_stickers)
        dialog.findViewById<View>(R.id.img_close).setOnClickListener { v: View? -> dialog.dismiss() }
        val bmUri = Uri.parse(bean.image_url)
        showResizeImg(bmUri, dialog.findViewById<SimpleDraweeView>(R.id.sd_img), AppUtil.dip2px(context, 227), AppUtil.dip2px(context, 303))
        (dialog.findViewById<View>(R.id.tv_sticker_name) as TextView).text = name
        (dialog.findViewById<View>(R.id.tv_sticker_counts) as TextView).text = "共" + count + "张"
        (dialog.findViewById<View>(R.id.tv_sticker_price) as TextView).text = "¥" + AppUtil.convertIntAmount(amount)
        // The dialog closes before the order request starts, so the payment picker opened later
        // from the callback does not stack on top of it.
        dialog.findViewById<View>(R.id.tv_ok).setOnClickListener { v: View? ->
            dialog.dismiss()
            stickersOrder(activity, id, amount)
        }
        val window = dialog.window
        val lp = window!!.attributes
        window.setGravity(Gravity.CENTER)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}

/**
 * Creates a sticker order through RequestHelper. A non-null OrderBean decides the next step from
 * its amount, and a null result shows nothing.
 */
private fun stickersOrder(activity: Activity, orderId: Int, amount: Long) {
    RequestHelper.stickersOrder(activity, orderId, object : RequestHelper.OnDataBack<OrderBean?> {
        override fun onData(pData: OrderBean?) {
            if (pData != null) {
                // A zero amount skips payment. For example, an amount of 0 posts PaymentSuccess
                // with an empty source, while any non-zero amount opens PaymentTypeDialog with the
                // order's id and amount.
                if (pData.amount.compareTo(0) == 0) {
                    //0元
                    EventBus.getDefault().post(EventBusNotice.PaymentSuccess(""))
                } else {
                    //显示支付方式选择弹窗
                    PaymentTypeDialog(activity, pData.id, pData.amount).showPopupDialog()
                }
            }
        }

        override fun onFail(code: String, msg: String) {}
    })
}

/**
 * Turns bean into a sticker list. A StickerBean gives one entry and a StickerChosenBean gives all
 * its stickers. It then opens the album screen with that list and logs by source.
 */
fun clickUseSticker(activity: Activity, bean: Any, source: String) {
    //只加入 待使用贴纸
    val beans = ArrayList<StickerBean>()
    if (bean is StickerBean) {
        beans.add(bean)
    } else if (bean is StickerChosenBean) {
        for (b in bean.stickers) {
            beans.add(b)
        }
    }
    // The publish type is set on the App instance before showIntelligentAlbumActivity runs, so it
    // is already in place when the album screen opens.
    App.getInstance().setPublishType(1)
    eventStickerPostEdit()
    showIntelligentAlbumActivity(activity, beans)
    eventStickerUse(source) //useDemo = "use_demo",useInside = "use_inside",useOutSide = "use_outside";
    val useDemo = "use_demo"
    val useInside = "use_inside"
    val useOutSide = "use_outside"
    // Each known source casts bean to a fixed type. "use_demo" needs a StickerChosenBean, and
    // "use_inside" and "use_outside" need a StickerBean; a mismatch throws ClassCastException.
    // Unknown sources skip this extra logging.
    when (source) {
        useDemo -> {
            val demoStickers = (bean as StickerChosenBean).stickers
            // This collects every sticker id of the demo set. For example, stickers with ids 3 and
            // 7 are logged as [3, 7].
            val stickerIds = ArrayList<Int>()
            for (sticker in demoStickers) {
                stickerIds.add(sticker.id)
            }
            eventLogDemo(activity, stickerIds, "demo使用")
        }
        useInside -> eventLogSticker(activity, (bean as StickerBean).id, "贴纸库使用")
        useOutSide -> eventLogSticker(activity, (bean as StickerBean).id, "推荐贴纸使用")
        else -> {
        }
    }
}

/**
 * Tapping the campaign image logs the popup and opens bean.url in the web view, but it does not
 * dismiss the dialog. Only the close button does that.
 */
fun showActivityDialog(activity: Activity, bean: ActivityBean) {
    if (!activity.isFinishing) {
        val context: Context = activity
        val dialog = Dialog(context, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_activity)
        val campaignImage = dialog.findViewById<SimpleDraweeView>(R.id.sd_img)
        campaignImage.setOnClickListener { v: View? ->
            eventPopup()
            showWebViewActivity(activity, bean.url, "")
        }
        // The image is loaded through setControllerListener with 250 dp converted to pixels.
        setControllerListener(campaignImage, bean.image, AppUtil.dip2px(context, 250))
        dialog.findViewById<View>(R.id.img_close).setOnClickListener { v: View? -> dialog.dismiss() }
        val window = dialog.window
        val lp = window!!.attributes
        window.setGravity(Gravity.CENTER)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}

/**
 * Shows a single-button MaterialDialog, and does nothing for a null or finishing Activity. Because
 * autoDismiss is false and the dialog is not cancelable, onPositiveListener must dismiss it
 * itself.
 */
fun showDialog(context: Activity?, content: String,
               onPositiveListener: MaterialDialog.SingleButtonCallback) {
    if (context != null && !context.isFinishing) {
        val builder = MaterialDialog.Builder(context).autoDismiss(false) //可以设置自己点击后是否消失
                .cancelable(false) //可以设置点击什么地方消失,最外侧不让它消失
                .content(content)
                .positiveColor(context.resources.getColor(R.color.color_FF597D))
                .positiveText("确定")
                .onPositive(onPositiveListener)
        builder.show()
    }
}

/**
 * context must be an Activity, because it is cast to one.
 */
fun showUpdateAppDialog(context: Context?,
                        isForceUpdate: Boolean, title: String, content: String,
                        negativeListener: MaterialDialog.SingleButtonCallback,
                        positiveListener: MaterialDialog.SingleButtonCallback?
) {
    if (context != null) {
        val activity = context as Activity?
        if (!activity!!.isFinishing) {
            // The negative button carries the update action. For a forced update it is the only
            // button, and since the dialog neither auto-dismisses nor cancels, it stays until
            // negativeListener closes it.
            val builder = MaterialDialog.Builder(context).autoDismiss(false) //可以设置自己点击后是否消失
                    .cancelable(false) //可以设置点击什么地方消失,最外侧不让它消失
                    .title(title)
                    .content(content)
                    .negativeText(activity.resources.getString(R.string.update_app))
                    .negativeColor(activity.resources.getColor(R.color.color_FF597D))
                    .onNegative(negativeListener)
            // When the update is optional, a cancel button is added, and positiveListener must
            // then be non-null.
            if (!isForceUpdate) {
                builder.positiveText(activity.resources.getString(R.string.cancel))
                        .positiveColor(activity.resources.getColor(R.color.color_8F8F8F))
                        .onPositive(positiveListener!!)
            }
            builder.dismissListener(DialogInterface.OnDismissListener { }).show()
        }
    }
}

/**
 * Links a CommonProgressDialog to downloadTask. The task's onStart shows it, onChanged moves the
 * bar and onEnd dismisses it.
 */
fun showUpdateDialog(
        context: Activity?, content: String,
        url: String, downloadTask: DownloadTask) {
    if (context != null && !context.isFinishing) {
        val progressDialog = CommonProgressDialog(context)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setMessage("正在下载")
        progressDialog.setCancelable(false)
        // With max at 100, progress values are read as percentages. For example, onChanged(45)
        // fills 45 of 100.
        progressDialog.max = 100
        // The listener is attached before execute, so the task's first callbacks reach the dialog.
        downloadTask.setOnProgressChangedListener(object : DownloadTask.OnProgressChangedListener {
            override fun onChanged(progress: Int) {
                progressDialog.progress = progress
            }

            override fun onStart() {
                progressDialog.show()
            }

            override fun onEnd() {
                progressDialog.dismiss()
            }
        })
        downloadTask.execute(url)
        // Cancelling the progress dialog calls downloadTask.cancel(true).
        progressDialog.setOnCancelListener { dialog: DialogInterface? -> downloadTask.cancel(true) }
    }
}

/**
 * isAlbum picks both the title and the event posted on OK. size is used only in the album title.
 */
fun showDeleteImageDialog(activity: Activity, size: Int, isAlbum: Boolean) {
    if (!activity.isFinishing) {
        val dialog = Dialog(activity, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_delete_image)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        if (isAlbum) {
            // size is passed as a string into the title's format argument. For example, 3 is
            // inserted as "3".
            tvTitle.text = activity.resources.getString(R.string.dialog_delete_imgs_title, size.toString())
        } else {
            tvTitle.text = activity.resources.getString(R.string.dialog_delete_title)
        }
        // The dialog closes first. The deletion itself belongs to whichever EventBus subscriber
        // handles the posted event.
        dialog.findViewById<View>(R.id.tv_ok).setOnClickListener { v: View? ->
            dialog.dismiss()
            if (isAlbum) {
                EventBus.getDefault().post(EventBusNotice.OnDeleteImagesClick(""))
            } else {
                EventBus.getDefault().post(EventBusNotice.OnDeleteImageClick(""))
            }
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { v: View? -> dialog.dismiss() }
        val window = dialog.window
        val lp = window!!.attributes
        window.setGravity(Gravity.CENTER)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
