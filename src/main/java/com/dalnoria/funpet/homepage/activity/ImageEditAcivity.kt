/*
 * Hosts an image-editing screen. The editing surface is an effect fragment, built from the "PATH"
 * and "STICK_URL" intent extras and placed in the main container, with a view pager of tool
 * fragments below it. The tool fragments call back into this activity through the listener
 * interfaces it implements, and each callback is forwarded to the effect fragment. A reward video
 * ad is requested in initView and shown at most once, on the first sticker pick. Saving stores the
 * filtered image as an ImageBean, posts events, opens the completion screen and finishes; the back
 * button and the back key both ask for confirmation first.
 */
package com.dalnoria.funpet.homepage.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dalnoria.funpet.App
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
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventEditSave
import com.dalnoria.funpet.utils.showEditCompleteActivity
import com.dalnoria.funpet.utils.advertisement.RewardVideoAdvertisementUtils

import kotlinx.android.synthetic.main.activity_image_edit.*

import org.greenrobot.eventbus.EventBus

class ImageEditAcivity : CommonActivity(), View.OnClickListener, ImageStickerFragment.OnCheckStickerListener,
    TextInputFragment.OnEnterTextListener, TextColorFragment.OnCheckColorListener, TextStickerFragment.OnInputListener {


    /**
     * Default colors for each new text sticker. They are passed through Color.parseColor in
     * onEnterText, so they must stay in a format it accepts, such as #RRGGBB or #AARRGGBB.
     */
    val textColor: String by lazy {
        "#333333"
    }
    val textBgColor: String by lazy {
        "#00000000"
    }

    /**
     * Created on first access, which is the replace transaction in initView. The "STICK_URL" extra
     * must be present and hold a list of StickerBean, because the cast is to a non-nullable type.
     */
    val efectFragment by lazy {
        val path = intent.getStringExtra("PATH")
        val stickUrl = intent.getSerializableExtra("STICK_URL") as MutableList<StickerBean>
        EfectFragment.newInstance(path, stickUrl)
    }
    val imageStickerFragment by lazy {
        ImageStickerFragment.newInstance()
    }
    /**
     * A single lazy instance is shared by the pager adapter and onEnterText, so both work with the
     * fragment the user sees.
     */
    val textStickerFragment by lazy {
        TextStickerFragment.newInstance()
    }

    private var shareImage: Bitmap? = null

    /**
     * Becomes true on the first sticker pick when ads are enabled, so the reward ad is shown at
     * most once per activity instance.
     */
    private var adShow = false

    override fun onCheckSticker(stickerId: Int, bitmap: Bitmap?) {
        Logs.loge("DEBUG", "onCheckSticker")
        if (!adShow && App.getInstance().getShowAd(4)) {
            adShow = true
            // If the ad has not finished loading, this call is skipped, but adShow is already
            // true, so later picks do not try again. Either way the sticker is still added on the
            // next line.
            mttRewardVideoAd?.showRewardVideoAd(this)
        }
        efectFragment.addSticker(stickerId, bitmap)
    }

    override fun initData() {
    }

    override fun intiLayout() = R.layout.activity_image_edit

    override fun isImmerse() = true

    override fun initView() {
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))
        iv_back.visibility = View.VISIBLE
        tv_right.visibility = View.VISIBLE
        tv_right.text = getString(R.string.save)
        iv_back.setOnClickListener(this)
        tv_right.setOnClickListener(this)

        // Committing this transaction is what first touches efectFragment, so its intent extras
        // are read here.
        supportFragmentManager.beginTransaction().replace(R.id.mainContent, efectFragment).commit()

        // The adapter reads textStickerFragment when it is constructed, so that fragment is also
        // created at this point.
        viewPager.adapter = EditPagerAdapter(supportFragmentManager)

        // Starts loading a reward video. All callbacks except onRewardVideoAdLoad are empty, so a
        // load error is only logged and mttRewardVideoAd stays null.
        RewardVideoAdvertisementUtils(this, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Logs.loge("DEBUG", message)
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                // Stores the loaded ad so onCheckSticker can show it. The interaction and download
                // listeners attached below do nothing.
                mttRewardVideoAd = ad
                mttRewardVideoAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdVideoBarClick() {
                    }

                    override fun onAdShow() {
                    }

                    override fun onAdClose() {
                    }

                    override fun onVideoError() {
                    }

                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
                    }

                    override fun onSkippedVideo() {
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                    }

                })
                mttRewardVideoAd?.setDownloadListener(object : TTAppDownloadListener {
                    override fun onIdle() {
                    }

                    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                    }

                    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                    }

                    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                    }

                    override fun onInstalled(fileName: String?, appName: String?) {
                    }

                    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
                    }

                })
            }

            override fun onRewardVideoCached() {

            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {

            }
        })
    }

    /**
     * Remains null until onRewardVideoAdLoad assigns it.
     */
    private var mttRewardVideoAd: TTRewardVideoAd? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                val content = DialogContent()
                content.title = getString(R.string.attention)
                content.content = getString(R.string.cancel_edit_note)
                // The activity closes only if the user confirms; cancelling leaves the edit
                // session open.
                CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        finish()
                    }

                    override fun onClickCancel() {
                    }
                }).show(supportFragmentManager, "CommonDialogFragment")
            }
            R.id.tv_right -> saveImageWithSticker()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the back key to the same confirmation dialog as the toolbar back icon.
            // Returning true consumes the key, so the default back behaviour never runs.
            iv_back.performClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 保存图片
     */
    private fun saveImageWithSticker() {
        // Fires before the path is checked, so it runs even when no image is produced.
        eventEditSave()

        efectFragment.cleanDrawLayout()
        val path = efectFragment.getFilterImage()
        // If the path is null or empty, nothing is stored and the activity stays open.
        if (!TextUtils.isEmpty(path)) {
            val image = ImageBean()
            //用于关闭图片选择页面
            EventBus.getDefault().post(EventBusNotice.FinishPictureSelectActivity(""))
            image.fileName = path
            // The row is inserted before the refresh event is posted, so subscribers that reload
            // images can see the new entry.
            App.getInstance().insert(image)
            EventBus.getDefault().post(EventBusNotice.RefreshSqlPetImages(""))
            showEditCompleteActivity(this, image)
            ToastHelper.showToast(applicationContext, resources.getString(R.string.save_image_complete))
            finish()
        }
    }


    override fun onEnterText(text: String) {
        // Shows the color tools on the text sticker page once text exists, then adds a sticker
        // using the default text and background colors.
        textStickerFragment.setChangeColorVisible()
        efectFragment.addTextSticker(text, Color.parseColor(textColor), Color.parseColor(textBgColor))
    }


    /**
     * Type 0 sets the text color and type 1 sets the background color; any other type is ignored.
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    override fun onCheckColor(type: Int, color: String) {
        when (type) {
            0 -> efectFragment.setTextColor(Color.parseColor(color))
            1 -> efectFragment.setTextBgColor(Color.parseColor(color))
        }
    }

    override fun onClickStroke() {
        efectFragment.setTextStroke()
    }

    override fun onClickShadowLayer() {
        efectFragment.setTextShadowLayer()
    }

    override fun onInput() {
        // Opens the input dialog with the currently selected sticker text. Confirming it returns
        // through onEnterText.
        TextInputFragment.newInstance(efectFragment.selectedText).show(supportFragmentManager, "TextInputFragment")
    }

    /**
     * Pages come from the fragments list, which holds only the text sticker page.
     */
    inner class EditPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        var fragments: MutableList<Fragment> = mutableListOf(
            textStickerFragment

        )
        /**
         * getPageTitle indexes this array by page position, so the edit_tab_title resource needs
         * at least as many entries as there are fragments.
         */
        var titles = resources.getStringArray(R.array.edit_tab_title).toMutableList()

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

}
