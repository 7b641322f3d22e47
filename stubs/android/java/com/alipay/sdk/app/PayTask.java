// Stand-in for the Alipay SDK's PayTask (the payment service is not rebuilt): every payment answers
// "not paid" (resultStatus 6001, cancelled) unless a test switched the answer with setTestResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String testResultStatus;

    /**
     * The activity is ignored here; the real task uses it to show the payment page.
     */
    public PayTask(Activity activity) {
    }

    /** Tests only: the resultStatus every later payV2 answers ("9000" = paid); null restores "6001". */
    public static void setTestResult(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * Answers at once (the real call blocks, so callers run it off the main thread) with the keys
     * resultStatus, memo and result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = testResultStatus == null ? "6001" : testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        boolean paid = "9000".equals(status);
        result.put("memo", paid ? "" : "6001".equals(status) ? "cancelled" : "failed");
        result.put("result", paid ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}" : "");
        return result;
    }
}
