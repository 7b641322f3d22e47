/*
 * Shows the stored pet images as a three-column grid, followed by one add tile, and lets the user
 * tick images and delete them. initView registers with EventBus and binds an adapter over
 * pictureList. refreshSqlPetImage refills that list from the database and needs that adapter to
 * already be set. Ticking a checkbox keeps selectedPictureList in step, and that list's size
 * decides whether tv_delete shows. Deletion runs in onDeleteImagesClick, which removes rows by
 * file name, reloads the list and posts RefreshSqlPetImages.
 */
package com.dalnoria.funpet.homepage.activity

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.App
import com.dalnoria.funpet.BuildConfig
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.sql.ImageBeanDao
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.RecyclerItemDecoration
import com.dalnoria.funpet.utils.eventPhotoView
import com.dalnoria.funpet.utils.loadFile
import com.dalnoria.funpet.utils.showDeleteImageDialog
import com.dalnoria.funpet.utils.showPictureSelectActivity
import com.dalnoria.funpet.utils.showShareImageActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_picture_select.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PetImageSelectActivity : CommonActivity(), View.OnClickListener {

    override fun intiLayout(): Int {
        return R.layout.activity_picture_select
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)
        rl_footer.visibility = View.GONE
        iv_back.visibility = View.VISIBLE
        tv_title.text = resources.getString(R.string.intelligent_album)
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_view.layoutManager = GridLayoutManager(applicationContext, spanCount)
        recycler_view.addItemDecoration(
            RecyclerItemDecoration(
                resources.getDimensionPixelSize(R.dimen.dp_1),
                spanCount
            )
        )
        recycler_view.adapter =
            object : CommonAdapter<ImageBean>(
                applicationContext,
                R.layout.item_picture_select,
                pictureList
            ) {
                override fun convert(holder: ViewHolder?, t: ImageBean?, position: Int) {
                    if (holder != null && t != null) {
                        val layoutParams = holder.getView<View>(R.id.sd_img)
                            .layoutParams
                        layoutParams.width = imgWidth
                        layoutParams.height = imgWidth
                        holder.getView<View>(R.id.sd_img)
                            .layoutParams = layoutParams
                        val fileName = t.fileName
                        holder.setVisible(R.id.checkbox, !fileName.startsWith("res://"))
                        if (fileName.startsWith("res://")) {
                            holder.getView<SimpleDraweeView>(R.id.sd_img).setImageURI(t.fileName)
                            holder.setVisible(R.id.tv_default_text, true)
                        } else {
                            val sdv=holder.getView<SimpleDraweeView>(R.id.sd_img)
                                loadFile(sdv, fileName, imgWidth, imgWidth)
                            holder.setVisible(R.id.tv_default_text, false)
                        }
                        holder.getView<View>(R.id.checkbox).isSelected = t.isChecked
                        holder.getView<View>(R.id.checkbox).setOnClickListener {
                            if (!t.fileName.startsWith("res://")) {
                                // The toggle flips isChecked and adds or removes the same
                                // ImageBean object in selectedPictureList, so the list never holds
                                // the same object twice.
                                t.isChecked = if (t.isChecked) {
                                    selectedPictureList.remove(t)
                                    false
                                } else {
                                    selectedPictureList.add(t)
                                    true
                                }
                                // The position is captured at bind time, and rebinding that cell
                                // redraws the checkbox from isChecked.
                                notifyItemChanged(position)
                                showDeleteView()
                            }
                        }
                        holder.getView<View>(R.id.sd_img).setOnClickListener {
                            if (t.fileName.startsWith("res://")) {
                                showPictureSelectActivity(this@PetImageSelectActivity, 1)
                            } else {
                                eventPhotoView("view_inside")
                                App.instance.publishType = 2
                                showShareImageActivity(this@PetImageSelectActivity, t)
                            }
                        }
                    }
                }
            }
    }

    val spanCount = 3

    /**
     * The delete button is visible only while at least one image is ticked.
     */
    private fun showDeleteView() {
        tv_delete.visibility = if (selectedPictureList.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * Integer division, so a screen width of 1080 gives 360 px cells and any remainder is dropped.
     */
    val imgWidth by lazy { screenWidth / spanCount }

    /**
     * Clearing the greenDAO session empties its identity scope, so the query below returns fresh
     * entity objects instead of cached ones.
     */
    private fun refreshSqlPetImage() {
        App.daoSession.clear()
        pictureList.clear()
        val images = App.imageDao.queryBuilder().list()
        pictureList.addAll(images)
        // trailing placeholder item that opens the picture picker
        pictureList.add(ImageBean("res://${BuildConfig.APPLICATION_ID}/" + R.mipmap.icon_add_pic))
        // The !! throws if the adapter from initView is not yet set.
        recycler_view.adapter!!.notifyDataSetChanged()
    }

    override fun initData() {
        refreshSqlPetImage()
        iv_back.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
    }

    /**
     * Holds the ImageBean objects that are currently ticked. These are the same instances held in
     * pictureList.
     */
    var selectedPictureList: MutableList<ImageBean> = mutableListOf()
    var pictureList: MutableList<ImageBean> = mutableListOf()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back, R.id.tv_right -> finish()
            // The dialog only receives the count. The rows themselves are deleted in
            // onDeleteImagesClick.
            R.id.tv_delete -> showDeleteImageDialog(
                this,
                selectedPictureList.size,true
            )
        }
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initView so this activity stops receiving events once
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSqlPetImages(event: EventBusNotice.RefreshSqlPetImages) {
        // The selection is dropped because the reload replaces every object in pictureList.
        selectedPictureList.clear()
        refreshSqlPetImage()
        showDeleteView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteImagesClick(event: EventBusNotice.OnDeleteImagesClick) {
        // Each delete matches by file name, so every row sharing that name is removed. Entities
        // are left attached here, and refreshSqlPetImage then clears the session.
        selectedPictureList.forEach {
            App.imageDao.queryBuilder()
                .where(ImageBeanDao.Properties.FileName.eq(it.fileName)).buildDelete()
                .executeDeleteWithoutDetachingEntities()
        }
        selectedPictureList.clear()
        showDeleteView()
        refreshSqlPetImage()
        // This activity is itself subscribed, so this post also runs onRefreshSqlPetImages here,
        // reloading the grid a second time alongside any other subscribers.
        EventBus.getDefault().post(EventBusNotice.RefreshSqlPetImages(""))
    }
}
