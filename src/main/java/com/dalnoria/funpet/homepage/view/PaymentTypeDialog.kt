/*
 * Popup for choosing how to pay an order. The two rows act as a pair of radio buttons by toggling
 * the selected state of their check views, and the pay button requests payment for the order id
 * with "alipay" or "wx". While the popup is shown, the host window is dimmed to half alpha, and it
 * is restored on dismiss. On a non-null result, App records pay type 1 and the order id. With
 * Alipay selected, the returned URL is passed to AlipayUtil, and the popup then closes.
 */
package com.dalnoria.funpet.homepage.view

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.entity.SignBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.payment.AlipayUtil
import razerdp.basepopup.BasePopupWindow

class PaymentTypeDialog(val activity: Activity, val id: String, val amount: Long) :
    BasePopupWindow(activity), View.OnClickListener {

    private lateinit var rl_wechat: View
    private lateinit var rl_alipay: View
    private lateinit var cb_wechat: View
    private lateinit var cb_alipay: View
    private lateinit var iv_close: View
    private lateinit var tv_pay: View

    init {
        // Restores full window opacity after dismissal, undoing the dimming done in
        // showPopupDialog.
        setOnDismissListener(object : OnDismissListener() {
            override fun onDismiss() {
                setBackgroundAlpha(1f)
            }
        })
        rl_alipay = findViewById(R.id.rl_alipay)
        rl_alipay.setOnClickListener(this)
        rl_wechat = findViewById(R.id.rl_wechat)
        rl_wechat.setOnClickListener(this)
        cb_wechat = findViewById(R.id.cb_wechat)
        cb_alipay = findViewById(R.id.cb_alipay)
        iv_close = findViewById(R.id.iv_close)
        iv_close.setOnClickListener(this)
        tv_pay = findViewById(R.id.tv_pay)
        tv_pay.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.iv_close -> dismiss()
            // Tapping the row that is already selected does nothing; otherwise that method is
            // selected and the other is cleared, so at most one is selected at a time.
            R.id.rl_alipay -> if (!cb_alipay.isSelected) {
                cb_alipay.isSelected = true
                cb_wechat.isSelected = false
            }
            R.id.rl_wechat -> if (!cb_wechat.isSelected) {
                cb_wechat.isSelected = true
                cb_alipay.isSelected = false
            }
            R.id.tv_pay -> {
                // Because the rows are exclusive, at most one request is sent; with neither
                // selected, pay sends nothing.
                if (cb_alipay.isSelected) {
                    stickersOrderPayment(id, "alipay")
                }
                if (cb_wechat.isSelected) {
                    stickersOrderPayment(id, "wx")
                }
            }
        }
    }

    override fun getClickToDismissView(): View? {
        return findViewById(R.id.view)
    }

    override fun onCreatePopupView(): View? {
        return createPopupById(R.layout.dialog_payment_type)
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    override fun initAnimaView(): View? {
        return null
    }


    /**
     * 添加黑色半透明背景
     */
    fun setBackgroundAlpha(bgAlpha: Float) {
        // Alpha applies to the activity's whole window, so 0.5 dims everything behind the popup
        // and 1 restores it.
        val lp = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    fun showPopupDialog() {
        showPopupWindow()
        setBackgroundAlpha(0.5f)
    }

    private fun stickersOrderPayment(id: String, type: String) {
        RequestHelper.stickersOrderPayment(
            activity,
            id,
            type,
            object : RequestHelper.OnDataBack<SignBean> {
                override fun onData(pData: SignBean?) {
                    if (pData != null) {
                        // Pay type and order id are recorded on App before any payment starts.
                        App.setPayType(1)
                        App.setOrderId(id)
                        // The selection is read when the response arrives, not when pay was
                        // tapped, so switching rows in between changes which branch runs.
                        if (cb_alipay.isSelected) {
                            AlipayUtil(activity,pData.url).aliPay()
                        }
                        if (cb_wechat.isSelected) {
                        }
                        dismiss()
                    }
                }

                override fun onFail(error_code: String?, error_msg: String?) {
                }
            })
    }
}
