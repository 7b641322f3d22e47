/*
 * Arranges a post's images in one of nine fixed mosaic layouts inside a custom ViewGroup, picked
 * by how many images there are. The first onLayout records the width and posts a refresh. Refresh
 * sets the container's size through its layout params, builds one image view per entry, places
 * each one with direct layout calls from layoutImages, and adds it. Later calls to setPostImages
 * or notifyDataSetChanged refresh at once, using the width stored by the last onLayout. A tapped
 * image is passed by its list index to an optional listener.
 */
package com.dalnoria.funpet.post.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.showResizeImg
import java.util.TimerTask

/**
 * 帖子详情，放置图片的控件
 */
class PostDetailImages : ViewGroup {
    /**
     * 整个控件的宽度
     */
    private var mTotalWidth: Int = 0
    /**
     * 多图情况下，每个图片的宽度
     */
    private var mSingleWidth: Int = 0
    /**
     * 图片之间的间距
     */
    private var mSpacing = resources.getDimension(R.dimen.dp_5)//间距

    /**
     * 帖子的图片
     */
    var images: MutableList<ImageBean> = mutableListOf()

    /**
     * Read when a click happens, not when a tile is built, so a listener set after refresh still
     * gets clicks from existing tiles.
     */
    private var onImageClickListener: OnImageClickListener? = null

    /**
     * 是否第一次运行
     */
    private var mIsFirst = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr)

    /**
     * Stores the width for the tile math but never positions children itself, since refresh places
     * each child with direct layout calls. Only the first pass triggers a refresh.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 获取控件宽度
        mTotalWidth = r - l
        // 计算单个图片控件的宽度
        mSingleWidth = ((mTotalWidth - (mSpacing * 2)) / 3).toInt()

        // mIsFirst is still true when notifyDataSetChanged runs here, so it posts the refresh
        // instead of running it inside this layout pass. The flag is false by the time the posted
        // task runs, so later refreshes run directly. Clearing the flag before the call would make
        // refresh run synchronously from within onLayout.
        if (mIsFirst) {
            notifyDataSetChanged()
            mIsFirst = false
        }
    }

    /**
     * 刷新控件
     */
    private fun refresh() {
        // Drops the previous tiles so a shorter list leaves no stale views. Every tile is rebuilt
        // and none is reused.
        removeAllViews()

        val imageCount = getImageCount()//获取图片的张数
        //根据图片的张数布局控件的高度
        val params = layoutParams
        // Each branch adds up tile rows plus the spacing between them. Take a width of 1080 and a
        // spacing of 15 as the example for the comments below. A third tile is (1080 - 30) / 3 =
        // 350, a half tile (1080 - 15) / 2 = 532, a quarter tile (1080 - 45) / 4 = 258, and a
        // banner 1080 * 0.75 = 810.
        when (imageCount) {
            1 -> {
                params.width = mTotalWidth
                // One image is a single tall tile: 1080 * 1.33 = 1436.4, truncated to 1436.
                params.height = (mTotalWidth * 1.33).toInt()
            }
            2 -> {
                params.width = mTotalWidth
                // Two full-width banners stacked: 810 * 2 + 15 = 1635.
                params.height = (mTotalWidth * 0.75).toInt() * 2 + mSpacing.toInt()
            }
            3 -> {
                params.width = mTotalWidth
                // A banner over two half tiles: 810 + 15 + 532 = 1357.
                params.height = (mTotalWidth * 0.75).toInt() + mSpacing.toInt() +
                        (mTotalWidth - mSpacing.toInt()) / 2
            }
            4 -> {
                params.width = mTotalWidth
                // A banner over three third tiles: 810 + 15 + 350 = 1175.
                params.height = (mTotalWidth * 0.75).toInt() + mSpacing.toInt() +
                        (mTotalWidth - mSpacing.toInt() * 2) / 3
            }
            5 -> {
                params.width = mTotalWidth
                // A large square spanning two thirds (700 + 15 = 715) sits beside a column of two
                // thirds, with a row of two halves below: 700 + 15 + 532 + 15 = 1262.
                params.height = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() +
                        (mTotalWidth - mSpacing.toInt()) / 2 + mSpacing.toInt()
            }
            6 -> {
                // The same square and right column as five, with a row of three thirds under them:
                // 350 * 2 + 15 + 350 + 15 = 1080, so six images give a square container.
                val single = (mTotalWidth - mSpacing.toInt() * 2) / 3
                params.width = mTotalWidth
                params.height = single * 2 + mSpacing.toInt() + single + mSpacing.toInt()
            }
            7 -> {
                params.width = mTotalWidth
                // A banner over two rows of thirds: 810 + 700 + 30 = 1540.
                params.height = (mTotalWidth * 0.75).toInt() +
                        (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() * 2
            }
            8 -> {
                params.width = mTotalWidth
                // Two half squares on top, then two rows of thirds: 532 + 700 + 30 = 1262.
                params.height = (mTotalWidth - mSpacing.toInt()) / 2 +
                        (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() * 2
            }
            9 -> {
                params.width = mTotalWidth
                // A banner over two rows of four quarters: 810 + 516 + 30 = 1356.
                params.height = (mTotalWidth * 0.75).toInt() +
                        (mTotalWidth - mSpacing.toInt() * 3) / 4 * 2 + mSpacing.toInt() * 2
            }
            else -> {
                // With no images, or more than nine, the container shrinks to zero size.
                params.width = 0
                params.height = 0
            }
        }
        // Assigning the params back applies the new size and requests a new layout. This is why
        // the first refresh has to run outside onLayout.
        layoutParams = params//布局控件的高度
        //遍历子View
        //创建子View的对象
        for (item in images.withIndex()) {
            // The index serves as the view id, the click index and the key that layoutImages uses
            // to pick the slot.
            val imageView = createImageView(item.index)
            imageView.id = item.index
            // Each tile is positioned before addView. With more than nine images, index 9 and
            // above match no branch in layoutImages and are added without a position.
            layoutImages(imageCount, item.index, imageView)
            addView(imageView)
        }
    }

    /**
     * 根据图片的张数布局图片在控件中的位置
     */
    private fun layoutImages(totalSize: Int, index: Int, imageView: ImageView) {
        // The outer branch picks the tile by index and the inner branch by total count. Tiles on
        // the last row end at layoutParams.height, so refresh must set the params first. The edges
        // repeat the formulas in refresh, so a height changed there needs matching edges here.
        when (index) {
            0 -> when (totalSize) {
                // A single image fills the whole container set in refresh.
                1 -> imageView.layout(0, 0, layoutParams.width, layoutParams.height)
                // For two, three, four, seven and nine images the first tile is the full-width
                // banner, 810 tall. Counts 7 and 9 use mTotalWidth where the others use
                // layoutParams.width, which refresh set to the same value.
                2 -> imageView.layout(0, 0, layoutParams.width, (mTotalWidth * 0.75).toInt())
                3 -> imageView.layout(0, 0, layoutParams.width, (mTotalWidth *0.75).toInt())
                4 -> imageView.layout(0, 0, layoutParams.width, (mTotalWidth * 0.75).toInt())
                5 -> {
                    val width = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt()
                    // The large square for five and six images, 715 by 715 at the top left.
                    imageView.layout(0, 0, width, width)
                }
                6 -> {
                    val width = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt()
                    imageView.layout(0, 0, width, width)
                }
                7 -> imageView.layout(0, 0, mTotalWidth, (mTotalWidth * 0.75).toInt())
                // For eight images, the first of two half squares, 532 by 532.
                8 -> imageView.layout(0, 0, (mTotalWidth - mSpacing.toInt()) / 2,
                        (mTotalWidth - mSpacing.toInt()) / 2)
                9 -> imageView.layout(0, 0, mTotalWidth, (mTotalWidth * 0.75).toInt())
            }
            1 -> when (totalSize) {
                // The two images share the height computed in refresh(). The bottom image starts
                // one spacing below the top one.
                2 -> imageView.layout(0, (mTotalWidth * 0.75).toInt() + mSpacing.toInt(), layoutParams.width,
                        layoutParams.height)
                // The left half under the banner: x 0 to 532, y 825 to 1357.
                3 -> imageView.layout(0, (mTotalWidth *0.75).toInt() + mSpacing.toInt(), (mTotalWidth - mSpacing.toInt()) / 2,
                        layoutParams.height)
                // The first third under the banner: x 0 to 350.
                4 -> imageView.layout(0, (mTotalWidth * 0.75).toInt() + mSpacing.toInt(), (mTotalWidth - mSpacing.toInt() * 2) / 3,
                        layoutParams.height)
                5 -> {
                    val right2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    val bottom2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    // The top of the right column beside the large square: x from 350 * 2 + 30 =
                    // 730 to 1080, y 0 to 350.
                    imageView.layout(right2 * 2 + mSpacing.toInt() + mSpacing.toInt(), 0, mTotalWidth,
                            bottom2)
                }
                6 -> {
                    val right2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    val bottom2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    imageView.layout(right2 * 2 + mSpacing.toInt() + mSpacing.toInt(), 0, mTotalWidth,
                            bottom2)
                }
                7 -> {
                    // The first tile of the first row of thirds under the banner, y 825 to 1175.
                    val top2 = (mTotalWidth * 0.75).toInt() + mSpacing.toInt()
                    val right2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    val bottom2 = top2 + right2
                    imageView.layout(0, top2, right2, bottom2)
                }
                8 -> {
                    // The right half square, starting at x 532 + 15 = 547.
                    val left = (mTotalWidth - mSpacing.toInt()) / 2 + mSpacing.toInt()
                    val bottom2 = (mTotalWidth - mSpacing.toInt()) / 2
                    imageView.layout(left, 0, mTotalWidth, bottom2)
                }
                9 -> {
                    val top2 = (mTotalWidth * 0.75).toInt() + mSpacing.toInt()
                    // The first quarter tile under the banner, 258 wide.
                    val right2 = (mTotalWidth - mSpacing.toInt() * 3) / 4
                    val bottom2 = top2 + right2
                    imageView.layout(0, top2, right2, bottom2)
                }
            }
            2 -> when (totalSize) {
                // The right half under the banner, x 547 to 1080. Its width of 533 takes up the
                // pixel lost to integer halving.
                3 -> imageView.layout((mTotalWidth - mSpacing.toInt()) / 2 + mSpacing.toInt(),
                        (mTotalWidth *0.75).toInt() + mSpacing.toInt(), mTotalWidth, layoutParams.height)
                // The middle third: x 365 to 715.
                4 -> imageView.layout((mTotalWidth - mSpacing.toInt() * 2) / 3 + mSpacing.toInt(),
                        (mTotalWidth *0.75).toInt() + mSpacing.toInt(), (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt(),
                        layoutParams.height)
                5 -> {
                    // The lower right-column tile beside the large square: y 350 + 15 = 365 to
                    // 715, so it ends level with the square's bottom edge.
                    val top2 = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt()
                    val left = top2 + mSpacing.toInt()
                    imageView.layout(left, (mTotalWidth - mSpacing.toInt() * 2) / 3 + mSpacing.toInt(), mTotalWidth,
                            top2)
                }
                6 -> {
                    val top2 = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt()
                    val left = top2 + mSpacing.toInt()
                    imageView.layout(left, (mTotalWidth - mSpacing.toInt() * 2) / 3 + mSpacing.toInt(), mTotalWidth,
                            top2)
                }
                // The middle of the first row of thirds, y 825 to 1175.
                7 -> imageView.layout((mTotalWidth - mSpacing.toInt() * 2) / 3 + mSpacing.toInt(),
                        (mTotalWidth * 0.75).toInt() + mSpacing.toInt(),
                        (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt(),
                        (mTotalWidth * 0.75).toInt() + mSpacing.toInt() + (mTotalWidth - mSpacing.toInt() * 2) / 3)
                8 -> {
                    // The first third of the upper row below the half squares, top at 547.
                    val top2 = (mTotalWidth - mSpacing.toInt()) / 2 + mSpacing.toInt()
                    val right2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    val bottom2 = top2 + right2
                    imageView.layout(0, top2, right2, bottom2)
                }
                9 -> {
                    // The second quarter: x 273 to 531.
                    val top2 = (mTotalWidth * 0.75).toInt() + mSpacing.toInt()
                    val bottom2 = top2 + (mTotalWidth - mSpacing.toInt() * 3) / 4
                    val left = (mTotalWidth - mSpacing.toInt() * 3) / 4 + mSpacing.toInt()
                    val right2 = (mTotalWidth - mSpacing.toInt() * 3) / 4 * 2 + mSpacing.toInt()
                    imageView.layout(left, top2, right2, bottom2)
                }
            }
            3 -> when (totalSize) {
                4 -> {
                    // The last third ends at the container edge rather than at a computed right
                    // edge, so any rounding left over goes to this tile.
                    val left = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() * 2
                    val top = (mTotalWidth * 0.75).toInt() + mSpacing.toInt()
                    imageView.layout(left, top, mTotalWidth, layoutParams.height)
                }
                5 -> {
                    // The left half of the bottom row for five images: top at 700 + 30 = 730,
                    // bottom at 1262.
                    val top = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() + mSpacing.toInt()
                    val right = (mTotalWidth - mSpacing.toInt()) / 2
                    imageView.layout(0, top, right, layoutParams.height)
                }
                6 -> {
                    // The first third of the bottom row for six images, top at 730.
                    val top = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() + mSpacing.toInt()
                    val right = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    imageView.layout(0, top, right, layoutParams.height)
                }
                // The last of the first row of thirds: x 730 to 1080.
                7 -> imageView.layout((mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() * 2,
                        (mTotalWidth * 0.75).toInt() + mSpacing.toInt(), mTotalWidth,
                        (mTotalWidth * 0.75).toInt() + mSpacing.toInt() + (mTotalWidth - mSpacing.toInt() * 2) / 3)
                8 -> {
                    // The middle third of the upper row below the half squares, x 365 to 715.
                    val left = (mTotalWidth - mSpacing.toInt() * 2) / 3 + mSpacing.toInt()
                    val top2 = (mTotalWidth - mSpacing.toInt()) / 2 + mSpacing.toInt()
                    val bottom2 = top2 + (mTotalWidth - mSpacing.toInt() * 2) / 3
                    val right2 = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt()
                    imageView.layout(left, top2, right2, bottom2)
                }
                9 -> {
                    val top2 = (mTotalWidth * 0.75).toInt() + mSpacing.toInt()
                    val bottom2 = top2 + (mTotalWidth - mSpacing.toInt() * 3) / 4
                    // The third quarter: x 546 to 804.
                    val left = (mTotalWidth - mSpacing.toInt() * 3) / 4 * 2 + mSpacing.toInt() * 2
                    val right2 = (mTotalWidth - mSpacing.toInt() * 3) / 4 * 3 + mSpacing.toInt() * 2
                    imageView.layout(left, top2, right2, bottom2)
                }
            }
            4 -> when (totalSize) {
                5 -> {
                    // The right half of the bottom row for five images: x 547 to 1080, y 730 to
                    // 1262.
                    val top2 = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt()
                    val left = (mTotalWidth - mSpacing.toInt()) / 2 + mSpacing.toInt()
                    imageView.layout(left, top2 + mSpacing.toInt(), mTotalWidth, layoutParams.height)
                }
                6 -> {
                    val top2 = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt()
                    // The middle third of the bottom row for six images.
                    val left = (mTotalWidth - mSpacing.toInt() * 2) / 3 + mSpacing.toInt()
                    val right = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt()
                    imageView.layout(left, top2 + mSpacing.toInt(), right, layoutParams.height)
                }
                7 -> {
                    val right = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    // Starts the second row of thirds, top at 810 + 350 + 30 = 1190.
                    imageView.layout(0, (mTotalWidth * 0.75).toInt() + right + mSpacing.toInt() * 2,
                            right, layoutParams.height)
                }
                8 -> {
                    val top2 = (mTotalWidth - mSpacing.toInt()) / 2 + mSpacing.toInt()
                    val bottom2 = top2 + (mTotalWidth - mSpacing.toInt() * 2) / 3
                    // The last third of the upper row for eight images, from x 730.
                    val left = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() * 2
                    imageView.layout(left, top2, mTotalWidth, bottom2)
                }
                9 -> {
                    val top2 = (mTotalWidth * 0.75).toInt() + mSpacing.toInt()
                    val bottom2 = top2 + (mTotalWidth - mSpacing.toInt() * 3) / 4
                    // The last quarter of the first row, x 819 to 1080. At 261 wide it takes up
                    // the rounding remainder.
                    val left = (mTotalWidth - mSpacing.toInt() * 3) / 4 * 3 + mSpacing.toInt() * 3
                    imageView.layout(left, top2, mTotalWidth, bottom2)
                }
            }
            5 -> when (totalSize) {
                6 -> {
                    // The bottom-right third for six images, x and y both running from 730 to
                    // 1080.
                    val left = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() * 2
                    val top = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() * 2
                    imageView.layout(left, top, mTotalWidth, layoutParams.height)
                }
                7 -> {
                    // The middle of the second row of thirds for seven images, y 1190 to 1540.
                    val single = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    imageView.layout(single + mSpacing.toInt(),
                            (mTotalWidth * 0.75).toInt() + single + mSpacing.toInt() * 2,
                            single * 2 + mSpacing.toInt(), layoutParams.height)
                }
                8 -> {
                    val right2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    // The first tile of the lower row for eight images, top at 532 + 350 + 30 =
                    // 912.
                    val top2 = (mTotalWidth - mSpacing.toInt()) / 2 + right2 + mSpacing.toInt() * 2
                    imageView.layout(0, top2, right2, layoutParams.height)
                }
                9 -> {
                    val right2 = (mTotalWidth - mSpacing.toInt() * 3) / 4
                    // Starts the second row of quarters, top at 810 + 258 + 30 = 1098.
                    val top2 = (mTotalWidth * 0.75).toInt() + right2 + mSpacing.toInt() * 2
                    imageView.layout(0, top2, right2, layoutParams.height)
                }
            }
            6 -> when (totalSize) {
                7 -> {
                    // The last of the second row of thirds for seven images.
                    val single = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    val left = single * 2 + mSpacing.toInt() * 2
                    val top = (mTotalWidth * 0.75).toInt() + single + mSpacing.toInt() * 2
                    imageView.layout(left, top, mTotalWidth, layoutParams.height)
                }
                8 -> {
                    // The middle of the lower row of thirds for eight images. Its right edge is 2
                    // * 350 + 15 = 715.
                    val left = (mTotalWidth - mSpacing.toInt() * 2) / 3 + mSpacing.toInt()
                    val top2 = (mTotalWidth - mSpacing.toInt()) / 2
                    val bottom2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    imageView.layout(left, top2 + bottom2 + mSpacing.toInt() * 2,
                            2 * bottom2 + mSpacing.toInt(), layoutParams.height)
                }
                9 -> {
                    // The second quarter of the lower row for nine images.
                    val single = (mTotalWidth - mSpacing.toInt() * 3) / 4
                    val left = single + mSpacing.toInt()
                    val top = (mTotalWidth * 0.75).toInt() + single + mSpacing.toInt() * 2
                    imageView.layout(left, top,
                            single * 2 + mSpacing.toInt(), layoutParams.height)
                }
            }
            7 -> when (totalSize) {
                8 -> {
                    // The last of the lower row for eight images.
                    val left = (mTotalWidth - mSpacing.toInt() * 2) / 3 * 2 + mSpacing.toInt() * 2
                    val top2 = (mTotalWidth - mSpacing.toInt()) / 2
                    val bottom2 = (mTotalWidth - mSpacing.toInt() * 2) / 3
                    imageView.layout(left, top2 + bottom2 + mSpacing.toInt() * 2, mTotalWidth,
                            layoutParams.height)
                }
                9 -> {
                    // The third quarter of the lower row for nine images, x 546 to 804.
                    val single = (mTotalWidth - mSpacing.toInt() * 3) / 4
                    val left = single * 2 + mSpacing.toInt() * 2
                    val top = (mTotalWidth * 0.75).toInt() + single + mSpacing.toInt() * 2
                    imageView.layout(left, top,
                            single * 3 + mSpacing.toInt() * 2, layoutParams.height)
                }
            }
            // Index 8 exists only with nine images, so there is no count branch. This is the last
            // quarter of the lower row, x 819 to 1080.
            8 -> {
                val single = (mTotalWidth - mSpacing.toInt() * 3) / 4
                val left = single * 3 + mSpacing.toInt() * 3
                val top = (mTotalWidth * 0.75).toInt() + single + mSpacing.toInt() * 2
                imageView.layout(left, top, mTotalWidth,
                        layoutParams.height)
            }
        }
    }

    /**
     * Builds one tile. The Fresco view crops to fill whatever bounds layoutImages gives it.
     */
    private fun createImageView(index: Int): SimpleDraweeView {
        val imageView = SimpleDraweeView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        //加载图片
        val uri = Uri.parse(images[index].thumb)

        // Every tile passes banner dimensions (the width, and 0.75 of it) to showResizeImg,
        // whatever slot it ends up in.
        val postImageWidth = mTotalWidth
        val postImageHeight = (mTotalWidth * 0.75).toInt()
        showResizeImg(uri, imageView, postImageWidth, postImageHeight)

        // Captures the index, so the listener gets the tile's position in images.
        imageView.setOnClickListener { onImageClickListener?.onImageClick(index) }
        return imageView
    }

    /**
     * 刷新view，第一次时延后到post中执行
     */
    fun notifyDataSetChanged() {
        // While mIsFirst is true the refresh is posted to the view's queue and runs later.
        // TimerTask is used only as the Runnable that post accepts, and no timer schedules it. If
        // this is called before the first layout, both this post and the one from onLayout run.
        // Each one removes all views first, so the result is the same.
        if (!mIsFirst) {
            //直接刷新
            refresh()
        } else {
            post(object : TimerTask() {
                override fun run() {
                    refresh()
                }
            })
        }
    }

    /**
     * 重新设置图片的数据
     */
    fun setPostImages(images: MutableList<ImageBean>) {
        // Keeps the caller's list itself, so later changes to it show on the next refresh.
        this.images = images
        // Before the first layout this only stores the list, and the refresh posted from onLayout
        // renders it.
        if (!mIsFirst) {
            notifyDataSetChanged()
        }
    }

    /**
     * 获取图片的张数
     */
    private fun getImageCount(): Int = images.size

    /**
     * Implemented by the owner to react to a tile tap. It receives the tile's index in images.
     */
    interface OnImageClickListener {
        /**
         * 点击了控件上的图片
         */
        fun onImageClick(index: Int)
    }

    /**
     * 设置图片的点击事件
     */
    fun setOnImageClickListener(onImageClickListener: OnImageClickListener) {
        // Replaces any previous listener. Existing tiles use it because they read the field when
        // clicked.
        this.onImageClickListener = onImageClickListener
    }
}
