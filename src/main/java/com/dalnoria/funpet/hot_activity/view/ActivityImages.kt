/*
 * A ViewGroup that lays out up to three post thumbnails in a single row, sizing itself from the
 * width it sees on its first layout pass. setImages stores the list, and the grid is built by
 * refresh only once onLayout has recorded that width. Later calls rebuild it straight away.
 * refresh sets this view's own layout params from the image count, then creates one
 * SimpleDraweeView per image and places it through layoutImages. A click reports the image's index
 * to OnImageClickListener.
 */
package com.dalnoria.funpet.hot_activity.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.showResizeImg
import java.util.TimerTask

class ActivityImages:ViewGroup{
    /**
     * The gap between thumbnails is held as a float and truncated to an int wherever it is used.
     */
    private var mSpacing = resources.getDimension(R.dimen.dp_5)
    /**
     * This width is captured once, on the first layout pass, and is never read again after that.
     */
    private var mTotalWidth = 0
    /**
     * The flag stays true until the first onLayout runs. It decides whether notifyDataSetChanged
     * rebuilds now or posts the rebuild for later.
     */
    private var mIsFirst = true
    private var images: List<ImageBean> = ArrayList()
    private var onImageClickListener: OnImageClickListener? = null
    /**
     * marginStart is the left offset of the first thumbnail. marginEnd is twice that and only
     * trims the single-image case.
     */
    private var marginStart = 0
    private var marginEnd = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * Only the first call does anything here, and later passes leave the children where refresh
     * put them. notifyDataSetChanged runs before mIsFirst is cleared, so it takes the posted
     * branch and refresh runs after this pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (mIsFirst) {
            mTotalWidth = right - left
            Logs.loge("debug","mTotalWidth:"+mTotalWidth)
            marginStart = AppUtil.dip2px(context, 40)
            marginEnd = marginStart * 2
            notifyDataSetChanged()
            mIsFirst = false
        }
    }

    /**
     * Images beyond three are still added, but layoutImages gives them no position; the first
     * three are laid out as for three.
     */
    private fun refresh() {
        // Old thumbnails are cleared so that a new list replaces them rather than being added
        // after them.
        removeAllViews()
        var totalSize: Int = getImageCount()
        when (totalSize) {
            // With one image, the width loses marginEnd and the height is two thirds of what
            // remains. For example, a width of 1000 with margins of 100 and 200 gives 800 wide and
            // 466 high (1400 / 3, truncated).
            1 -> {
                with(layoutParams) {
                    width = mTotalWidth - marginEnd
                    height = (mTotalWidth - marginStart - marginEnd) * 2 / 3
                }
                // layoutImages reads these params back, so they must be set before the loop runs.
                setLayoutParams(layoutParams)
            }
            // With two images, the height is the side of each square, half of what is left after
            // the start margin and one gap. With a gap of 10, that is (1000 − 100 − 10) / 2 = 445.
            2 -> {
                with(layoutParams) {
                    width = mTotalWidth
                    height = (mTotalWidth - marginStart - mSpacing.toInt()) / 2
                }
                setLayoutParams(layoutParams)
            }
            else -> {
                // This branch also takes an empty list. The side is a third of what is left after
                // two gaps, for example (1000 − 100 − 20) / 3 = 293.
                with(layoutParams) {
                    width = mTotalWidth
                    height = (mTotalWidth - marginStart - mSpacing.toInt() * 2) / 3
                }
                setLayoutParams(layoutParams)
            }
        }

        images.forEachIndexed { index, _ ->
            val imageView: ImageView = createImageView(index)
            imageView.id = index
            //处理多张图片的时候位置
            layoutImages(totalSize, index, imageView)
            addView(imageView)
        }
    }

    // Positions are derived from this view group's own layout params
    private fun layoutImages(totalSize: Int, index: Int, imageView: ImageView) {
        // Each thumbnail is a square with side layoutParams.height, placed left to right from
        // marginStart with mSpacing between them. With the two-image numbers above, index 0 spans
        // 100 to 545 and index 1 spans 555 to 1000.
        when (index) {
            0 -> {
                when (totalSize) {
                    1 -> {
                        // The single image spans from marginStart to the full params width, for
                        // example 100 to 800.
                        imageView.layout(marginStart, 0, layoutParams.width, layoutParams.height)
                    }
                    2 -> {
                        imageView.layout(marginStart, 0, marginStart + layoutParams.height, layoutParams.height)
                    }
                    else -> {
                        imageView.layout(marginStart, 0, marginStart + layoutParams.height, layoutParams.height)
                    }
                }
            }
            1 -> {
                when (totalSize) {
                    2 -> {
                        imageView.layout(marginStart + layoutParams.height + mSpacing.toInt(), 0, marginStart + layoutParams.height * 2 + mSpacing.toInt(), layoutParams.height)
                    }
                    else -> {
                        imageView.layout(marginStart + layoutParams.height + mSpacing.toInt(), 0, marginStart + layoutParams.height * 2 + mSpacing.toInt(), layoutParams.height)
                    }
                }
            }
            2 -> {
                // The third square ends at the full width, which with the three-image numbers
                // means 706 to 1000.
                imageView.layout(marginStart + layoutParams.height * 2 + mSpacing.toInt() * 2, 0, layoutParams.width, layoutParams.height)
            }
        }
    }
    //创建图片
    private fun createImageView(index: Int): SimpleDraweeView {
        val imageView = SimpleDraweeView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        var uri = Uri.parse(images[index].thumb)
        // The decode size is mTotalWidth by three quarters of it whatever the count, so a width of
        // 1000 gives 1000 × 750.
        showResizeImg(uri,imageView,mTotalWidth,(mTotalWidth*0.75).toInt())
        imageView.setOnClickListener {
            // The listener is read at click time, so one set after the thumbnails were built still
            // receives clicks.
            if (onImageClickListener != null) {
                onImageClickListener!!.onImageClick(index)
            }
        }
        return imageView
    }

    fun notifyDataSetChanged() {
        if (!mIsFirst) {
            refresh()
        } else {
            // The TimerTask serves only as a Runnable for the view's message queue, and no Timer
            // is involved.
            post(object : TimerTask() {
                override fun run() {
                    refresh()
                }
            })
        }
    }

    /**
     * An empty list hides the view and skips the rebuild. Before the first layout, the list is
     * only stored, and the refresh that onLayout posts picks it up.
     */
    fun setImages(images: List<ImageBean>) {
        this.images = images
        if (images.size == 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            if (!mIsFirst) notifyDataSetChanged()
        }
    }

    //获取图片的总数
    private fun getImageCount(): Int {
        return images.size
    }

    fun setOnImageClickListener(onImageClickListener: OnImageClickListener) {
        this.onImageClickListener = onImageClickListener
    }

    /**
     * The index is the image's position in the list given to setImages.
     */
    interface OnImageClickListener {
        fun onImageClick(index: Int)
    }
}
