// Stand-in for the pay library (com.example.lqqq.paylib.PayHelper): Alipay payment and Alipay sign-in.
// There is no Alipay here: every call answers resultStatus "4000" (not paid / not authorised). Only a
// test's own call to setResultForTest may set another answer.
package com.example.lqqq.paylib;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayHelper {
    private static PayHelper instance;
    private static String testStatus;
    private static String testResult;

    public static PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    /** For tests only: the next answers carry this status and result (null restores the default). */
    public static void setResultForTest(String resultStatus, String result) {
        testStatus = resultStatus;
        testResult = result;
    }

    public Map<String, String> pay(Activity activity, String orderInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", testStatus != null ? testStatus : "4000");
        map.put("result", testStatus != null ? testResult : "");
        map.put("memo", testStatus != null ? "" : "Alipay is not available");
        return map;
    }

    public Map<String, String> authInfo(Activity activity, String authInfo) {
        return pay(activity, authInfo);
    }

    /** The auth_code value of an Alipay result string such as success="true"&auth_code="X"&... */
    public String parseAuthCode(String result) {
        for (String pair : result.split("&")) {
            if (pair.startsWith("auth_code=")) {
                return pair.substring("auth_code=".length()).replace("\"", "");
            }
        }
        return null;
    }

    public String getAuthCode(String result) {
        return parseAuthCode(result);
    }
}
