/*
 * Builds the page route from intent extras instead of a ready-made string. Everything else behaves
 * as in the parent web container.
 */
package app.com.kk_patient.activity;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带参数的 H5 页面（创建医嘱、处方、问卷）：路由名为 "key"，其余 extras 作为路由 query。
 * 其它与 UrlWebActivity 相同。
 */
public class UrlWebExtraActivity extends UrlWebActivity {
    /**
     * Only these extras go into the query, and any other extra is ignored.
     */
    private static final String[] QUERY_KEYS = {"name", "type", "relaId", "pid", "templateId", "tRelaId", "orderType"};

    @Override
    protected String getRoute() {
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getString("key") == null) {
            return null;
        }
        JSONObject route = new JSONObject();
        JSONObject query = new JSONObject();
        try {
            for (String key : QUERY_KEYS) {
                // name 可能是 CharSequence（菜单标题），type 是 Integer，统一转成字符串
                if (extras.get(key) != null) {
                    query.put(key, String.valueOf(extras.get(key)));
                }
            }
            route.put("name", extras.getString("key"));
            route.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, key "form" with relaId 5 gives {"name":"form","query":{"relaId":"5"}}.
        // Extras that are absent are left out.
        return route.toString();
    }
}
