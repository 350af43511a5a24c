package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), which no registry serves.
 * A billing stand-in: payV2 never takes money and answers what Alipay answers when the user
 * leaves without paying (resultStatus "6001"). Only a test may make the next call answer
 * otherwise, through setTestAnswer; the answer is used once.
 */
public class PayTask {
    private static String testAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payV2 call returns (e.g. "9000"), once. */
    public static synchronized void setTestAnswer(String resultStatus) {
        testAnswer = resultStatus;
    }

    /**
     * orderInfo is ignored, while Alipay's payV2 opens its payment flow for it.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = testAnswer == null ? "6001" : testAnswer;
            testAnswer = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        result.put("result", "");
        return result;
    }
}
