/*
 * Lets the user decorate each selected picture and then passes the composed pictures on to the
 * publish page. The top pager shows one EfectFragment per picture, and a page counter follows it.
 * The bottom pager holds an image-sticker tab and a text-sticker tab. Their callbacks land in this
 * activity, which forwards each edit to currentImage, the fragment on the page now shown in the
 * top pager. Tapping next makes every page clean up and compose, then hands the non-empty result
 * paths to PublishActivity.
 */
package com.dalnoria.funpet.homepage.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.DialogContent
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.homepage.fragment.CommonDialogFragment
import com.dalnoria.funpet.homepage.fragment.EfectFragment
import com.dalnoria.funpet.homepage.fragment.ImageStickerFragment
import com.dalnoria.funpet.homepage.fragment.TextColorFragment
import com.dalnoria.funpet.homepage.fragment.TextInputFragment
import com.dalnoria.funpet.homepage.fragment.TextStickerFragment
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.eventEditSave
import org.greenrobot.eventbus.EventBus

class ImagesEditAcivity : CommonActivity(), View.OnClickListener,
    ImageStickerFragment.OnCheckStickerListener, TextInputFragment.OnEnterTextListener,
    TextColorFragment.OnCheckColorListener, TextStickerFragment.OnInputListener {

    /**
     * Default colour for new text stickers.
     */
    private val textColor by lazy { "#333333" }
    /**
     * Default text background in #AARRGGBB form; its alpha of 00 makes it fully transparent.
     */
    private val textBgColor by lazy { "#00000000" }
    /**
     * Filled in initView in the same order as selectedPictureList, so a pager position is also an
     * index into this list.
     */
    private var efectFragments = mutableListOf<EfectFragment>()
    private val imageStickerFragment by lazy { ImageStickerFragment.newInstance() }
    private val textStickerFragment by lazy { TextStickerFragment.newInstance() }
    /**
     * The "PATHS" extra must be present, because a null value makes this non-null cast throw on
     * first access.
     */
    private val selectedPictureList by lazy { intent.getSerializableExtra("PATHS") as MutableList<ImageBean> }
    /**
     * This same sticker list is handed to every EfectFragment.
     */
    private val stickers by lazy { intent.getSerializableExtra("STICK_URL") as MutableList<StickerBean> }

    override fun intiLayout(): Int {
        return R.layout.activity_images_edit
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun initData() {
    }

    override fun initView() {
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById<FrameLayout>(R.id.actionbar))
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text = getString(R.string.next)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right).setOnClickListener(this)

        efectFragments.apply {
            selectedPictureList.forEach {
                add(EfectFragment.newInstance(it.fileName, stickers))
            }
        }
        // Counter is 1-based: for three pictures it starts at page 1 of 3.
        findViewById<TextView>(R.id.tv_page).text = getString(R.string.page, 1, selectedPictureList.size)
        // A limit equal to the picture count keeps every page's fragment alive, so edits survive
        // paging and each fragment can be composed at save time.
        findViewById<ViewPager>(R.id.imgViewPager).offscreenPageLimit = selectedPictureList.size
        findViewById<ViewPager>(R.id.imgViewPager).adapter = ImagePagerAdapter(supportFragmentManager)
        // The listener is registered before currentItem is set below, so opening on a non-zero
        // POSITION also updates the counter.
        findViewById<ViewPager>(R.id.imgViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.tv_page).text = getString(R.string.page, position + 1, selectedPictureList.size)
            }
        })
        // Opens on the picture the caller picked, or the first one when no "POSITION" extra is
        // given.
        findViewById<ViewPager>(R.id.imgViewPager).currentItem = intent.getIntExtra("POSITION", 0)

        findViewById<ViewPager>(R.id.viewPager).adapter = EditPagerAdapter(supportFragmentManager)
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<SlidingTabLayout>(R.id.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Position 1 is textStickerFragment in EditPagerAdapter. With no text selected on
                // the current page, the input dialog opens at once; otherwise the colour options
                // are shown.
                if (position == 1) {
                    if (currentImage.getSelectedText() == "") {
                        onInput()
                    } else {
                        textStickerFragment.setChangeColorVisible()
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                // 取消编辑图片
                val dialogContent = DialogContent().apply {
                    title = getString(R.string.attention)
                    content = getString(R.string.cancel_edit_note)
                }
                // Confirming finishes the activity and drops all edits; cancelling leaves
                // everything as it was.
                CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object :
                    CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        finish()
                    }

                    override fun onClickCancel() {

                    }
                }).show(supportFragmentManager, "CommonDialogFragment")
            }
            R.id.tv_right -> {  //下一步 合成图片
                saveImageWithSticker()
            }
        }
    }

    //合成图片加文字后跳转至发布页
    private fun saveImageWithSticker() {
        // Disabled so that repeated taps cannot start a second composition. It is never re-enabled
        // because the activity finishes at the end.
        findViewById<TextView>(R.id.tv_right).isEnabled = false
        showProgressDialog()
        // A list of its own, so the intent's selectedPictureList is left untouched and only the
        // composed images go to the publish page.
        val composedPictureList: MutableList<ImageBean> = ArrayList()
        // Every page is cleaned before any composed path is read, so border removal is complete on
        // all pages first.
        efectFragments.forEach {    //去除边框
            it.cleanDrawLayout()
        }
        efectFragments.forEach { fragment ->  //逐一合成图片
            val localPath = fragment.filterImage
            // Null or empty paths are skipped, so the list can be shorter than the selection; for
            // example, three pictures with one empty result publish two.
            if (!TextUtils.isEmpty(localPath)) {
                composedPictureList.add(ImageBean().apply {
                    fileName = localPath
                })
            }
        }
        dismissProgressDialog()
        // Posted before the publish page starts, so listeners of this notice are told in the same
        // pass.
        EventBus.getDefault().post(EventBusNotice.FinishPictureSelectActivity(""))
        startActivity(
            Intent(this, PublishActivity::class.java).putExtra(
                "IMAGES",
                composedPictureList as java.io.Serializable
            )
        )
        eventEditSave()
        finish()
    }

    /**
     * The sticker goes only to the page shown at the moment of the tap.
     */
    override fun onCheckSticker(stickerId: Int, bitmap: Bitmap) {
        currentImage.addSticker(stickerId, bitmap)
    }

    //输入文字
    override fun onEnterText(text: String) {
        textStickerFragment.setChangeColorVisible() //编辑完成 显示文字颜色选项
        // New text always starts with the default colours; later colour picks change it through
        // onCheckColor.
        currentImage.addTextSticker(
            text,
            Color.parseColor(textColor),
            Color.parseColor(textBgColor)
        )
    }

    //选择文字颜色
    override fun onCheckColor(tabType: Int, color: String) {
        // Tab 0 sets the text colour and tab 1 sets the background; any other tab is ignored.
        // Color.parseColor throws on a string it cannot parse.
        when (tabType) {
            0 -> {
                currentImage.setTextColor(Color.parseColor(color))
            }
            1 -> {
                currentImage.setTextBgColor(Color.parseColor(color))
            }
        }
    }

    override fun onClickStroke() {
        currentImage.setTextStroke()
    }

    override fun onClickShadowLayer() {
        currentImage.setTextShadowLayer()
    }

    /**
     * Pre-fills the dialog with the current page's selected text, which is empty when none is
     * selected; onEnterText receives the result.
     */
    override fun onInput() {    //输入文字
        TextInputFragment.newInstance(currentImage.getSelectedText())
            .show(supportFragmentManager, "TextInputFragment")
    }

    /**
     * Sends the back key through the back button's click, so both paths show the same confirm
     * dialog. Returning true stops the default back handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //按返回键，取消编辑
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById<ImageView>(R.id.iv_back).performClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Worked out again on every access, so edits always follow the page shown now. It relies on
     * the pager positions and efectFragments lining up.
     */
    private val currentImage: EfectFragment
        get() = efectFragments[findViewById<ViewPager>(R.id.imgViewPager).currentItem]

    /**
     * Serves the existing fragment instances from efectFragments instead of creating new ones, so
     * the getters above reach the same objects the pager shows.
     */
    inner class ImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return efectFragments[position]
        }

        override fun getCount(): Int {
            return efectFragments.size
        }
    }

    inner class EditPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Order matters: index 1 must stay the text tab, because onTabSelect checks for position
         * 1.
         */
        var fragments: List<Fragment> = mutableListOf(imageStickerFragment, textStickerFragment)
        /**
         * The title array is read by position, so it needs at least as many entries as fragments.
         */
        var titles: List<String> = resources.getStringArray(R.array.edit_tab_title).toMutableList()

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

}
