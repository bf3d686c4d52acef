/*
 * Shows the long-term advice sheet by reusing the temporary-advice table screen and replacing only
 * how its data is loaded. Two POST requests run in a chain: the dosage-frequency list goes into
 * the inherited dosages field, then the long-term advice for the given relaId is fetched. A header
 * object is built from that advice, and its long list is passed to the inherited buildTable. The
 * options menu is suppressed.
 */
package app.com.kk_patient.activity;

import android.view.Menu;

import app.com.kk_patient.bean.AdviceData;
import app.com.kk_patient.bean.AdviceTempData;
import app.com.kk_patient.bean.AdviceBean;
import app.com.kk_patient.bean.DosageBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长期医嘱单：表格与临时医嘱单相同，数据换成长期医嘱（AdviceBean.data.longList）
 */
public class AdviceViewActivity extends AdviceTempViewActivity {

    @Override
    protected void loadDosagesThenAdvice(final String relaId) {
        // 先取用药频度，再取长期医嘱，与临时医嘱单的顺序相同
        HttpClient.clear().postJsonChecked("https://advice-h5.example/adcapi/advice/backg/getDosageList", "", new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                dosages = gson.fromJson(s, DosageBean.class).getData();
                // The request body is a JSON object that carries only relaId.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("relaId", relaId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This request is nested inside the first callback, so dosages is already set when
                // the advice table is built.
                HttpClient.clear().postJsonChecked("https://advice-h5.example/adcapi/advice/backg/getLongAdviceByParam", jsonObject.toString(), new ResponseCallback() {
                    @Override
                    public void onResponse(String msg) {
                        AdviceData data = gson.fromJson(msg, AdviceBean.class).getData();
                        // 表头只用到编号和关联人Id
                        tempData = new AdviceTempData();
                        tempData.setAdviceNo(data.getAdviceNo());
                        tempData.setRelaId(data.getRelaId());
                        messages = data.getLongList();
                        buildTable(messages);
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 新增菜单只开临时医嘱，长期医嘱单不显示
        return false;
    }
}
