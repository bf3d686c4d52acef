// Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push.AndroidPopupActivity): the activity a
// tapped vendor notification opens. onCreate hands the starting intent to onMessage, which reads the
// extras "title", "summary" and "extraMap" (a JSON object of strings) and calls onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
        if (intent == null || !intent.hasExtra("title")) {
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        String extra = intent.getStringExtra("extraMap");
        if (extra != null) {
            try {
                JSONObject json = new JSONObject(extra);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extraMap.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                return;
            }
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
