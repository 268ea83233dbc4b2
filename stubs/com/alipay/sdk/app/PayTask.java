package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK (billing): no payment can be made here, so payV2 answers unpaid
 * (resultStatus 6001, cancelled by the user). Only a test's own call to setResultStatus changes
 * that answer.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "用户中途取消");
        return result;
    }
}
