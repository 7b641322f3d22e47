/*
 * Shows an edited image that has already been saved, taken from an ImageBean passed under the
 * IMAGE_BEAN extra, and lets the user share it. The share button decodes the image file into a
 * cached Bitmap and shows a SharePopupWindow built from it; each is created once and then reused.
 * The activity registers with EventBus in initView and unregisters in onDestroy. While it is
 * registered, a DoShareToCommunityAction event opens PublishActivity with the image and closes
 * this screen.
 */
package com.dalnoria.funpet.homepage.activity

import android.graphics.Bitmap
import android.content.Intent
import android.view.View

import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.DialogContent
import com.dalnoria.funpet.homepage.fragment.CommonDialogFragment
import com.dalnoria.funpet.homepage.view.SharePopupWindow
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.eventPhotoPostEdit
import com.dalnoria.funpet.utils.showLoginActivity
import com.muzhi.mtools.utils.ImageUtils

import java.io.Serializable
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_edit_complete.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditCompleteActivity : CommonActivity(), View.OnClickListener {
    var isCreatingBitmap = false
    var shareImage: Bitmap? = null
    /**
     * Read from the launching Intent on first access; the cast throws if IMAGE_BEAN is absent or
     * is not an ImageBean, so every launcher must supply it.
     */
    val editImage: ImageBean by lazy {
        intent.getSerializableExtra("IMAGE_BEAN") as ImageBean
    }

    override fun intiLayout() = R.layout.activity_edit_complete

    override fun initView() {
        // Registering here is what lets onDoShareToCommunityAction receive events, and it is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)
        iv_back.visibility = View.VISIBLE
        tv_right.visibility = View.VISIBLE
        tv_title.text = getString(R.string.save_success)
    }

    override fun initData() {
        sd_img.setImageURI("file://${editImage.fileName}")
        tv_right.text = resources.getString(R.string.share)

        iv_back.setOnClickListener(this)
        tv_right.setOnClickListener(this)
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_right -> {
                shareFriend(editImage.fileName)
            }
            else -> {
            }
        }
    }

    /**
     * Created on the first share that has a Bitmap and kept for later taps, so it keeps the Bitmap
     * it was built with.
     */
    var popupWindow: SharePopupWindow? = null

    /**
     * show shareFriend or communityShare
     */
    private fun showShareDialog() {
        val content = DialogContent()
        content.title = getString(R.string.save_image_dialog)
        content.cancel = getString(R.string.share_friend)
        content.ok = getString(R.string.share_community)
        val commonDialogFragment = CommonDialogFragment.newInstance(content)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    // A logged-in user goes to PublishActivity with a one-item list that holds
                    // only the file name. Anyone else is sent to login with the
                    // action_share_community tag instead.
                    if (App.isLogin()) {
                        eventPhotoPostEdit()
                        val list = mutableListOf<ImageBean>()
                        val imageBean = ImageBean()
                        imageBean.setFileName(editImage.fileName)
                        list.add(imageBean)
                        startActivity(
                            Intent(
                                this@EditCompleteActivity,
                                PublishActivity::class.java
                            )
                                .putExtra("IMAGES", list as Serializable)
                        )
                        finish()
                    } else {
                        showLoginActivity(
                            this@EditCompleteActivity,
                            "action_share_community"
                        )
                    }
                }

                override fun onClickCancel() {
                    shareFriend(editImage.fileName)
                }
            })
        commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * MAIN thread mode keeps startActivity and finish on the UI thread; this handler builds the
     * same one-item list as the dialog's community path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoShareToCommunityAction(param: EventBusNotice.DoShareToCommunityAction) {
        eventPhotoPostEdit()
        val list = mutableListOf<ImageBean>()
        val imageBean = ImageBean()
        imageBean.setFileName(editImage.fileName)
        list.add(imageBean)
        startActivity(
            Intent(
                this@EditCompleteActivity,
                PublishActivity::class.java
            )
                .putExtra(
                    "IMAGES",
                    list as Serializable
                )
        )
        finish()
    }

    /**
     * The Bitmap is decoded synchronously on the calling thread and cached; the executor task only
     * posts back to the UI thread. If decoding yields null, no popup is shown and the next tap
     * tries decoding again.
     */
    private fun shareFriend(savePath: String?) {
        if (shareImage == null) {
            shareImage = ImageUtils.getBitmap(savePath)
        }
        Executors.newCachedThreadPool().execute {
            runOnUiThread {
                if (shareImage != null) {
                    if (popupWindow == null) {
                        popupWindow = SharePopupWindow(this@EditCompleteActivity, shareImage!!)
                    }
                    popupWindow!!.showPopupDialog()
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Recycling frees the decoded pixels once the screen is gone, and nulling the field stops
        // the recycled Bitmap from being passed to a popup.
        if (shareImage != null) {
            shareImage!!.recycle()
            shareImage = null
        }
    }

}
