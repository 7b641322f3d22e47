package com.dalnoria.funpet.utils.payment;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dalnoria.funpet.utils.EventBusNotice;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Pays with the Alipay app using the signed order string from the server. On success (result
 * status 9000) CheckOrderRes is posted so the order is confirmed with the server.
 */
public class AlipayUtil {
    private final Activity activity;
    private final String orderInfo;

    public AlipayUtil(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    public void aliPay() {
        new Thread(() -> {
            // payV2 blocks until the payment screen returns, so it runs off the main thread.
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            String status = result == null ? null : result.get("resultStatus");
            if ("9000".equals(status)) {
                activity.runOnUiThread(() -> EventBus.getDefault().post(new EventBusNotice.CheckOrderRes("")));
            }
        }).start();
    }
}
