/*
 * Runs the pet translation screen, which has a grid of phrase cells served by TranslationAdapter,
 * a collapsing header, and two press-and-hold buttons that record either a person or a pet.
 * initView must run first, since it sets petType, audioPlayer and audioRecord, which the adapter,
 * the touch handler and the lifecycle callbacks all use. A hold starts noise recording and a
 * 3-second timer. On release, the timer flag and the noise level choose one of three outcomes: too
 * short, too quiet, or a result. For a human recording the result is a random pet sound, and for a
 * pet recording it is a random phrase. Grid playbacks and successful recordings are counted
 * against two server-supplied intervals, and a reward ad is shown when a count reaches a multiple
 * of its interval.
 */
package com.dalnoria.funpet.homepage.fragment

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.ad.AdCallback
import com.dalnoria.funpet.base.fragment.FoldFragment
import com.dalnoria.funpet.homepage.entity.AudioAdResult
import com.dalnoria.funpet.homepage.entity.ShowAdEvent
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AdUtil
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.AudioPlayerUtils
import com.dalnoria.funpet.utils.AudioRecordUtils
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.PermissionUtils
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventTranslateCatHuman
import com.dalnoria.funpet.utils.eventTranslateDogHuman
import com.dalnoria.funpet.utils.eventTranslateHumanCat
import com.dalnoria.funpet.utils.eventTranslateHumanDog
import com.dalnoria.funpet.utils.eventTranslateSwitchCat
import com.dalnoria.funpet.utils.eventTranslateSwitchDog
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.frament_translation.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TranslationFragment : FoldFragment(), View.OnClickListener, View.OnTouchListener {

    override fun getLayoutId(): Int {
        return R.layout.frament_translation
    }

    /**
     * setFragmentStyle clears and refills this list in place with the current pet's phrases and
     * then notifies the adapter it was handed to.
     */
    private val voiceList = mutableListOf<String>()
    /**
     * Carries only the delayed adPress call from a pet recording, which onDestroy removes.
     */
    private val handler = Handler()
    /**
     * Lazy, so it is built on first use in initView, once context is attached.
     */
    private val adapter: TranslationAdapter by lazy { TranslationAdapter(this, context, voiceList) }

    /**
     * Read from resources the first time a pet-voice result needs a random phrase.
     */
    private val dogWords by lazy { resources.getStringArray(R.array.show_dog_words) }
    private val catWords by lazy { resources.getStringArray(R.array.show_cat_words) }

    /**
     * Set from saved preferences in initView, defaulting to "choose_cat", and flipped by the
     * switch button. The adapter reads it too, so nothing may use it before initView.
     */
    lateinit var petType: String

    /**
     * True while a microphone permission request is open; onTouch ignores every event until a
     * callback clears it.
     */
    var isAskingPermission = false

    /**
     * Holds the 3-second task of the current hold; ACTION_UP cancels and clears it.
     */
    var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy so that showAdEvent receives posted ShowAdEvent
        // objects.
        EventBus.getDefault().register(this)
    }

    override fun initView(view: View?) {
        // Both ad intervals start at -1 and stay there until their responses arrive, which keeps
        // the counters idle.
        getAudioAd()
        // The offset equals tool_bar.height minus ll_head.height only when the bar is fully
        // collapsed. For example, a 56 px toolbar and a 300 px head collapse at -244, and then the
        // toolbar replaces the head.
        appbarlayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (verticalOffset == tool_bar.height - ll_head.height) {
                // 展示悬停布局并隐藏相应view
                tool_bar.visibility = View.VISIBLE
                ll_head.visibility = View.GONE
            } else {
                // Only swaps back when the toolbar is showing, so intermediate offsets leave the
                // visible head untouched.
                if (tool_bar.isShown) {
                    // 隐藏悬停布局并显示相应view
                    tool_bar.visibility = View.GONE
                    ll_head.visibility = View.VISIBLE
                }
            }
        })
        forbidAppBarScroll(appbarlayout, true)
        AppUtil.setImmerseLayoutPadding(context, ll_head)

        petType = ShareUtils.getString(context, "pet_type", "choose_cat")
        audioPlayer = AudioPlayerUtils(context!!)

        // Whenever playback is released, the grid loses its highlight and the human-voice label
        // returns to its idle text. The switch button, the record buttons and the lifecycle
        // callbacks rely on this reset.
        audioPlayer.setOnReleaseListener(object : AudioPlayerUtils.OnReleaseListener {
            override fun onRelease() {
                selectIndex = -1
                tv_long_press_record_human_voice?.text = resources.getString(R.string.long_press_record_human_voice)
                adapter.notifyDataSetChanged()
            }

        })
        audioRecord = AudioRecordUtils()

        recycler_view.layoutManager = GridLayoutManager(context, 2)
        recycler_view.adapter = adapter
        // Fills the list, labels and icons for the petType just read from preferences.
        setFragmentStyle()
        setHeader()

    }

    private fun scrollToTop() {
        val params = appbarlayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        // Only the standard behavior exposes the offset, so any other behavior leaves the bar as
        // it is. Offset 0 is fully expanded, and the header views are switched here to match that
        // state.
        if (behavior is AppBarLayout.Behavior) {
            val offset = behavior.topAndBottomOffset
            if (offset != 0) {
                behavior.topAndBottomOffset = 0
                tool_bar.visibility = View.GONE
                ll_head.visibility = View.VISIBLE
            }
        }
    }

    private fun setFragmentStyle() {
        // Clearing first keeps the list from holding both pets' phrases after a switch.
        voiceList.clear()
        if (petType == "choose_dog") {
            voiceList.addAll(resources.getStringArray(R.array.dog_voice).toMutableList())
            tv_long_press_record_pet_voice.text = resources.getString(R.string.long_press_record_dog_voice)
            tv_record_pet_voice.text = resources.getString(R.string.record_dog_voice)
            tv_change_pet.text = resources.getString(R.string.change_to_cat)
            tv_long_press_record_human_voice.text = resources.getString(R.string.long_press_record_human_voice)
            iv_change_pet.setImageResource(R.mipmap.dog_small)
            iv_pet_voice_icon.setImageResource(R.mipmap.dogjump)
            iv_pet_voice_icon.setPadding(resources.getDimensionPixelOffset(R.dimen.dp_10), 0, resources.getDimensionPixelOffset(R.dimen.dp_20), 0)
            iv_pet_voice_small_icon.setImageResource(R.mipmap.dogjump)
            // The dog uses a fixed 30 by 38 dp small icon while the cat uses wrap content. Each
            // branch builds new params, so no size carries over after a switch.
            var params = RelativeLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_30), resources.getDimensionPixelSize(R.dimen.dp_38))
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            iv_pet_voice_small_icon.layoutParams = params

        } else {
            voiceList.addAll(resources.getStringArray(R.array.cat_voice).toMutableList())
            tv_long_press_record_pet_voice.text = resources.getString(R.string.long_press_record_cat_voice)
            tv_record_pet_voice.text = resources.getString(R.string.record_cat_voice)
            tv_change_pet.text = resources.getString(R.string.change_to_dog)
            tv_long_press_record_human_voice.text = resources.getString(R.string.long_press_record_human_voice)
            iv_change_pet.setImageResource(R.mipmap.icon_cat)
            iv_pet_voice_icon.setImageResource(R.mipmap.cat_big)
            iv_pet_voice_icon.setPadding(0, 0, 0, 0)
            iv_pet_voice_small_icon.setImageResource(R.mipmap.cat2)

            var params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            iv_pet_voice_small_icon.layoutParams = params
        }
        // Rebinds every cell so backgrounds and icons follow the new pet type.
        adapter.notifyDataSetChanged()
    }

    private fun setHeader() {

        // The two header buttons use touch for press-and-hold recording, while their toolbar
        // copies only bring the header back into view.
        ll_change_pet.setOnClickListener(this)
        rl_long_press_record_human_voice.setOnTouchListener(this)
        rl_long_press_record_pet_voice.setOnTouchListener(this)
        toolbar_rl_long_press_record_human_voice.setOnClickListener(this)
        toolbar_rl_long_press_record_pet_voice.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.ll_change_pet -> {
                // Any value other than "choose_cat" switches to cat.
                if (petType == "choose_cat") {
                    petType = "choose_dog"
                    eventTranslateSwitchDog()
                } else {
                    petType = "choose_cat"
                    eventTranslateSwitchCat()
                }
                setFragmentStyle()
                // Releasing after the restyle fires the release listener, which clears the
                // selection and redraws the grid that now holds the new pet's phrases.
                audioPlayer.releaseWithListener()
            }
            R.id.toolbar_rl_long_press_record_human_voice, R.id.toolbar_rl_long_press_record_pet_voice -> {
                scrollToTop()
            }
        }

    }

    /**
     * Stays true until the 3-second task sets it false, so at release it tells whether the hold
     * lasted under 3 seconds. It is volatile because the Timer thread writes it and the main
     * thread reads it.
     */
    @Volatile
    var isTimeShart = true

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        // Every path returns true so the pressed view keeps receiving the rest of the gesture,
        // including ACTION_UP.
        motionEvent ?: return true
        view ?: return true

        if (isAskingPermission) {
            return true
        }
        // Without the microphone permission, a touch only starts a request. Recording begins on a
        // later press once permission is granted.
        if (!AndPermission.hasPermission(context!!, Manifest.permission.RECORD_AUDIO)) {
            isAskingPermission = true
            PermissionUtils(activity).checkPermission(10004, Manifest.permission.RECORD_AUDIO, object : PermissionListener {
                override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                    if (requestCode == 10004) {
                        isAskingPermission = false
                    }
                }

                // Clearing the flag on denial lets the next press ask again.
                override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                    isAskingPermission = false
                    ToastHelper.showToast(context, "权限授予失败")
                }

            })
        } else {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (view.id == R.id.rl_long_press_record_human_voice) {
                        Logs.loge("DEBUG", "onTouch ACTION_DOWN")
                        rl_long_press_record_human_voice.isSelected = true
                        // Released first: the release listener resets this label.
                        audioPlayer.releaseWithListener()
                        tv_long_press_record_human_voice.text = resources.getString(R.string.listening)
                    } else if (view.id == R.id.rl_long_press_record_pet_voice) {
                        rl_long_press_record_pet_voice.isSelected = true
                        tv_long_press_record_pet_voice.text = resources.getString(R.string.listening)
                        audioPlayer.releaseWithListener()
                    }
                    // A new Timer is made for each press. Its task only flips isTimeShart and does
                    // not stop the recording.
                    timer = Timer()
                    timer!!.schedule(object : TimerTask() {
                        override fun run() {
                            isTimeShart = false
                        }
                    }, 3000)
                    audioRecord.startRecordNoise()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Recording stops before the noise check, so hasEnoughNoise judges the whole
                    // hold.
                    audioRecord.stopRecordNoise()
                    val hasEnoughNoise = audioRecord.hasEnoughNoise()
                    if (timer != null) {
                        timer!!.cancel()
                        timer = null
                    }
                    if (view.id == R.id.rl_long_press_record_human_voice) {
                        Logs.loge("DEBUG", "onTouch ACTION_UP")
                        rl_long_press_record_human_voice.isSelected = false
                        // A 2-second hold shows the too-short text, and a 4-second quiet hold
                        // shows the low-volume text. A 4-second hold with enough noise sets the
                        // idle label, which the playing text then replaces.
                        tv_long_press_record_human_voice.text = if (isTimeShart) {
                            resources.getString(R.string.record_time_is_too_short)
                        } else {
                            if (hasEnoughNoise) resources.getString(R.string.long_press_record_human_voice) else resources.getString(R.string.volume_is_too_low)
                        }
                        if (!isTimeShart && hasEnoughNoise) {
                            // A successful recording is counted only when ads are on for type 2
                            // and the record interval has loaded. This path never calls adPress;
                            // that check runs from the pet-voice path and from showAdEvent.
                            if (App.getInstance().getShowAd(2)) {
                                if (audioRecordNum >= 0) {
                                    recordCount++
                                }
                            }
                            tv_long_press_record_human_voice.text = "正在播放..."
                            // Replies to the human voice with a random sound of the current pet.
                            audioPlayer.playRandomPetVoice(petType)
                            if (petType == "choose_cat") {
                                eventTranslateHumanCat()
                            } else {
                                eventTranslateHumanDog()
                            }
                        }
                    } else if (view.id == R.id.rl_long_press_record_pet_voice) {
                        rl_long_press_record_pet_voice.isSelected = false
                        // A successful pet recording shows a random phrase from the current pet's
                        // word array as its translation.
                        tv_long_press_record_pet_voice.text = if (isTimeShart) {
                            resources.getString(R.string.record_time_is_too_short)
                        } else {
                            if (hasEnoughNoise) {
                                if (petType == "choose_dog") {
                                    dogWords.random()
                                } else {
                                    catWords.random()
                                }
                            } else {
                                resources.getString(R.string.volume_is_too_low)
                            }

                        }
                        if (!isTimeShart && hasEnoughNoise) {
                            // Counted like the human-voice path; the ad check is delayed 3 s so the
                            // translated words are seen first.
                            if (App.getInstance().getShowAd(2) && audioRecordNum >= 0) recordCount++
                            handler.postDelayed({
                                adPress()
                            }, 3000)
                            if (petType == "choose_cat") {
                                eventTranslateCatHuman()
                            } else {
                                eventTranslateDogHuman()
                            }
                        }
                    }
                    // Reset for the next hold; the cancelled timer can no longer change it.
                    isTimeShart = true
                }
            }
        }
        return true
    }

    /**
     * Shows the ad when the record count is a multiple of the interval. With audioRecordNum 3,
     * counts 3, 6 and 9 trigger it. An interval of 0 or -1 never shows one, which also avoids a
     * modulo by zero.
     */
    private fun adPress() {
        if (App.getInstance().getShowAd(2)) {
            if (audioRecordNum > 0 && recordCount % audioRecordNum == 0) {
                showAd()
            }
        }
    }

    /**
     * The adapter calls this after each grid playback. With audioPlayNum 4, ads show on plays 4, 8
     * and 12. With -1 nothing is counted, and with 0 plays are counted but no ad is shown.
     */
    internal fun playAdPress() {
        if (App.getInstance().getShowAd(2)) {
            if (audioPlayNum >= 0) {
                playCount++
            }
            if (audioPlayNum > 0 && playCount % audioPlayNum == 0) {
                showAd()
            }
        }
    }

    private fun showAd() {
        val instance = AdUtil.getInstance()
        // The host activity must be an AppCompatActivity or this cast throws. Ad errors and
        // completion are both ignored.
        instance.showRewardAd(false, activity as AppCompatActivity, "", object : AdCallback() {
            override fun onAdError() {

            }

            override fun onAdFinish() {
            }

        })
    }

    private var audioRecordNum = -1
    private var audioPlayNum = -1
    private var recordCount = 0
    private var playCount = 0

    /**
     * Makes two independent requests: the one with third argument 1 fills the record interval and
     * the one with 2 fills the play interval. Only a response whose code is "10000" stores its
     * data, and any other response or a failure leaves the value at -1.
     */
    private fun getAudioAd() {
        activity?.let {
            RequestHelper.getAudioAd(it, "1", 1, object : RequestHelper.OnDataBack<AudioAdResult> {

                override fun onData(pData: AudioAdResult?) {
                    pData?.let {
                        if ("10000" == it.code) {
                            audioRecordNum = it.data
                        }
                    }
                }

                override fun onFail(code: String?, msg: String?) {

                }
            })
            RequestHelper.getAudioAd(it, "1", 2, object : RequestHelper.OnDataBack<AudioAdResult> {

                override fun onData(pData: AudioAdResult?) {
                    pData?.let {
                        if ("10000" == it.code) {
                            audioPlayNum = it.data
                        }
                    }
                }

                override fun onFail(code: String?, msg: String?) {

                }
            })

        }
    }

    /**
     * Index of the highlighted grid cell, or -1 for none. The adapter writes it on tap and the
     * audio release listener clears it.
     */
    var selectIndex = -1

    /**
     * Both are created in initView, and the lifecycle callbacks below use audioPlayer, so they
     * assume initView has run.
     */
    lateinit var audioPlayer: AudioPlayerUtils
    lateinit var audioRecord: AudioRecordUtils

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showAdEvent(showAdEvent: ShowAdEvent) {
        // Only translate-screen events run the record-count ad check, on the main thread.
        if (showAdEvent.isTranslate) {
            adPress()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Hiding the fragment stops playback, and the release listener clears the highlight.
            audioPlayer.releaseWithListener()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending ad check from a pet recording needs the activity, so it goes with the screen.
        handler.removeCallbacksAndMessages(null)
        audioPlayer.releaseWithListener()
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground stops playback as well.
        audioPlayer.releaseWithListener()
    }

}
