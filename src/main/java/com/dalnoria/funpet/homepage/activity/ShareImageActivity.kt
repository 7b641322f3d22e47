/*
 * Screen for one saved pet photo, whose file path arrives in the IMAGE_BEAN extra. Taps go through
 * onClick: edit opens the image editor, delete asks for confirmation, and share opens a dialog.
 * The dialog's two buttons lead either to a friend share, shown in a popup over the decoded
 * bitmap, or to the publish screen for the community. EventBus carries the later steps: a
 * DoShareToCommunityAction resumes a pending community share, and the delete confirmation removes
 * the database rows and closes the screen. Registration in initView is paired with unregistration
 * in onDestroy, which also frees the bitmap.
 */
package com.dalnoria.funpet.homepage.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View

import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.DialogContent
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.homepage.fragment.CommonDialogFragment
import com.dalnoria.funpet.homepage.view.SharePopupWindow
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.sql.ImageBeanDao
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.eventPhotoEdit
import com.dalnoria.funpet.utils.eventPhotoPostEdit
import com.dalnoria.funpet.utils.eventPhotoShare
import com.dalnoria.funpet.utils.showDeleteImageDialog
import com.dalnoria.funpet.utils.showImageEditActivity
import com.dalnoria.funpet.utils.showLoginActivity

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_share_image.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One photo of the pet album: share it to friends or to the community, edit it, or delete it from
 * the album.
 */
class ShareImageActivity : CommonActivity(), View.OnClickListener {
    /**
     * Decoded on the first friend share and reused afterwards; recycled in onDestroy.
     */
    var shareImage: Bitmap? = null
    var popupWindow: SharePopupWindow? = null
    // Set when the community share had to ask for a login first, so only this screen resumes it.
    var waitLogin = false

    /**
     * Read on first use; a missing extra or one that is not an ImageBean throws at that point.
     */
    val image: ImageBean by lazy {
        intent.getSerializableExtra("IMAGE_BEAN") as ImageBean
    }

    override fun intiLayout() = R.layout.activity_share_image

    override fun isImmerse(): Boolean = true

    override fun initView() {
        // Registered before any dialog can post, so this screen receives the login and delete
        // notices.
        EventBus.getDefault().register(this)
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)
        iv_back.visibility = View.VISIBLE
        tv_title.text = getString(R.string.pet_image)
    }

    override fun initData() {
        sd_img.setImageURI("file://${image.fileName}")
        iv_back.setOnClickListener(this)
        tv_edit.setOnClickListener(this)
        tv_share.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_edit -> {
                eventPhotoEdit()
                // Opens the editor on the same file with an empty sticker list.
                showImageEditActivity(this, image.fileName, ArrayList<StickerBean>())
            }
            R.id.tv_share -> {
                eventPhotoShare()
                showShareDialog()
            }
            R.id.tv_delete -> showDeleteImageDialog(this, 1, false)
        }
    }

    private fun showShareDialog() {
        val content = DialogContent()
        content.title = getString(R.string.share)
        content.cancel = getString(R.string.share_friend)
        content.ok = getString(R.string.share_community)
        CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                if (App.isLogin()) {
                    shareToCommunity()
                } else {
                    // Only this flag lets a later DoShareToCommunityAction continue the share; an
                    // event that arrives while it is false is ignored.
                    waitLogin = true
                    showLoginActivity(this@ShareImageActivity, "action_share_community")
                }
            }

            override fun onClickCancel() {
                shareFriend()
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun shareToCommunity() {
        eventPhotoPostEdit()
        // PublishActivity receives a one-element list holding a new ImageBean for the same file.
        val list = mutableListOf(ImageBean(image.fileName))
        startActivity(Intent(this, PublishActivity::class.java).putExtra("IMAGES", list as Serializable))
        // This screen closes once the publish screen has been started.
        finish()
    }

    private fun shareFriend() {
        if (shareImage == null) {
            // A file that cannot be decoded yields null, and the share then does nothing.
            shareImage = BitmapFactory.decodeFile(image.fileName)
        }
        if (shareImage != null) {
            if (popupWindow == null) {
                // One popup is built per screen and reused for later shares.
                popupWindow = SharePopupWindow(this, shareImage!!)
            }
            popupWindow!!.showPopupDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoShareToCommunityAction(param: EventBusNotice.DoShareToCommunityAction) {
        // Cleared before sharing, so a repeated event does not open a second publish screen.
        if (waitLogin) {
            waitLogin = false
            shareToCommunity()
        }
    }

    /**
     * Confirmed in the delete dialog: the photo leaves the album (every row with its file name),
     * the album screens reload and this screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteImageClick(param: EventBusNotice.OnDeleteImageClick) {
        // Deletes by file name rather than by key, so every row for the file goes at once;
        // entities already loaded in the session are not detached.
        App.imageDao.queryBuilder()
            .where(ImageBeanDao.Properties.FileName.eq(image.fileName)).buildDelete()
            .executeDeleteWithoutDetachingEntities()
        EventBus.getDefault().post(EventBusNotice.RefreshSqlPetImages(""))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (shareImage != null) {
            // Frees the pixel memory immediately, and clearing the field drops the reference to
            // the recycled bitmap.
            shareImage!!.recycle()
            shareImage = null
        }
    }
}
