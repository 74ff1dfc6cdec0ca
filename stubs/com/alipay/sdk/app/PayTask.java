/*
 * Stand-in for the Alipay SDK's pay task (a billing service, not served). It answers every
 * payment as not paid (resultStatus 6001, cancelled by the user) unless a test's own call to
 * setAnswer gives another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String answerStatus = "6001";
    private static String answerResult = "";

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer payV2 gives from now on. */
    public static void setAnswer(String resultStatus, String result) {
        answerStatus = resultStatus;
        answerResult = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerStatus);
        result.put("result", answerResult);
        result.put("memo", "");
        return result;
    }
}
