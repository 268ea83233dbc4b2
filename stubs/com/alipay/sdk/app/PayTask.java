package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK (billing): no payment can be made here, so payV2 answers unpaid
 * (resultStatus 6001, cancelled by the user). Only a test's own call to payNext lets the next
 * payment go through: then it posts Alipay's notice (out_trade_no, trade_status TRADE_SUCCESS)
 * to the order string's notify_url, as Alipay's server would, and answers 9000.
 */
public class PayTask {
    private static volatile boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** For tests alone: the next payment goes through. */
    public static void payNext() {
        nextPaid = true;
    }

    /**
     * isShowPayLoading is ignored; Alipay's SDK shows a loading view when it is true.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("result", "");
        if (nextPaid) {
            nextPaid = false;
            Map<String, String> order = new HashMap<String, String>();
            for (String pair : orderInfo.split("&")) {
                order.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            try {
                HttpURLConnection notice = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
                notice.setDoOutput(true);
                notice.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = notice.getOutputStream();
                out.write(("out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8") + "&trade_status=TRADE_SUCCESS&total_amount="
                        + order.get("total_amount")).getBytes("UTF-8"));
                out.close();
                notice.getResponseCode();
                result.put("resultStatus", "9000");
                result.put("memo", "");
                return result;
            } catch (Exception e) {
                result.put("resultStatus", "6002");
                result.put("memo", "网络连接出错");
                return result;
            }
        }
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        return result;
    }
}
