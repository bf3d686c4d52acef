/*
 * Builds a 13-column form table of a patient's temporary orders. It has three header rows (patient
 * details, diagnosis, column titles), one row per AdviceMessage, and a closing "no more data" row.
 * Patient fields come from intent extras. The table is first drawn with no orders. Then
 * loadDosagesThenAdvice fetches the dosage lookup list and, once that succeeds, fetches the orders
 * and rebuilds the table. Menu items open a web page for adding an order of the chosen type, and
 * on return the orders are fetched again. A "patientPushOpen" broadcast closes the activity.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.bean.AdviceMessage;
import app.com.kk_patient.bean.AdviceTempBean;
import app.com.kk_patient.bean.AdviceTempData;
import app.com.kk_patient.bean.Dosage;
import app.com.kk_patient.bean.DosageBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.DensityUtil;
import app.com.kk_patient.util.TextLabel;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.core.SmartTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceTempViewActivity extends BaseActivity {
    protected List<AdviceMessage> messages;
    private SmartTable table;
    private String patName;
    private String patGender;
    private String patAge;
    private SimpleDateFormat dateFormat;
    private String disease;
    private String otherDisease;

    /**
     * Rows 0 to 2 are fixed headers, so message i is placed in row i + 3.
     */
    private final int headerRowCount = 3;
    /**
     * Holds the number of characters per line in the order column, worked out in initViews and
     * used by wrapLine.
     */
    private int columnWidth;
    /**
     * Replaced on each buildTable call. The background painter reads cells.length to find the
     * closing row.
     */
    private TextLabel[][] cells;
    private Toolbar toolbar;
    protected List<Dosage> dosages;
    private com.bin.david.form.data.table.FormTableData<TextLabel> tableData;
    private com.bin.david.form.data.format.bg.ICellBackgroundFormat<CellInfo> cellStyle;
    private String relaId;
    protected AdviceTempData tempData;
    private PushReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Dates use a two-digit year, so March 5, 2024 shows as 24-03-05.
        dateFormat = new SimpleDateFormat("yy-MM-dd");
        initData();
        initViews();
        // Draws the header rows and the "no more data" row straight away with the empty list,
        // before any network data arrives.
        buildTable(messages);
        // Dosages must load before orders, because getOrderText looks up the frequency name of a
        // medication order in dosages.
        loadDosagesThenAdvice(relaId);
        initListeners();
        registerPushReceiver();
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.advice_view_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        table = findViewById(R.id.smart_table);
        table.setZoom(true, 1.5f, 1);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setHorizontalPadding(15);
        table.getConfig().setVerticalPadding(20);
        table.getConfig().setFixedYSequence(true);
        table.getConfig().setFixedXSequence(true);

        com.bin.david.form.data.style.FontStyle fontStyle = new com.bin.david.form.data.style.FontStyle();

        fontStyle.setTextSpSize(this,14);
        table.getConfig().setContentStyle(fontStyle);
        float charWidth =  DensityUtil.sp2px(this,14);
        // The order column spans 5 of 13 units. Its pixel width is divided by the pixel size of
        // one 14sp character, and 2 is subtracted. For example, with 1080 px and 42 px per
        // character: 1080*5/13 = 415 in integer division, 415/42 ≈ 9.88, minus 2 gives 7.88, cast
        // to 7.
        columnWidth =(int)(getResources().getDisplayMetrics().widthPixels*5/13/charWidth-2);

    }

    @Override
    protected void initData() {
        messages = new ArrayList<AdviceMessage>();
        patName = getIntent().getStringExtra("patName");
        patAge = getIntent().getStringExtra("patAge");
        patGender = getIntent().getStringExtra("patGender");
        disease = getIntent().getStringExtra("disease");
        otherDisease = getIntent().getStringExtra("otherDis");
        relaId = getIntent().getStringExtra("relaId");
    }

    @Override
    protected void initListeners() {
        cellStyle = new com.bin.david.form.data.format.bg.ICellBackgroundFormat<CellInfo>() {
            @Override
            public void drawBackground(Canvas c, Rect rect, CellInfo cellInfo, Paint paint) {
                // Order rows with an odd index are striped light gray, while header rows, even
                // order rows and the closing row stay white. With two messages, row 3 is gray, row
                // 4 is white, and row 5 (the closing row) is white.
                if (cellInfo.row >= headerRowCount && cellInfo.row % 2 != 0 && cellInfo.row != cells.length - 1) {
                    paint.setColor(getResources().getColor(R.color.gray_lighter));
                    c.drawRect(rect, paint);
                } else {
                    paint.setColor(getResources().getColor(R.color.white));
                    c.drawRect(rect, paint);
                }
            }

            @Override
            public int getTextColor(CellInfo cellInfo) {
                return 0;
            }
        };

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        table.getConfig().setContentCellBackgroundFormat(cellStyle);
    }

    private void registerPushReceiver() {
        pushReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter("patientPushOpen");
        // Only broadcasts from senders holding AppConfig.broadcastPermission are delivered. The
        // receiver is unregistered in onDestroy.
        registerReceiver(pushReceiver, filter, AppConfig.broadcastPermission, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
    }

    protected void buildTable(List<AdviceMessage> messages) {
        // The order number stays empty until the first order request sets tempData.
        // fetchTempAdvice never changes tempData, so a reload keeps the number from the last full
        // load.
        String adviceNo = "";
        if (tempData != null && tempData.getAdviceNo() != null) {
            adviceNo = tempData.getAdviceNo();
        }
        // The row count is the number of messages plus three header rows plus one closing row. For
        // example, two messages give 6 rows: orders in rows 3 and 4, and the closing row in row 5.
        cells = new TextLabel[messages.size() + headerRowCount + 1][];
        // The width arguments in each row add up to 13, the column count passed to
        // FormTableData.create. Here that is 1+2+1+2+1+2+1+3.
        cells[0] = new TextLabel[]{
                new TextLabel("姓名", 1, 1),
                new TextLabel(getPatName(), 2, 1),
                new TextLabel("性别", 1, 1),
                new TextLabel(getPatGender(), 2, 1),
                new TextLabel("年龄", 1, 1),
                new TextLabel(getPatAge(), 2, 1),
                new TextLabel("编号", 1, 1),
                new TextLabel(adviceNo, 3, 1),
        };
        cells[1] = new TextLabel[]{
                new TextLabel("诊断", 1, 1),
                new TextLabel(getDiagnosis(), 12, 1, Paint.Align.LEFT),
        };
        cells[2] = new TextLabel[]{
                new TextLabel("时间", 3, 1),
                new TextLabel("医嘱", 5, 1),
                new TextLabel("医生签名", 1, 1),
                new TextLabel("病人签名", 1, 1),
                new TextLabel("确认时间", 3, 1),
        };
        cells[cells.length - 1] = new TextLabel[]{
            new TextLabel("暂无更多数据...",13,1),
        };
        for (int i = 0; i < messages.size(); i++) {
            AdviceMessage message = messages.get(i);

            // Each order row follows the header layout (3+5+1+1+3): start time, wrapped order
            // text, doctor, patient, and confirmation time. Empty values become "-".
            TextLabel[] textLabels = new TextLabel[]{
                    new TextLabel(orDash(formatDate(message.getStartTime())), 3, 1),
                    new TextLabel(orDash(wrapLines(getOrderText(i))), 5, 1, Paint.Align.LEFT),
                    new TextLabel(orDash(message.getBeginDrName()), 1, 1),
                    new TextLabel(orDash(message.getBeginPatName()), 1, 1),
                    new TextLabel(orDash(formatDate(message.getStartPatTime())), 3, 1),
            };
            cells[i + headerRowCount] = textLabels;
        }

        tableData = com.bin.david.form.data.table.FormTableData.create(table, "", 13, cells);
        tableData.setFormat(new com.bin.david.form.data.format.IFormat<TextLabel>() {
            @Override
            public String format(TextLabel textLabel) {
                // A null cell is shown as empty text.
                if (textLabel == null) {
                    return "";
                }
                return textLabel.getText();
            }
        });
        table.setTableData(tableData);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.advice_temp_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item except R.id.menu opens the order page, and its title picks the order type.
        // For example, "用药医嘱" sends type 2. A title that is not in the map sends a null type.
        if (item.getItemId() != R.id.menu) {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("一般医嘱", 1);
            map.put("用药医嘱", 2);
            map.put("中药医嘱", 5);
            map.put("检查医嘱", 3);
            Intent intent = new Intent(this, UrlWebExtraActivity.class);
            //传入url
            intent.putExtra("param_url","https://advice-h5.example/?time=" + System.currentTimeMillis());
            //拼装webview模式
            intent.putExtra("param_mode",2);
            //设置路由名称，切换指定路由页面，设置路由参数
            intent.setAction("newduanadvice");
            intent.putExtra("key","newduanadvice");
            intent.putExtra("name",item.getTitle());
            intent.putExtra("type",map.get(item.getTitle()));
            //传入临时医嘱id
            intent.putExtra("relaId",relaId);
            // Request code 100 is what onActivityResult checks before reloading the orders.
            startActivityForResult(intent,100);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private String orDash(String s) {
        // Null and empty strings both show as "-".
        if (TextUtils.isEmpty(s)) {
            return "-";
        }
        return s;
    }

    /**
     * Only type 2 joins several fields, separated by commas: content, usage, dosage and frequency
     * name. If the frequency key is not in dosages, the text ends in ",-". Any unknown type shows
     * "-".
     */
    private String getOrderText(int index) {
        AdviceMessage message = messages.get(index);
        // 1 一般医嘱，2 用药医嘱，5 中药医嘱，3 检查医嘱，4 观察医嘱（长期医嘱单）
        switch (message.getOrderType()) {
            case 1:
                return message.getOrderContent();
            case 2:
                return message.getOrderContent() + "," + message.getDusage() + "," + message.getDosage() + "," + getDosageName(message.getMedicineFrequency());
            case 5:
                return message.getOrderContent();
            case 3:
            case 4:
                return message.getOrderContent();
            default:
                return "-";
        }
    }

    /**
     * Splits the text on newlines and wraps each line to columnWidth. Every line break except the
     * last becomes "@\n". For example, short lines "ab\ncd" give "ab@\ncd".
     */
    private String wrapLines(String original) {
        StringBuffer builder = new StringBuffer();
        String[] lines = original.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i < lines.length - 1) {
                builder.append(wrapLine(lines[i]) + "@\n");
            } else {
                builder.append(wrapLine(lines[i]));
            }
        }
        return builder.toString();
    }

    private String wrapLine(String line) {
        // A line of exactly columnWidth characters, or fewer, is returned unchanged.
        if (line.length() > columnWidth) {
            StringBuffer stringBuffer = new StringBuffer(line);
            for (int i = 0; i < line.length(); i++) {
                // Each break already added shifts the text by one, so the position is moved past
                // them. With width 5 and 12 characters, the result is "abcde\nfghij\nkl".
                if (i > 0 && i % columnWidth == 0) {
                    stringBuffer.insert(i + i / columnWidth - 1, "\n");
                }
            }
            return stringBuffer.toString();
        }
        return line;
    }

    private String getDosageName(String key) {
        // If dosages has not loaded yet, or no entry's key matches, the result is "-".
        for (int i = 0; dosages != null && i < dosages.size(); i++) {

            if (dosages.get(i).getB_id_key().equals(key)) {
                return dosages.get(i).getB_id_value();
            }
        }
        return "-";
    }

    private String getPatName() {
        if (patName != null) {
            return patName;
        }
        return "-";
    }

    private String getPatAge() {
        // The age is shown only when the value is made of digits. Anything else, such as "3岁",
        // shows as "-".
        if (patAge != null && TextUtils.isDigitsOnly(patAge)) {
            return patAge;
        }
        return "-";
    }

    private String getPatGender() {
        // "1" maps to 男 and "0" maps to 女. Any other value, or null, shows "-".
        if (patGender != null && patGender.equals("1")) {
            return "男";
        } else if (patGender != null && patGender.equals("0")) {
            return "女";
        } else {
            return "-";
        }
    }

    private String formatDate(long time) {
        // A time of 0 counts as missing and shows "-".
        if (time != 0) {
            return dateFormat.format(time);
        } else {
            return "-";
        }
    }

    private String getDiagnosis() {
        // Merges the two diagnosis extras and treats the literal "undefined" in otherDisease as
        // missing. For example, "A" and "B" give "A；B", "A" and "undefined" give "A", and two
        // empty values give "-".
        if (TextUtils.isEmpty(disease) && TextUtils.isEmpty(otherDisease)) {
            return "-";
        } else if (!TextUtils.isEmpty(disease) && TextUtils.isEmpty(otherDisease)) {
            return disease;
        } else if (TextUtils.isEmpty(disease) && !TextUtils.isEmpty(otherDisease)) {
            if (!otherDisease.equals("undefined")) {
                return otherDisease;
            } else {
                return "-";
            }
        } else if (!TextUtils.isEmpty(disease) && !TextUtils.isEmpty(otherDisease)) {
            if (otherDisease.equals("undefined")) {
                return disease;
            } else {
                return disease + "；" + otherDisease;
            }

        }
        return "-";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The orders are reloaded after the order page returns, whatever its result code.
        if (requestCode == 100) {
            fetchTempAdvice();
        }
    }

    /**
     * Reloads only the order list. Dosages and tempData keep the values from the first load.
     */
    private void fetchTempAdvice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("relaId", relaId);
            HttpClient.clear().postJsonChecked("https://advice-h5.example/adcapi/advice/backg/getTempAdviceByParam", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onResponse(String msg) {
                    super.onResponse(msg);
                    // The order list is read in onResponse, after the parent's handling, and the
                    // table is then rebuilt.
                    AdviceTempBean bean = gson.fromJson(msg, AdviceTempBean.class);
                    messages = bean.getData().getTempList();
                    buildTable(messages);
                }

                @Override
                public void onSuccess(String msg) {

                }

                @Override
                public void onFailure(String code, String msg) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void loadDosagesThenAdvice(String relaId) {
        // The dosage request is sent with an empty body. Only its onSuccess sends the order
        // request, so if the dosage request fails, no orders are fetched and the table stays as
        // first drawn.
        HttpClient.clear().postJsonChecked("https://advice-h5.example/adcapi/advice/backg/getDosageList", "", new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                DosageBean dosageBean = gson.fromJson(s, DosageBean.class);
                dosages = dosageBean.getData();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("relaId", relaId);
                    HttpClient.clear().postJsonChecked("https://advice-h5.example/adcapi/advice/backg/getTempAdviceByParam", jsonObject.toString(), new ResponseCallback() {
                        @Override
                        public void onResponse(String msg) {
                            super.onResponse(msg);
                            AdviceTempBean bean = gson.fromJson(msg, AdviceTempBean.class);
                            // Kept so buildTable can put the order number in row 0.
                            tempData = bean.getData();
                            messages = tempData.getTempList();
                            buildTable(messages);
                        }

                        @Override
                        public void onSuccess(String msg) {

                        }

                        @Override
                        public void onFailure(String code, String msg) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(String msg) {
                super.onResponse(msg);
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "patientPushOpen" action is handled, and it closes the activity. Any other
            // action is ignored.
            switch (action) {
                case "patientPushOpen":
                    finish();
                    break;
            }
        }
    }
}
