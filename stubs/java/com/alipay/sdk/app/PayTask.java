// Stand-in for the Alipay SDK (billing, not rebuilt): every payment answers unpaid (6001) unless a test has set the next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * showPayLoading is ignored and the call returns at once without any payment screen, while the
     * Alipay SDK's payV2 blocks its thread until the payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }

    /** For tests only: the answer of the next payV2 call, used once. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = new HashMap<>(result);
    }

    /** For tests: the orderInfo of the last payV2 call. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
