/*
 * Runs the phone-number login screen: the user asks for a one-time code, types it in, and submits
 * both to the server through RequestHelper. A successful code request starts a shared Timer that
 * counts down on the code button and blocks new requests until it restores the button. A
 * successful login stores the user on App.instance, sets RESULT_OK, finishes, and posts EventBus
 * notices so other screens refresh. New users are sent to the create-user-info screen; returning
 * users get the tab switch and any follow-up action named by the ACTION extra.
 */
package com.dalnoria.funpet.login.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.gson.JsonObject
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.login.entity.LoginBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventLoginSuccess
import com.dalnoria.funpet.utils.showCreateUserInfoActivity
import com.dalnoria.funpet.utils.showWebViewActivity
import com.tendcloud.tenddata.TCAgent
import com.tendcloud.tenddata.TDProfile

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class LoginActivity : CommonActivity(), View.OnClickListener {

    /**
     * Tab position from the INDEX extra (0 if absent). It is passed both to the create-user-info
     * screen and to the MainActivityTabClick notice after login.
     */
    val index by lazy {
        intent.getIntExtra("INDEX", 0)
    }


    /**
     * Follow-up requested by the caller; a missing extra becomes "" so the string comparisons
     * after login never meet null.
     */
    val action by lazy {
        intent.getStringExtra("ACTION") ?: ""
    }

    override fun initView() {
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))

        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_register_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
    }

    override fun initData() {

        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_wechat_login).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_get_code -> {
                // While the countdown runs, the button text is "Ns", so this check ignores taps
                // until the timer restores the original label.
                if (findViewById<TextView>(R.id.tv_get_code).text == resources.getString(R.string.get_verify_code)) {
                    sendCode()
                }
            }

            R.id.tv_login -> {
                loginByPhone()
            }

            R.id.tv_register_protocol -> {
                showWebViewActivity(
                    this,
                    "file:///android_asset/register_protocol.html", "注册协议"
                )
            }

            R.id.tv_privacy_policy -> {
                showWebViewActivity(
                    this,
                    "file:///android_asset/privacy_protocol.html", "隐私协议"
                )
            }
        }
    }

    /**
     * Both fields must be non-empty before any request. The progress dialog stays up until one of
     * the two callbacks dismisses it.
     */
    private fun loginByPhone() {
        if (findViewById<EditText>(R.id.et_phone).text.toString() == "") {
            ToastHelper.showToast(applicationContext, resources.getString(R.string.input_phone_number_first))
            return
        }

        if (findViewById<EditText>(R.id.et_code).text.toString() == "") {
            ToastHelper.showToast(applicationContext, resources.getString(R.string.input_verify_code_first))
            return
        }
        showProgressDialog()
        RequestHelper.loginByPhone(
            this, findViewById<EditText>(R.id.et_phone).text.toString(),
            findViewById<EditText>(R.id.et_code).text.toString(),
            object : RequestHelper.OnDataBack<LoginBean> {
                override fun onData(pData: LoginBean?) {
                    // eventLoginSuccess runs before the null check, so it fires even when the
                    // server returns no data.
                    eventLoginSuccess()
                    dismissProgressDialog()
                    if (pData != null) {
                        val user = pData.user
                        // The token arrives beside the user object, not inside it; copying it onto
                        // the user keeps it with App.instance.userBean.
                        user.token = pData.token
                        // Set before finish so a caller that started this screen for a result sees
                        // success on both branches.
                        setResult(Activity.RESULT_OK)
                        App.instance.userBean = user
                        // New users finish here without the TCAgent login, the tab-switch notice
                        // or the ACTION follow-up. Those run only for returning users.
                        if (pData.is_new_user) {
                            showCreateUserInfoActivity(this@LoginActivity, 0, index)
                            finish()
                        } else {
                            finish()
                            TCAgent.onLogin(user.id.toString(), TDProfile.ProfileType.REGISTERED, user.nickname)
                            EventBus.getDefault().post(EventBusNotice.MainActivityTabClick("", index))
                            // Only "action_share_community" and "action_post" trigger a follow-up
                            // event; any other value, including "", posts nothing extra.
                            if (action == "action_share_community") {
                                EventBus.getDefault()
                                    .post(EventBusNotice.DoShareToCommunityAction(""))
                            } else if (action == "action_post") {
                                EventBus.getDefault()
                                    .post(EventBusNotice.DoPostAction(""))
                            }
                        }
                        // These refresh notices are posted on both the new-user and returning-user
                        // paths, after finish has been requested.
                        EventBus.getDefault().post(EventBusNotice.RefreshMe(""))
                        EventBus.getDefault().post(EventBusNotice.RefreshMyPosts("", 3))
                        EventBus.getDefault().post(EventBusNotice.RefreshMessage(""))
                        EventBus.getDefault().post(EventBusNotice.RefreshCommunity(""))
                        EventBus.getDefault().post(EventBusNotice.WebViewLogin(""))
                    }
                }

                override fun onFail(code: String?, msg: String?) {
                    dismissProgressDialog()
                    ToastHelper.showToast(applicationContext, msg)
                }
            })
    }

    /**
     * Only the phone field is checked. The request uses the "login" type and shows no progress
     * dialog.
     */
    private fun sendCode() {
        if (findViewById<EditText>(R.id.et_phone).text.toString() == "") {
            ToastHelper.showToast(applicationContext, resources.getString(R.string.input_phone_number_first))
            return
        }
        RequestHelper.sendCode(
            this,
            findViewById<EditText>(R.id.et_phone).text.toString(),
            "login",
            object : RequestHelper.OnDataBack<JsonObject> {
                override fun onData(pData: JsonObject?) {
                    ToastHelper.showToast(applicationContext, resources.getString(R.string.verify_code_has_sended))
                    // A non-null timer means a countdown is already running, so a second success
                    // does not start a parallel one.
                    if (timer == null) {
                        timer = Timer()
                        var seconds = 60
                        // Count down once per second; restore the button when the countdown ends
                        timer!!.schedule(object : TimerTask() {
                            override fun run() {
                                // The task runs at once and then every 1000 ms on the Timer's own
                                // thread, hence runOnUiThread for view changes. Trace: the first
                                // tick shows "59s", the tick about 59 s later shows "0s", and the
                                // next tick takes seconds to -1, which stops the timer and
                                // restores the label.
                                seconds--
                                if (seconds < 0) {
                                    runOnUiThread {
                                        // Clearing the timer here lets the next successful
                                        // sendCode create a fresh one.
                                        stopTimer()
                                        findViewById<TextView>(R.id.tv_get_code).text =
                                            resources.getString(R.string.get_verify_code)
                                        findViewById<TextView>(R.id.tv_get_code).setTextColor(
                                            ContextCompat.getColor(
                                                applicationContext,
                                                R.color.color_FF597D
                                            )
                                        )
                                        // The pink stroke and color mark the button as active
                                        // again. The gray variant below marks the countdown state.
                                        findViewById<TextView>(R.id.tv_get_code).background =
                                            ContextCompat.getDrawable(
                                                applicationContext,
                                                R.drawable.stroke_pink_corner_rasius_16dp
                                            )
                                    }
                                } else {
                                    runOnUiThread {
                                        findViewById<TextView>(R.id.tv_get_code).text = "${seconds}s"
                                        findViewById<TextView>(R.id.tv_get_code).setTextColor(
                                            ContextCompat.getColor(applicationContext, R.color.color_666666)
                                        )
                                        findViewById<TextView>(R.id.tv_get_code).background =
                                            ContextCompat.getDrawable(
                                                applicationContext,
                                                R.drawable.stroke_gray_corner_rasius_16dp
                                            )
                                    }
                                }
                            }
                        }, 0, 1000)
                    }
                }

                override fun onFail(code: String?, msg: String?) {
                    ToastHelper.showToast(applicationContext, msg)
                }
            })
    }

    /**
     * Cancels and nulls the timer. Later calls do nothing, so the countdown's end and onDestroy
     * can both call it.
     */
    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Shared by sendCode, the countdown task and stopTimer; null means no countdown is running.
     */
    var timer: Timer? = null

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its task no longer touches this screen's views after destruction.
        stopTimer()
    }

    override fun intiLayout(): Int {
        return R.layout.activity_login
    }

    override fun isImmerse(): Boolean {
        return true
    }
}
