/*
 * Hosts the four-tab main screen, but builds the pager only after an upgrade check returns.
 * initData registers for EventBus events, shows ads according to App settings and starts
 * checkUpdate; every outcome except a forced update calls initMainUI, which fills the ViewPager
 * and selects the first tab. Tab taps, page swipes and EventBus tab events all end in
 * setTabSelected, which keeps the highlighted tab in step with the pager. The DownloadTask created
 * from the update prompt is kept so onActivityResult can go on with its install.
 */
package com.dalnoria.funpet

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalnoria.funpet.ad.AdCallback
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.base.adapter.BaseFragmentPagerAdapter
import com.dalnoria.funpet.homepage.entity.UpgradeBean
import com.dalnoria.funpet.homepage.fragment.AlbumFragment
import com.dalnoria.funpet.homepage.fragment.MeV3Fragment
import com.dalnoria.funpet.homepage.fragment.TranslationFragment
import com.dalnoria.funpet.homepage.fragment.TreasureBoxFragment
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AdUtil
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.eventTabCommunity
import com.dalnoria.funpet.utils.showActivityDialog
import com.dalnoria.funpet.utils.showUpdateAppDialog
import com.dalnoria.funpet.utils.showUpdateDialog
import com.dalnoria.funpet.utils.update_app.DownloadTask
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : CommonActivity(), View.OnClickListener {

    /**
     * Set only when the user accepts an update; onActivityResult reads it.
     */
    private var downloadTask: DownloadTask? = null
    private val translationFragment = TranslationFragment()
    private val contentFragment = AlbumFragment()
    private val treasureBoxFragment = TreasureBoxFragment()
    private val meFrgament = MeV3Fragment()
    /**
     * The order of this list sets the page indices: 0 translation, 1 album, 2 treasure box, 3 me,
     * matching the tab ids used in onClick and onPageSelected.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    override fun isImmerse(): Boolean {
        return true
    }

    override fun initData() {
        // It is registered here and unregistered in onDestroy, so the @Subscribe handlers run only
        // while the activity is alive.
        EventBus.getDefault().register(this)
        val appVersionCode = AppUtil.getAppVersionCode(applicationContext)
        checkUpdate(appVersionCode, packageName)


        // Ad slot 1 gates both this reward ad and the interstitial below.
        if (App.instance.getShowAd(1)){
            AdUtil.getInstance().showRewardAd(true, this, "", null)
        }

        showInterstitialAd()
    }

    private fun showInterstitialAd() {
        // The interstitial needs slot 1 switched on and the slot 1 splash platform equal to "2";
        // both of its callbacks do nothing.
        if (App.instance.getShowAd(1) && "2" == App.instance.getSplashPlatform(1)) {
            AdUtil.getInstance().showInterstitialAd(false, this, null, object : AdCallback() {
                override fun onAdFinish() {
                }

                override fun onAdError() {
                }
            })
        }
    }

    override fun initView() {

        // The album tab is hidden unless ad slot 5 is on, but its page stays in the pager.
        ll_content.visibility=if (App.instance.getShowAd(5)) View.VISIBLE else View.GONE

        ll_translation.setOnClickListener(this)
        ll_content.setOnClickListener(this)
        ll_message.setOnClickListener(this)
        ll_me.setOnClickListener(this)

        content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // This keeps the highlighted tab in step with swipes; a swipe to page 1 does not call
            // eventTabCommunity, which only a tap on ll_content does.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> setTabSelected(R.id.ll_translation)
                    1 -> setTabSelected(R.id.ll_content)
                    2 -> setTabSelected(R.id.ll_message)
                    3 -> setTabSelected(R.id.ll_me)
                    else -> setTabSelected(R.id.ll_translation)
                }
            }
        })
    }


    private fun initMainUI() {

        fragments.add(translationFragment)
        fragments.add(contentFragment)
        fragments.add(treasureBoxFragment)
        fragments.add(meFrgament)
        // With four pages, a limit of 4 keeps every fragment alive as tabs change.
        content.offscreenPageLimit = 4
        content.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        // Highlights the first tab to match the pager's starting page.
        setTabSelected(R.id.ll_translation)
    }

    /**
     * Status 0 means no update; status 2 forces the update, other non-zero values let the user skip it.
     */
    private fun checkUpdate(versionCode: Int, packageName: String) {
        // The loading dialog is dismissed on both success and failure before any tab is built.
        showLoadingDialog()
        RequestHelper.upgrade(this, versionCode, packageName, object : RequestHelper.OnDataBack<UpgradeBean> {
            override fun onData(pData: UpgradeBean?) {
                dismissLoadingDialog()
                if (pData != null) {
                    if (pData.status != 0) {

                        // For example, status 1 shows a skippable prompt whose negative button
                        // opens the tabs, while status 2 passes null for that button and its
                        // positive path never calls initMainUI, so the pager is never filled.
                        val isForceUpgrade = pData.status == 2
                        showUpdateAppDialog(this@MainActivity,
                                isForceUpgrade,
                                "有新版本",
                                "请下载新版后更新",
                                MaterialDialog.SingleButtonCallback { dialog, which ->
                                    // A skippable update closes the prompt and opens the tabs while it downloads.
                                    if (!isForceUpgrade) { dialog.dismiss(); initMainUI() }
                                    // Each tap on the positive button makes a new task, replacing
                                    // any earlier one; showUpdateDialog gets the download url from
                                    // the upgrade response.
                                    downloadTask = DownloadTask(this@MainActivity)
                                    downloadTask?.let {
                                        showUpdateDialog(this@MainActivity, "", pData.url, it)
                                    }
                                }, if (isForceUpgrade) null else MaterialDialog.SingleButtonCallback { dialog, which ->
                            dialog.dismiss()
                            initMainUI()
                        })
                    } else {
                        // With no update, the tabs are built first, and the promotion dialog
                        // appears only when both its image and its url are non-empty.
                        initMainUI()
                        if (TextUtils.isEmpty(pData.activity.image) || TextUtils.isEmpty(pData.activity.url)) {
                            return
                        }
                        showActivityDialog(this@MainActivity, pData.activity)
                    }
                } else {
                    // A null response, like a failed request in onFail, still builds the tabs.
                    initMainUI()
                }
            }

            override fun onFail(code: String?, msg: String?) {
                dismissLoadingDialog()
                initMainUI()
            }
        })
    }

    /**
     * Each tab's isSelected is true only when its id equals tabId, so any other id clears all
     * four.
     */
    private fun setTabSelected(tabId: Int) {
        findViewById<LinearLayout>(R.id.ll_translation).isSelected = tabId == R.id.ll_translation
        findViewById<LinearLayout>(R.id.ll_content).isSelected = tabId == R.id.ll_content
        findViewById<LinearLayout>(R.id.ll_message).isSelected = tabId == R.id.ll_message
        findViewById<LinearLayout>(R.id.ll_me).isSelected = tabId == R.id.ll_me
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.ll_translation -> {
                    setTabSelected(v.id)
                    // Passing false changes the page without the smooth-scroll animation.
                    content.setCurrentItem(0, false)
                }
                R.id.ll_content -> {
                    // Only a tap on this tab calls eventTabCommunity; EventBus index 1 has no
                    // branch below, so it never reaches this tab.
                    eventTabCommunity()
                    setTabSelected(v.id)
                    content.setCurrentItem(1, false)
                }
                R.id.ll_message -> {
                    setTabSelected(v.id)
                    content.setCurrentItem(2, false)
                }
                R.id.ll_me -> {
                    setTabSelected(v.id)
                    content.setCurrentItem(3, false)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainActivityTabClick(param: EventBusNotice.MainActivityTabClick) {
        // Indices 1 and 4 pass the range check but match no branch, so they are ignored;
        // callOnClick goes through onClick, so the highlight and the page change together.
        if ((param.index) in 0..4) {
            when (param.index) {
                0 -> ll_translation.callOnClick()
                2 -> ll_message.callOnClick()
                3 -> ll_me.callOnClick()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoPostAction(param: EventBusNotice.DoPostAction) {
        // This triggers the click listener of iv_send_post; callOnClick does nothing if that view
        // has no listener.
        iv_send_post.callOnClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The install goes on only when request 10010 returns RESULT_OK; if no update was
        // accepted, downloadTask is null and nothing runs.
        if (resultCode == Activity.RESULT_OK && requestCode == 10010) {

            downloadTask?.installProcess()
        }
    }

    override fun intiLayout(): Int {
        return R.layout.activity_main
    }
}
