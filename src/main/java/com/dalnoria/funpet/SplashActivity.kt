/*
 * Runs the app's splash screen: it checks whether the user agreed to the protocol, then starts app
 * setup and the Pangle ad SDK, and asks the server whether to show a splash ad. If the answer is
 * yes, the server-chosen ad type is loaded, and that ad's callbacks drive navigation. Any failure
 * or negative answer starts a 3-second handler timer instead. Every path ends in goToMainActivity.
 * The shared flags mHasLoaded, loadAdErrorCount and mForceGoMain decide whether the timer, an ad
 * callback or a return to the screen performs the single navigation. Lifecycle callbacks feed a
 * subject so RxLifecycle can bind streams to this activity.
 */
package com.dalnoria.funpet

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.AppUtils
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.gardetia.mvp.base.BaseView
import com.gardetia.mvp.utils.ToastUtils
import com.dalnoria.funpet.ad.AdCallback
import com.dalnoria.funpet.homepage.fragment.AgreementDialogFragment
import com.dalnoria.funpet.http.ApiRequest
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AdUtil
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.showMainActivity
import com.dalnoria.funpet.utils.showPetChosenActivity
import com.dalnoria.funpet.utils.WeakHandler
import com.jalmetec.common.utils.ActivityUtils
import com.socks.library.KLog
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * @desc :  启动页
 */
@Suppress("DEPRECATION")
class SplashActivity : AppCompatActivity(), WeakHandler.IHandler, BaseView,
    LifecycleProvider<ActivityEvent> {

    /**
     * BehaviorSubject replays the latest lifecycle event to new subscribers, so bindings made
     * mid-lifecycle see the current state.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()

    private var isAgree = false
    /**
     * Once true, the timer fallback in handleMsg does nothing, leaving navigation to the ad
     * callbacks.
     */
    private var mHasLoaded = false
    /**
     * Set in onStop, so coming back to the screen after it was hidden skips straight past the
     * splash.
     */
    private var mForceGoMain = false
    private val mHandler = WeakHandler(this)
    private val MSG_GO_MAIN = 1
    private val AD_TIME_OUT = 3000L
    /**
     * The counter is checked before it is incremented, so errors 0 to 9 retry, and the 11th error
     * (count 10) gives up and navigates.
     */
    private val MAX_ERROR_COUNT = 10
    private var loadAdErrorCount = 0


    private fun startTimer() {
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT)
    }

    private fun stopTimer() {
        // A null token removes every pending message and callback, including a queued MSG_GO_MAIN.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Until agreement, neither getData nor any SDK setup runs. The callback below sets isAgree
        // only in memory.
        isAgree = ShareUtils.getBoolean(this, "hasAgreeProtocol", false)
        if (isAgree) {
            getData()
        } else {
            AgreementDialogFragment.newInstance().setOnAgreeCallback {
                isAgree = true
                getData()
            }.show(supportFragmentManager, "AgreementDialogFragment")
        }
    }

    private fun getData() {
        App.getInstance().setUUID()
        App.getInstance().init()

        // init must come before start; start's callbacks choose between the ad path and the timer
        // fallback.
        TTAdSdk.init(
            this,
            TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .useMediation(true)//使用聚合功能
                .supportMultiProcess(true)//支持多进程
                .customController(object : TTCustomController() {})

                .build()
        )
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                getAdShowData()
            }

            override fun fail(code: Int, msg: String?) {
                KLog.e("TTAdSdk init failed $msg")
                startTimer()
            }
        })


    }

    private fun getAdShowData() {
        ApiRequest.getInstance().getAdByVersion(this, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?) {
                // Null and false from the server both fall back to the plain timer.
                if (pData == null) {
                    startTimer()
                } else {
                    if (pData) {
                        showAd()
                    } else {
                        startTimer()
                    }
                }
            }

            override fun onFail(code: String?, msg: String?) {
                startTimer()
            }

        })
    }

    private fun showAd() {
        // With an unknown platform value, no ad is shown and the timer handles navigation. No
        // timer runs on the ad paths, so only their callbacks navigate.
        when (App.getInstance().getSplashPlatform(1)) {
            "1" -> loadFullAd()
            "2" -> loadInterstitialAd()
            "3" -> loadInterstitialFullAd()
            else -> startTimer()
        }
    }

    private fun loadFullAd() {
        AdUtil.getInstance()
            .showFullVideoAd(this, findViewById(R.id.fl_splash), object : AdCallback() {
                // Loading alone does not navigate; this flow waits for onAdFinish.
                override fun onAdLoaded() {
                    mHasLoaded = true
                }

                override fun onAdFinish() {
                    mHasLoaded = true
                    goToMainActivity()
                }

                override fun onAdError() {
                    Log.e("PETS", "onAdError---->${loadAdErrorCount}")
                    if (loadAdErrorCount == MAX_ERROR_COUNT) {
                        mHasLoaded = true
                        goToMainActivity()
                    } else {
                        mHasLoaded = false
                        loadFullAd()
                    }
                    ++loadAdErrorCount
                }
            })
    }

    private fun loadInterstitialAd() {
        // Unlike the full-video flow, this one navigates as soon as the ad loads, so onAdFinish
        // has nothing to do.
        AdUtil.getInstance().showInterstitialAd(true, this, null, object : AdCallback() {
            override fun onAdLoaded() {
                mHasLoaded = true
                goToMainActivity()
            }

            override fun onAdFinish() {

            }

            override fun onAdError() {
                Log.e("PETS", "onAdError---->${loadAdErrorCount}")
                if (loadAdErrorCount == MAX_ERROR_COUNT) {
                    mHasLoaded = true
                    goToMainActivity()
                } else {
                    mHasLoaded = false
                    loadInterstitialAd()
                }
                ++loadAdErrorCount
            }
        })
    }

    private fun loadInterstitialFullAd() {
        AdUtil.getInstance().showInterstitialFullAd(this, findViewById(R.id.fl_splash), object : AdCallback() {
            override fun onAdLoaded() {
                mHasLoaded = true
            }

            override fun onAdFinish() {
                mHasLoaded = true
                goToMainActivity()
            }

            override fun onAdError() {
                Log.e("PETS", "onAdError---->${loadAdErrorCount}")
                if (loadAdErrorCount == MAX_ERROR_COUNT) {
                    mHasLoaded = true
                    goToMainActivity()
                } else {
                    mHasLoaded = false
                    loadInterstitialFullAd()
                }
                ++loadAdErrorCount
            }
        })
    }


    private fun goToMainActivity() {
        // The timer, ad callbacks and onResume can all call this, so the finishing check keeps
        // navigation from running twice.
        if (isFinishing) return
        // Cancels any pending timer message so it cannot fire after the screen has been left.
        stopTimer()
        // The intro guide shows once per app version (it stores app_version when done); it routes on
        // by pet_type itself. An empty stored pet_type sends the user to pet selection instead of
        // the main screen.
        if (ShareUtils.getString(applicationContext, "app_version", "") != AppUtils.getAppVersionName()) {
            startActivity(Intent(this, GuideActivity::class.java))
        } else if (ShareUtils.getString(applicationContext, "pet_type", "") == "") {
            showPetChosenActivity(this)
        } else {
            showMainActivity(this)
        }
        finish()
    }

    override fun handleMsg(msg: Message?) {
        // A null message gives a null what, which matches no branch and is ignored.
        when (msg?.what) {
            MSG_GO_MAIN -> {
                if (!mHasLoaded) {
                    goToMainActivity()
                }
            }
        }
    }


    /**
     * These BaseView hooks are no-ops because the splash shows no loading UI.
     */
    override fun hideLoadingView() {

    }

    override fun hideProgress() {

    }

    override fun showLoadingView() {

    }

    override fun showProgress(content: String?) {

    }

    override fun snake(msg: String?) {

    }

    override fun onResume() {
        // Runs before super.onResume. It applies only after agreement, so an unaccepted dialog is
        // never skipped.
        if (mForceGoMain && isAgree) {
            goToMainActivity()
        }
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    override fun onStop() {
        super.onStop()
        mForceGoMain = true
        lifecycleSubject.onNext(ActivityEvent.STOP)
    }

    override fun onDestroy() {
        // DESTROY is emitted before super.onDestroy, so bound streams end while the activity is
        // still intact.
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        super.onDestroy()
        stopTimer()
        ActivityUtils.getInstance().finish(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Returning true consumes the key, so the back key cannot close the splash before it
            // navigates.
            KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK -> {
                true
            }

            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun <E> bindLifecycle(): LifecycleTransformer<E>? {
        // Streams bound through the BaseView contract run until DESTROY, whatever event is
        // current.
        return bindUntilEvent(ActivityEvent.DESTROY)
    }

    override fun getStr(res: Int): String {
        return getString(res)
    }

    override fun toast(msg: String?) {
        ToastUtils.toastShort(this, msg)
    }

    override fun toast(msg: Int) {
        ToastUtils.toastShort(this, msg)
    }

    override fun onStart() {
        super.onStart()

        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE)

        super.onPause()
    }

    override fun lifecycle(): Observable<ActivityEvent> {
        // hide() exposes the subject as a plain Observable, so callers cannot push events into it.
        return lifecycleSubject.hide()
    }

    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> {
        // Ends the stream at the event that pairs with the latest one, e.g. bound after START it
        // ends at STOP, after RESUME at PAUSE.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }
}
