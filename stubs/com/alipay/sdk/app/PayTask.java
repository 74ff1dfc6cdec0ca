/*
 * Stand-in for the Alipay SDK's pay task (a billing service, not served). It answers every
 * payment as not paid (resultStatus 6001, cancelled by the user) unless a test's own call to
 * setAnswer gives another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PayTask {

    private static Function<String, Map<String, String>> answer = orderInfo -> result("6001", "");

    public PayTask(Activity activity) {
    }

    /** For tests only: how payV2 answers an order from now on. */
    public static void setAnswer(Function<String, Map<String, String>> testAnswer) {
        answer = testAnswer;
    }

    public static Map<String, String> result(String resultStatus, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        map.put("memo", "");
        return map;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return answer.apply(orderInfo);
    }
}
