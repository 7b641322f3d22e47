/*
 * Shows the device's camera images in a three-column grid and lets the user pick from them in a
 * mode taken from the "TYPE" intent extra. A background thread builds ImageBean items through
 * ObjectClassifier, and the UI thread then appends them to pictureList, which the adapter shares.
 * Selection is kept in two places at once: the isChecked flag on each bean and the
 * selectedPictureList. imageSelected keeps the confirm and preview buttons in step with that list.
 * Results leave either by tapping a cell or through the confirm button, as EventBus posts or new
 * activities. The EventBus registration made in initView is ended in onDestroy.
 */
package com.dalnoria.funpet.homepage.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.ObjectClassifier
import com.dalnoria.funpet.utils.RecyclerItemDecoration
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.loadFile
import com.dalnoria.funpet.utils.showImageEditActivity
import com.dalnoria.funpet.utils.showImagePreviewActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_picture_select.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PictureSelectActivity : CommonActivity(), View.OnClickListener {
    var pictureList = mutableListOf<ImageBean>()
    var selectedPictureList = mutableListOf<ImageBean>()
    val spanCount = 3
    /**
     * Read once, with a default of 9, and checked only in mode 3, so with 9 already selected a
     * tenth tap shows a toast and changes nothing.
     */
    private val maxSize: Int by lazy { intent.getIntExtra("MAX_SIZE", 9) }
    /**
     * Each cell is a square a third of the screen wide, using integer division, so 1080 px gives
     * 360 px and 1081 px also gives 360 px.
     */
    val imgWidth: Int by lazy { screenWidth / spanCount }
    // 1: add to pet images, 2: pick head image, 3: multi-select for editing, otherwise: edit a single image
    val type: Int by lazy { intent.getIntExtra("TYPE", 0) }

    override fun intiLayout(): Int = R.layout.activity_picture_select

    override fun initView() {
        // Must pair with the unregister in onDestroy, or the subscriber methods below would keep
        // receiving events after the screen is gone.
        EventBus.getDefault().register(this)
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)

        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_view.layoutManager = GridLayoutManager(applicationContext, spanCount)
        // Spacing of one dp_1 is spread over the same column count as the grid, so the two values
        // must change together.
        recycler_view.addItemDecoration(
            RecyclerItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_1), spanCount)
        )
        // The adapter holds the same pictureList instance, so the background loader's results are
        // added to it in place on the UI thread, followed by a notify.
        recycler_view.adapter = object : CommonAdapter<ImageBean>(
            applicationContext, R.layout.item_picture_select, pictureList
        ) {
            // Binds one cell, and the click listener it sets captures this bean and this position.
            override fun convert(holder: ViewHolder?, t: ImageBean?, position: Int) {
                holder?.let {
                    t?.let { bean ->
                        it.getView<View>(R.id.sd_img).apply {
                            val lp = this.layoutParams
                            // The view is sized before loadFile so that the decode size and the
                            // shown size are both imgWidth.
                            lp.width = imgWidth
                            lp.height = imgWidth
                            layoutParams = lp
                        }
                        loadFile(it.getView<SimpleDraweeView>(R.id.sd_img),
                            bean.fileName, imgWidth, imgWidth)
                        // In modes 0 and 2 a tap acts at once, so no checkbox is shown.
                        it.setVisible(R.id.checkbox, (type == 0 || type == 2).not())
                        // The checkbox draws from bean.isChecked, so the state comes back whenever
                        // the cell is rebound after notifyItemChanged.
                        it.getView<View>(R.id.checkbox).isSelected = bean.isChecked
                        it.getView<View>(R.id.fl_img).setOnClickListener {
                            // Mode 1 toggles the bean and its list entry with no upper limit.
                            if (type == 1) {
                                if (bean.isChecked.not()) {
                                    bean.isChecked = true
                                    selectedPictureList.add(bean)
                                } else {
                                    bean.isChecked = false
                                    selectedPictureList.remove(bean)
                                }
                                notifyItemChanged(position)
                                imageSelected()
                            } else if (type == 3) {
                                if (bean.isChecked.not()) {
                                    // A new pick is accepted only while the count is below
                                    // maxSize, while unchecking always works.
                                    if (selectedPictureList.size < maxSize) {
                                        bean.isChecked = true
                                        selectedPictureList.add(bean)
                                        notifyItemChanged(position)
                                        imageSelected()
                                    } else {
                                        ToastHelper.showToast(
                                            applicationContext,
                                            resources.getString(R.string.max_nine_images, maxSize)
                                        )
                                    }
                                } else {
                                    bean.isChecked = false
                                    selectedPictureList.remove(bean)
                                    notifyItemChanged(position)
                                    imageSelected()
                                }
                            } else if (type == 2) {
                                // Mode 2 needs only one tap: the screen closes and the chosen bean
                                // is posted to the head-image subscriber.
                                finish()
                                EventBus.getDefault().post(EventBusNotice.RefreshHeadImg("", bean))
                            } else {
                                // Any other mode opens the editor straight away, passing on the
                                // sticker list that this screen itself received as "STICK_URL".
                                showImageEditActivity(
                                    this@PictureSelectActivity,
                                    bean.fileName,
                                    intent.getSerializableExtra("STICK_URL") as MutableList<StickerBean>
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener(this)

        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener(this)

        tv_back.text = resources.getString(R.string.picture)

        // Modes 0 and 2 leave tv_right hidden, so only modes 1, 3 and others get a confirm button.
        if (type == 0 || type == 2) {
        } else {
            tv_right.visibility = View.VISIBLE
            tv_right.text = resources.getString(R.string.ok)
            tv_right.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
            tv_right.background =
                ContextCompat.getDrawable(applicationContext, R.drawable.picture_select_confirm_btn_bg_selector)

            (tv_right.layoutParams as RelativeLayout.LayoutParams).let {
                it.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_15)
                tv_right.layoutParams = it
            }

            tv_right.setOnClickListener(this)
        }

        tv_preview.setOnClickListener(this)

        // Called with the list still empty, so both buttons start disabled and the preview label
        // has no count.
        imageSelected()
        // Image lookup runs off the main thread into its own list; pictureList is appended and the
        // adapter told only once, on the UI thread, after all items are found.
        Thread {
            // Built locally so the grid's list is never changed off the UI thread.
            val list = mutableListOf<ImageBean>()
            ObjectClassifier(this, null).cameraImages.forEach {
                list.add(ImageBean(it))
            }
            runOnUiThread {
                pictureList.addAll(list)
                recycler_view.adapter!!.notifyDataSetChanged()
            }
        }.start()
    }

    /**
     * Both buttons are enabled only while something is selected, and with two picks the preview
     * label is formatted with "2".
     */
    private fun imageSelected() {
        tv_right.isEnabled = selectedPictureList.size > 0
        tv_right.isSelected = selectedPictureList.size > 0
        tv_preview.isEnabled = selectedPictureList.size > 0
        tv_preview.text = if (selectedPictureList.size == 0) {
            resources.getString(R.string.preview)
        } else {
            resources.getString(R.string.preview_, selectedPictureList.size.toString())
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.iv_back, R.id.tv_back -> {
                    finish()
                }
                R.id.tv_preview -> {
                    showImagePreviewActivity(this, selectedPictureList)
                }
                R.id.tv_right -> {
                    if (type == 1) {
                        // Mode 1 stores all selected beans in one insertInTx call before closing
                        // and telling subscribers to reload the stored pet images.
                        App.getInstance().insertInTx(selectedPictureList)
                        finish()
                        EventBus.getDefault().post(EventBusNotice.RefreshSqlPetImages(""))
                    } else if (type == 2) {
                        finish()
                        // Sends the first selected bean, which has the same effect as the single
                        // tap in mode 2.
                        EventBus.getDefault().post(EventBusNotice.RefreshHeadImg("", selectedPictureList[0]))
                    } else if (type == 3) {
                        // Guard so the multi-image editor is never started with an empty "PATHS"
                        // list.
                        if (selectedPictureList.isEmpty()) return
                        startActivity(
                            Intent(this, ImagesEditAcivity::class.java)
                                .putExtra("PATHS", selectedPictureList as Serializable)
                                .putExtra("STICK_URL", mutableListOf<StickerBean>() as Serializable)
                        )
                    } else {
                        // Opens the editor for the first selected image only, even if more than
                        // one is checked.
                        showImageEditActivity(
                            this,
                            selectedPictureList[0].fileName,
                            intent.getSerializableExtra("STICK_URL") as MutableList<StickerBean>
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    override fun isImmerse(): Boolean = true

    /**
     * Matches by fileName rather than by object, so a different bean for the same file still finds
     * the entry held here; returns null when the file is not selected.
     */
    private fun findSelectedImage(bean: ImageBean): ImageBean? {
        selectedPictureList.forEach {
            if (it.fileName == bean.fileName) {
                return it
            }
        }
        return null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshPetImages(event: EventBusNotice.RefreshPetImages) {
        // Only beans already in the selected list are touched, so this event can clear picks but
        // never add new ones.
        event.imageList.forEach {
            findSelectedImage(it)?.let { bean ->
                bean.isChecked = it.isChecked
                if (bean.isChecked.not()) {
                    selectedPictureList.remove(bean)
                }
            }
        }
        imageSelected()
        // A full refresh is used because the positions of the changed beans are not tracked.
        recycler_view.adapter!!.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishPictureSelectActivity(param: EventBusNotice.FinishPictureSelectActivity) {
        finish()
    }
}
