/*
 * Shows a swipeable full-screen preview of images passed in the launching intent, with one pager
 * page per image, each loaded through Fresco. Intent extras supply the list, the starting index
 * and a mode. In mode 0, a footer lets the user toggle each image's checked flag, and a confirm
 * button posts the whole list on EventBus before finishing. currentIndex is the shared state: page
 * selection updates it, the header and footer redraw from it, and the checkbox click flips the
 * flag of the image at that index.
 */
package com.dalnoria.funpet.homepage.activity

import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.DefaultPagerAdapter
import com.dalnoria.funpet.utils.EventBusNotice

import kotlinx.android.synthetic.main.activity_image_preview.*

import me.relex.photodraweeview.PhotoDraweeView

import org.greenrobot.eventbus.EventBus

class ImagePreviewActivity: CommonActivity(), View.OnClickListener {

    private var currentIndex = 0
    /**
     * Checked flags are flipped on this list itself, and the list is handed back only through the
     * EventBus post in onClick.
     */
    private val imageList by lazy { intent.getSerializableExtra("IMAGE_LIST") as MutableList<ImageBean> }
    private var viewList = mutableListOf<View>()
    /**
     * Mode 0, which is also the default when the extra is absent, enables the confirm button and
     * selection footer; any other value hides the footer.
     */
    private val type by lazy { intent.getIntExtra("TYPE", 0) }

    override fun intiLayout()= R.layout.activity_image_preview

    override fun isImmerse() = true

    override fun initView() {
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)
    }

    override fun initData() {

        // Must be a valid position in imageList, because setFooterView and setHeaderView read
        // imageList at this index directly.
        currentIndex = intent.getIntExtra("INDEX", 0)

        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener(this)

        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener(this)

        if(type == 0) {
            tv_right.visibility = View.VISIBLE
            tv_right.text = resources.getString(R.string.ok)
            tv_right.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
            tv_right.background = ContextCompat.getDrawable(applicationContext, R.drawable.picture_select_confirm_btn_bg_selector)
            tv_right.isSelected = true
            val params = tv_right.layoutParams as RelativeLayout.LayoutParams
            params.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_15)
            tv_right.layoutParams = params

            setFooterView()

            tv_right.setOnClickListener(this)
            tv_preview.setOnClickListener(this)

            ll_checkbox.setOnClickListener(this)
        } else {
            rl_footer.visibility = View.GONE
        }

        setHeaderView()

        imageList.forEach {

            val pageView = LayoutInflater.from(this).inflate(R.layout.fragmet_image_detail, null, false)
            val photoDraweeView = pageView.findViewById<PhotoDraweeView>(R.id.image)
            val uri = when {
                it.fileName.toLowerCase().startsWith("http") -> Uri.parse(it.fileName)
                it.fileName.toLowerCase().startsWith("https") -> Uri.parse(it.fileName)
                else -> Uri.Builder().scheme("file").path(it.fileName).build()
            }
            // Progressive rendering lets partial JPEG data appear early, and the resize options
            // bound decoding to roughly the screen size.
            val request = ImageRequestBuilder
                    .newBuilderWithSource(uri).setProgressiveRenderingEnabled(true)
                    .setResizeOptions(ResizeOptions(screenWidth, screenHeight))
                    .build()
            val controllerBuilder = Fresco.newDraweeControllerBuilder()
            controllerBuilder.imageRequest = request
            controllerBuilder.oldController = photoDraweeView.controller
            controllerBuilder.autoPlayAnimations = true
            // Shows the page's loading view when the controller is released and hides it once the
            // final image is set. Passing the image's real width and height to update lets the
            // zoomable view scale to the picture.
            controllerBuilder.controllerListener = object : BaseControllerListener<ImageInfo>() {
                override fun onRelease(id: String?) {
                    super.onRelease(id)
                    pageView.findViewById<View>(R.id.loading).visibility = View.VISIBLE
                }

                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    super.onFinalImageSet(id, imageInfo, animatable)
                    pageView.findViewById<View>(R.id.loading).visibility = View.GONE
                    if (imageInfo == null || photoDraweeView == null) return
                    photoDraweeView.update(imageInfo.width, imageInfo.height)
                }
            }
            photoDraweeView.controller = controllerBuilder.build()
            viewList.add(pageView)

        }
        // Pages are added in imageList order, so a pager position equals a list index, which
        // currentIndex relies on.
        viewPager.adapter = DefaultPagerAdapter(viewList)
        // The header, and in mode 0 the footer, were already drawn for this index before the
        // listener is attached.
        viewPager.currentItem = currentIndex
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(index: Int) {
                currentIndex = index
                // Both are redrawn from the new index on every page change, whatever the mode.
                setHeaderView()
                setFooterView()
            }

        })
    }

    fun setHeaderView() {
        // Shows a 1-based position, e.g. index 2 of 5 images passes "3" and "5" to the
        // image_preview_index format.
        tv_back.text = resources.getString(R.string.image_preview_index, (currentIndex + 1).toString(), imageList.size.toString())
    }

    fun setFooterView() {
        checkbox.isSelected = imageList[currentIndex].isChecked
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_back,
            R.id.tv_back -> {
                finish()
            }
            R.id.ll_checkbox -> {
                // Toggles the current image's flag, then redraws the checkbox to match it.
                imageList[currentIndex].isChecked = !imageList[currentIndex].isChecked
                setFooterView()
            }
            R.id.tv_right -> {
                // The whole list, checked and unchecked alike, is posted, so isChecked carries the
                // user's choice.
                EventBus.getDefault().post(EventBusNotice.RefreshPetImages("", imageList))
                finish()
            }
        }
    }
}
