/*
 * Lets the user pick a pet type (cat, dog or both), stores the pick and opens the main screen. A
 * ViewPager of five image pages with LoopPagerAdapter acts as a looping carousel. Each selected
 * page is turned into a choice index through the adapter's getRealPosition and passed to
 * setCurrentBtnView. That method restyles the three round buttons, the title and the backgrounds.
 * The left and right buttons move the pager one page, and the confirm button reads the centre
 * button's text, which is the only record of the current choice.
 */
package com.dalnoria.funpet.homepage.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.utils.LoopPagerAdapter
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.eventEnterChoose
import com.dalnoria.funpet.utils.showMainActivity

/**
 * @desc: 选择宠物类型 猫 or 狗 or 双宠
 */
class PetChosenActivity : CommonActivity(), View.OnClickListener {

    override fun intiLayout(): Int = R.layout.activity_pet_chosen
    override fun isImmerse(): Boolean = true

    override fun initView() {
        // initImgViews runs first and sets the start page before its listener exists, so no
        // onPageSelected reports that page; initBtnViews then styles the buttons for it directly.
        initImgViews()
        initBtnViews()
        findViewById<TextView>(R.id.tv_sure_btn).setOnClickListener(this)
    }

    override fun initData() {

    }

    private fun initImgViews() {
        // Each page is inflated with a null parent and attachToRoot false, leaving it detached for
        // the adapter to add. Pages 0 and 3 share an image, as do pages 1 and 4, so each end page
        // mirrors an inner page for the silent jumps below.
        val petImg1 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petImg1.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.cg1)
        val petImg2 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petImg2.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.cat1)
        val petImg3 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petImg3.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.dog1)
        val petImg4 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petImg4.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.cg1)
        val petImg5 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petImg5.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.cat1)
        val viewList: MutableList<View> = mutableListOf(petImg1, petImg2, petImg3, petImg4, petImg5)

        val btnSelectAdapter = LoopPagerAdapter(viewList)
        findViewById<ViewPager>(R.id.pet_select_view_pager).adapter = btnSelectAdapter
        // Starts on page 2, the dog image, which matches the dog styling that initBtnViews applies
        // with index 1.
        findViewById<ViewPager>(R.id.pet_select_view_pager).currentItem = 2
        findViewById<ViewPager>(R.id.pet_select_view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Tracks the selected page; starts at 2 to match the initial currentItem, since no
            // selection callback reports it.
            var currentPosition = 2

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // The adapter's result is used as the choice index that setCurrentBtnView reads as
                // 0 cat, 1 dog, 2 both; any other value matches no case and leaves the styling
                // unchanged.
                setCurrentBtnView(btnSelectAdapter.getRealPosition(position))
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_DRAGGING, ViewPager.SCROLL_STATE_SETTLING -> {}
                    // Jumps only after scrolling settles, so the swap is not seen mid-animation.
                    // Example with five pages: resting on page 0 jumps to page 3, and resting on
                    // page 4 jumps to page 1, each with the same image. smoothScroll false makes
                    // the jump instant, and onPageSelected fires again for the new page.
                    ViewPager.SCROLL_STATE_IDLE -> {
                        if (currentPosition == 0) {
                            findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(viewList.size - 2, false)
                        } else if (currentPosition == viewList.size - 1) {
                            findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(1, false)
                        }
                    }
                    else -> {}
                }
            }

        })
    }

    private fun initBtnViews() {
        // Styles the dog state before any page is selected, so the centre label already holds a
        // valid choice if confirm is pressed at once.
        setCurrentBtnView(1)
        val leftView = findViewById<View>(R.id.left)
        leftView.setOnClickListener(this)

        val centerView = findViewById<View>(R.id.center)
        centerView.setOnClickListener(this)

        val rightView = findViewById<View>(R.id.right)
        rightView.setOnClickListener(this)
    }

    /**
     * 0: 猫
     * 1: 狗
     * 2: 猫or狗
     */
    private fun setCurrentBtnView(position: Int) {
        // Each case puts the chosen type in the larger 75dp centre button, with white text on a
        // filled circle. Its neighbours in the cycle cat, dog, both go in the 60dp outlined side
        // buttons: the previous type on the left and the next on the right. The title colour, the
        // confirm button and both gradient backgrounds follow the centre type's colour.
        when (position) {
            0 -> {
                leftBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_60), resources.getDimensionPixelSize(R.dimen.dp_60))
                leftBtn.text = resources.getString(R.string.cat_and_dog)
                leftBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF6946))
                leftBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_orange_circle)

                centerBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_75), resources.getDimensionPixelSize(R.dimen.dp_75))
                centerBtn.text = resources.getString(R.string.cat)
                centerBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                centerBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.solid_pink_circle)

                rightBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_60), resources.getDimensionPixelSize(R.dimen.dp_60))
                rightBtn.text = resources.getString(R.string.dog)
                rightBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_94D9E9))
                rightBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_blue_circle)

                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF8BA3))

                findViewById<TextView>(R.id.tv_sure_btn).background = ContextCompat.getDrawable(applicationContext, R.drawable.corner_rasius_pink_23dp)
                findViewById<View>(R.id.top_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_cat_gradient)
                findViewById<View>(R.id.bottom_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_cat_gradient)
            }
            // Dog, the state initBtnViews sets before any page change.
            1 -> {
                leftBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_60), resources.getDimensionPixelSize(R.dimen.dp_60))
                leftBtn.text = resources.getString(R.string.cat)
                leftBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF8BA3))
                leftBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_pink_circle)

                centerBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_75), resources.getDimensionPixelSize(R.dimen.dp_75))
                centerBtn.text = resources.getString(R.string.dog)
                centerBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                centerBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.solid_blue_circle)

                rightBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_60), resources.getDimensionPixelSize(R.dimen.dp_60))
                rightBtn.text = resources.getString(R.string.cat_and_dog)
                rightBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF6946))
                rightBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_orange_circle)

                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(applicationContext, R.color.color_69B9CC))

                findViewById<TextView>(R.id.tv_sure_btn).background = ContextCompat.getDrawable(applicationContext, R.drawable.corner_rasius_blue_23dp)
                findViewById<View>(R.id.top_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_dog_gradient)
                findViewById<View>(R.id.bottom_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_dog_gradient)
            }
            // Both: the centre text matches neither the cat nor the dog string, which the confirm
            // branch turns into choose_both.
            2 -> {
                leftBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_60), resources.getDimensionPixelSize(R.dimen.dp_60))
                leftBtn.text = resources.getString(R.string.dog)
                leftBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_94D9E9))
                leftBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_blue_circle)

                centerBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_75), resources.getDimensionPixelSize(R.dimen.dp_75))
                centerBtn.text = resources.getString(R.string.cat_and_dog)
                centerBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                centerBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.solid_orange_circle)

                rightBtn.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_60), resources.getDimensionPixelSize(R.dimen.dp_60))
                rightBtn.text = resources.getString(R.string.cat)
                rightBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF8BA3))
                rightBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_pink_circle)

                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF6946))

                findViewById<TextView>(R.id.tv_sure_btn).background = ContextCompat.getDrawable(applicationContext, R.drawable.corner_rasius_orange_23dp)
                findViewById<View>(R.id.top_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_all_gradient)
                findViewById<View>(R.id.bottom_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_all_gradient)
            }
        }
    }

    /**
     * Lazy, so the lookup waits until first use from initBtnViews and must not happen before the
     * content view is set; each of left, center and right holds its own tv_text child.
     */
    private val leftBtn: TextView by lazy {
        findViewById<View>(R.id.left).findViewById(R.id.tv_text)
    }

    private val centerBtn: TextView by lazy {
        findViewById<View>(R.id.center).findViewById(R.id.tv_text)
    }

    private val rightBtn: TextView by lazy {
        findViewById<View>(R.id.right).findViewById(R.id.tv_text)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.left -> {
                // Moves back one page with animation; onPageSelected then restyles the buttons,
                // and the idle handler wraps an end page. Example: from page 1, left goes to page
                // 0, which then jumps to page 3.
                findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(findViewById<ViewPager>(R.id.pet_select_view_pager).currentItem - 1, true)
            }
            R.id.right -> {
                // Moves forward one page the same way. Example: from page 3, right goes to page 4,
                // which then jumps to page 1.
                findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(findViewById<ViewPager>(R.id.pet_select_view_pager).currentItem + 1, true)
            }
            R.id.tv_sure_btn -> {
                //跳到home页面
                //只有下面 "choose_cat","choose_dog", "choose_both" 三个值
                val petChoose: String = when {
                    // Compares the centre label with the string resources, so the saved value
                    // follows whatever setCurrentBtnView last wrote; text other than cat or dog
                    // counts as both.
                    centerBtn.text == resources.getString(R.string.cat) -> {
                        "choose_cat"
                    }
                    centerBtn.text == resources.getString(R.string.dog) -> {
                        "choose_dog"
                    }
                    else -> {
                        "choose_both"
                    }
                }
                // The choice is stored under pet_type before the event and the navigation, and
                // finish then removes this screen so back does not return to it.
                ShareUtils.putString(applicationContext, "pet_type", petChoose)
                eventEnterChoose(petChoose)
                showMainActivity(this)
                finish()
            }
        }
    }
}
