/*
 * Screen tests for the temporary and long-term advice sheets, opened the way the page opens them.
 * open sends a previewAdvice JSON through a WebJsBridge on a bare activity, then builds the sheet
 * from the intent that was started. Because the table data comes over the network from the stub
 * server, the tests wait for row counts before asserting. They cover the stub rows, the add menu,
 * reloading after the editor returns, a patient with no advice, horizontal dragging and a failed
 * first load.
 */
package app.com.kk_patient.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;

import app.com.kk_patient.R;
import app.com.kk_patient.action.WebJsBridge;
import app.com.kk_patient.util.TextLabel;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.table.ArrayTableData;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.answered;
import static app.com.kk_patient.ScreenTestFlow.await;
import static app.com.kk_patient.ScreenTestFlow.idle;
import static app.com.kk_patient.ScreenTestFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 医嘱单：H5 的 previewAdvice 打开临时（TempPreview）与长期（LongPreview）医嘱单，表格数据来自桩服务器 */
@RunWith(RobolectricTestRunner.class)
public class AdviceSheetsTest {
    /**
     * Each test instance starts its own stub server, and one test edits that server's data to
     * stand for a newly added advice.
     */
    private final StubServer server = StubServer.start();

    @Test
    public void tempSheetShowsTheStubRowsAndReloadsAfterAdding() {
        AdviceTempViewActivity sheet = open("TempPreview", "r1", AdviceTempViewActivity.class);
        // Two advice rows are expected, and waitForRows adds the four fixed rows.
        waitForRows(sheet, 2);
        List<String> rows = rows(sheet);
        // The header row, with its label cells dropped by rows().
        assertEquals("王强 男 56 T0001", rows.get(0));
        assertEquals("高血压", rows.get(1));
        assertTrue(rows.get(3).contains(" 硝苯地平缓释片 10mg,口服,1片,每日两次 张明 王强 "));   // 频度 bid 取自用药频度表
        assertTrue(rows.get(4).endsWith(" 24小时动态血压监测 张明 - -"));

        Toolbar bar = sheet.findViewById(R.id.advice_view_toolbar);
        // Preparing the menu again must still leave one item, so items are not added twice.
        sheet.invalidateOptionsMenu();
        idle();
        assertEquals(1, bar.getMenu().size());                    // 每次准备菜单不会重复添加
        // The add-drug item starts the editor for result with type 2 and the sheet's relaId.
        bar.getMenu().performIdentifierAction(R.id.advice_drug, 0);
        Intent add = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("newduanadvice", add.getAction());
        assertEquals(2, add.getIntExtra("type", 0));
        assertEquals("r1", add.getStringExtra("relaId"));

        JsonObject added = new JsonObject();                     // H5 页面新增的一条
        added.addProperty("orderType", 1);
        added.addProperty("orderContent", "复查血常规");
        // Added to the stub data before the editor returns, so the reload finds three rows. Fields
        // the new entry lacks show as "-".
        server.find("tempAdvice", "relaId", "r1").getAsJsonArray("tempList").add(added);
        // RESULT_OK from the editor triggers the reload.
        shadowOf(sheet).receiveResult(add, Activity.RESULT_OK, null);
        waitForRows(sheet, 3);
        assertEquals("- 复查血常规 - - -", rows(sheet).get(5));
    }

    @Test
    public void longSheetShowsTheStubRows() {
        AdviceViewActivity sheet = open("LongPreview", "r1", AdviceViewActivity.class);
        waitForRows(sheet, 2);
        assertEquals("王强 男 56 L0001", rows(sheet).get(0));
        assertTrue(rows(sheet).get(3).endsWith(" 低盐低脂饮食 张明 - -"));
        assertTrue(rows(sheet).get(4).endsWith(" 监测血压 张明 - -"));         // 观察医嘱
        // The long sheet has no add menu.
        assertEquals(0, ((Toolbar) sheet.findViewById(R.id.advice_view_toolbar)).getMenu().size());
    }

    @Test
    public void patientWithoutAdviceGetsEmptySheetsToAddTo() {
        AdviceViewActivity longSheet = open("LongPreview", "r2", AdviceViewActivity.class);
        // A set tempData means the load finished, so the zero-row wait below checks an empty table
        // rather than one not yet filled.
        waitFor(() -> longSheet.tempData != null);
        waitForRows(longSheet, 0);
        AdviceTempViewActivity sheet = open("TempPreview", "r2", AdviceTempViewActivity.class);
        waitFor(() -> sheet.tempData != null);
        waitForRows(sheet, 0);
        ((Toolbar) sheet.findViewById(R.id.advice_view_toolbar)).getMenu().performIdentifierAction(R.id.advice_drug, 0);
        assertEquals("r2", shadowOf(sheet).getNextStartedActivityForResult().intent.getStringExtra("relaId"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                      // 真实的文字宽度
    public void wideSheetIsDraggedToItsLastColumn() {
        AdviceTempViewActivity sheet = open("TempPreview", "r1", AdviceTempViewActivity.class);
        // More than four rows means the advice data has arrived.
        waitFor(() -> rows(sheet).size() > 4);
        idle();
        SmartTable<?> table = sheet.findViewById(R.id.smart_table);
        assertTrue(table.canScrollHorizontally(1));               // 病人签名、确认时间在屏幕右侧之外
        // Drags from x 350 to -2000, far past the table's width, so scrolling must stop at the
        // last column.
        table.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 350, 100, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, -2000, 100, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, -2000, 100, 0));
        assertTrue(table.getScrollX() > 0);
        // No room is left to the right after the drag.
        assertFalse(table.canScrollHorizontally(1));
    }

    @Test
    public void sheetWhoseLoadFailedStillOpensTheEditorAndLoadsOnReturn() {
        // Nothing is expected to listen on port 1, so both loads fail when the sheet opens.
        System.setProperty("kk.server", "http://127.0.0.1:1");            // 打开时连不上服务器，医嘱与频度都没取到
        AdviceTempViewActivity sheet = open("TempPreview", "r1", AdviceTempViewActivity.class);
        answered();                                                       // 失败的请求已用过那个地址，再开服务器
        ((Toolbar) sheet.findViewById(R.id.advice_view_toolbar)).getMenu().performIdentifierAction(R.id.advice_normal, 0);
        Intent add = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("r1", add.getStringExtra("relaId"));
        StubServer.start();                                               // 连上后从编辑页返回，重新取医嘱
        shadowOf(sheet).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> rows(sheet).size() > 4);
        assertTrue(rows(sheet).get(3).contains(" 硝苯地平缓释片 10mg,口服,1片,- 张明 "));   // 频度表没有，显示“-”
    }

    // ---- helpers ----

    private <T extends Activity> T open(String name, String relaId, Class<T> type) {
        // A bare host activity, used only as the place from which previewAdvice starts the sheet.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The header assertions show patGender "1" read as 男, and otherDis "undefined" does not
        // appear in the disease row.
        new WebJsBridge(page, null, null).previewAdvice("{\"name\":\"" + name + "\",\"patName\":\"王强\",\"patAge\":\"56\","
                + "\"patGender\":\"1\",\"disease\":\"高血压\",\"otherDis\":\"undefined\",\"relaId\":\"" + relaId + "\"}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The sheet is built from the exact intent the bridge started, extras included.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 表格的每一行：各格文字以空格相连，折行去掉；只取病人行（“姓名”等标签去掉） */
    @SuppressWarnings("unchecked")
    private static List<String> rows(Activity sheet) {
        // The unchecked cast assumes the table holds ArrayTableData of TextLabel.
        SmartTable<TextLabel> table = sheet.findViewById(R.id.smart_table);
        List<String> out = new ArrayList<>();
        for (TextLabel[] row : ((ArrayTableData<TextLabel>) table.getTableData()).getData()) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < row.length; i++)
                if (!(out.size() < 2 && i % 2 == 0)) b.append(b.length() > 0 ? " " : "").append(row[i].getText().replace("\n", ""));
            out.add(b.toString());
        }
        return out;
    }

    private void waitForRows(Activity sheet, int rows) {
        // The table has four rows besides the advice entries, so n entries give n + 4 rows. For
        // example, two entries give 6 rows, with the advice at indices 3 and 4.
        await(() -> rows(sheet).size() == rows + 4);
        // await's result is not checked here; the assertion reports the actual count if the wait
        // ran out.
        assertEquals(rows + 4, rows(sheet).size());
    }
}
