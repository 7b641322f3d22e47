/*
 * Shows a three-column grid whose first cell is a camera tile, followed by stored ImageBean rows
 * (highest Id first) and then the paths returned by ObjectClassifier.getCameraImages().
 * GetIntelligentAlbum builds that list off the main thread and copies it into pictureList, which
 * the adapter displays. The TYPE extra picks the mode: 3 lets the user tick up to MAX_SIZE images,
 * which tv_right sends to ImagesEditAcivity, while other values open the tapped image in the
 * single-image editor. The camera tile stores a photo path in cameraPhotoPath, and
 * onActivityResult later routes it by type. EventBus registration in initView is paired with
 * unregistering in onDestroy.
 */
package com.dalnoria.funpet.homepage.activity

import android.Manifest
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.sql.ImageBeanDao
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.ObjectClassifier
import com.dalnoria.funpet.utils.PermissionUtils
import com.dalnoria.funpet.utils.RecyclerItemDecoration
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.loadFile
import com.dalnoria.funpet.utils.showImageEditActivity
import com.dalnoria.funpet.utils.takePhoto
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_intelligent_album.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IntelligentAlbumActivity : CommonActivity(), View.OnClickListener {
    /**
     * Read lazily from the launching intent; when MAX_SIZE is absent the cap is 9.
     */
    private val maxSize by lazy { intent.getIntExtra("MAX_SIZE", 9) }

    val spanCount = 3
    /**
     * Kept in tap order, because setIndex numbers each item by its position here.
     */
    var selectedPictureList: MutableList<ImageBean> = ArrayList()
    /**
     * GetIntelligentAlbum refills this list in place, because this same instance is handed to the
     * adapter.
     */
    var pictureList: MutableList<ImageBean> = ArrayList()
    val type by lazy { intent.getIntExtra("TYPE", 0) }
    /**
     * Square cell side in pixels; for example, a 1080 px screen divided by 3 columns gives 360.
     */
    val imgWidth by lazy { screenWidth / spanCount }
    /**
     * An empty string means no photo is pending; onActivityResult ignores the result in that case.
     */
    var cameraPhotoPath: String = ""

    override fun initView() {
        EventBus.getDefault().register(this)
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        recycler_view.layoutManager = GridLayoutManager(applicationContext, spanCount)
        recycler_view.addItemDecoration(RecyclerItemDecoration(resources.getDimensionPixelSize(
            R.dimen.dp_1), spanCount))
        recycler_view.adapter = object : CommonAdapter<ImageBean>(applicationContext,
            R.layout.item_intelligent_picture_select, pictureList) {
            // The adapter may pass nulls, so binding is skipped for them.
            override fun convert(holder: ViewHolder?, t: ImageBean?, position: Int) {
                if (holder == null || t == null) return
                //每个格子设为边长imgWidth的正方形
                holder.getView<View>(R.id.sd_img).layoutParams.apply {
                    width = imgWidth
                    height = imgWidth
                    holder.getView<View>(R.id.sd_img).layoutParams = this
                }
                holder.setVisible(R.id.checkbox, type != 0)
                if (t.fileName.startsWith("res://")) {
                    holder.getView<SimpleDraweeView>(R.id.sd_img).setImageURI(t.fileName)
                    holder.setVisible(R.id.checkbox, false)
                } else {
                    loadFile(holder.getView<SimpleDraweeView>(R.id.sd_img),
                        t.fileName,
                        imgWidth,
                        imgWidth)
                    holder.setVisible(R.id.checkbox, type != 0)
                }
                // An index of 0 marks an unselected item, so its checkbox shows no number.
                holder.setText(R.id.checkbox, if (t.index == 0) "" else "${t.index}")

                holder.getView<View>(R.id.checkbox).isSelected = t.isChecked
                // Tapping the camera tile always starts the permission and photo flow, whatever
                // the type.
                holder.getView<View>(R.id.fl_img).setOnClickListener {
                    if (t.fileName.startsWith("res://")) {
                        checkPermission()
                        return@setOnClickListener
                    }
                    when (type) {
                        3 -> {
                            if (!t.isChecked) {
                                // The cap applies only when adding; with maxSize 9 and nine
                                // already ticked, a tenth tap only shows the toast.
                                if (selectedPictureList.size < maxSize) {
                                    t.isChecked = true
                                    selectedPictureList.add(t)
                                    setIndex()
                                    notifyDataSetChanged()
                                    imageSelected()
                                } else
                                    ToastHelper.showToast(applicationContext,
                                        resources.getString(R.string.max_nine_images, maxSize))
                            } else {
                                // Index is cleared before renumbering so this cell shows blank;
                                // the remaining items shift down, e.g. removing the second of A,
                                // B, C leaves A=1 and C=2.
                                t.isChecked = false
                                t.index = 0
                                selectedPictureList.remove(t)
                                setIndex()
                                // Every cell is rebound because numbers on other cells may have
                                // changed.
                                notifyDataSetChanged()
                                imageSelected()
                            }
                        }
                        else -> {
                            // Any type other than 3 opens just this image in the editor, with the
                            // stickers passed in as STICK_URL.
                            showImageEditActivity(this@IntelligentAlbumActivity,
                                t.fileName,
                                intent.getSerializableExtra("STICK_URL") as MutableList<StickerBean>,)
                        }
                    }
                }
            }

            // Renumbers from 1 in selection order; it must run after every add or remove so the
            // numbers have no gaps.
            fun setIndex() {
                selectedPictureList.forEachIndexed { index, imageBean ->
                    imageBean.index = index + 1
                }
            }
        }
        // The scroll-to-top button is visible only while the list is at rest.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    iv_top.alpha = 1f
                } else {
                    iv_top.alpha = 0f
                }
            }
        })
    }

    /**
     * When CAMERA is already granted, takePhoto runs at once; otherwise it runs only from the
     * success callback for request 10002. In both cases the returned path is kept for
     * onActivityResult.
     */
    private fun checkPermission() {
        if (!AndPermission.hasPermission(applicationContext, Manifest.permission.CAMERA)) PermissionUtils(
            applicationContext).checkPermission(10002,
            Manifest.permission.CAMERA,
            object : PermissionListener {
                override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                    if (requestCode == 10002) {
                        cameraPhotoPath = takePhoto(this@IntelligentAlbumActivity)
                    }
                }

                override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                    ToastHelper.showToast(applicationContext,
                        resources.getString(R.string.permission_deny))
                }
            }) else cameraPhotoPath = takePhoto(this)
    }

    override fun initData() {
        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener(this)
        tv_title.text = getString(R.string.intelligent_album)
        // The confirm button exists only in selecting modes, matching the checkbox visibility.
        tv_right.visibility = if (type == 0) View.GONE else View.VISIBLE
        tv_right.text = resources.getString(R.string.ok)
        tv_right.background = ContextCompat.getDrawable(applicationContext,
            R.drawable.picture_select_confirm_btn_bg_selector)
        tv_right.setOnClickListener(this)
        iv_top.setOnClickListener(this)
        // Called before any selection, so the confirm button starts disabled.
        imageSelected()
        Executors.newCachedThreadPool().execute(GetIntelligentAlbum())
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Enabled and highlighted exactly when at least one image is ticked.
     */
    private fun imageSelected() {
        tv_right.isEnabled = selectedPictureList.size > 0;
        tv_right.isSelected = selectedPictureList.size > 0
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_top -> {
                recycler_view.smoothScrollToPosition(0)
            }
            R.id.tv_right -> {
                // Extra guard, since the button is already disabled when nothing is selected.
                if (selectedPictureList.isEmpty()) return
                startActivity(Intent(this@IntelligentAlbumActivity,
                    ImagesEditAcivity::class.java).putExtra("PATHS",
                    selectedPictureList as Serializable).putExtra("STICK_URL",
                    ArrayList<StickerBean>() as Serializable))
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }

    /**
     * Runs on the main thread, so finish() is called from the UI thread whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishPictureSelectActivity(event: EventBusNotice.FinishPictureSelectActivity) {
        finish()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 101 is handled; other codes and cancelled
        // results do nothing.
        if (resultCode == RESULT_OK) when (requestCode) {
            101 -> {
                if (cameraPhotoPath != "") {
                    // Type 0 edits the photo alone, using STICK_URL if present or an empty list.
                    // Other types wrap it as a one-item ImageBean list for ImagesEditAcivity, with
                    // no stickers.
                    if (type==0)showImageEditActivity(this, cameraPhotoPath, if (null==intent.getSerializableExtra("STICK_URL"))ArrayList<StickerBean>()else intent.getSerializableExtra("STICK_URL") as MutableList<StickerBean>)
                    else startActivity(Intent(this@IntelligentAlbumActivity,
                        ImagesEditAcivity::class.java).putExtra("PATHS",
                        mutableListOf(ImageBean(cameraPhotoPath)) as Serializable).putExtra("STICK_URL",
                        ArrayList<StickerBean>() as Serializable))
                }
            }
        }
    }

    override fun isImmerse(): Boolean = true

    override fun intiLayout(): Int = R.layout.activity_intelligent_album

    /**
     * Runs on the pool started in initData and only touches the views inside runOnUiThread.
     */
    inner class GetIntelligentAlbum : Runnable {
        override fun run() {
            // Clears the greenDAO session cache so the query below builds fresh entities rather
            // than returning cached ones.
            App.daoSession.clear()
            val list: MutableList<ImageBean> = ArrayList()
            // Added first so the camera tile always sits at position 0.
            list.add(ImageBean("res://com.dalnoria.funpet/${R.drawable.select_add_photo}"))
            list.addAll(App.imageDao.queryBuilder()
                .orderDesc(ImageBeanDao.Properties.Id).list())
            ObjectClassifier(this@IntelligentAlbumActivity,
                null).getCameraImages().forEach {
                list.add(ImageBean(it))
            }
            // The list is built on the worker thread; the adapter's pictureList is replaced and
            // notified on the UI thread.
            runOnUiThread {
                pictureList.clear()
                pictureList.addAll(list)
                recycler_view.adapter!!.notifyDataSetChanged()
            }
        }
    }
}
