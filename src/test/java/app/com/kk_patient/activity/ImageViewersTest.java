/*
 * Drives the two image viewers end to end against StubServer. The first is a chat picture opened
 * from ConversationActivity into ImageActivity and collected into a folder. The second is H5
 * record galleries in ImageWebActivity, started through WebJsBridge or LoginActivity's JS bridge.
 * Each test first signs in, builds every activity from the intent the previous screen recorded,
 * and uses menuItem and confirm to pick from the "more" popup (index 1 deletes, index 0 moves) and
 * accept the dialog. The counter text, toasts, the server's db JSON and the activity result are
 * checked afterwards. waitFor and idle let background requests and main-looper work finish before
 * each assert.
 */
package app.com.kk_patient.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.action.WebJsBridge;
import app.com.kk_patient.adapter.ChatMessageAdapter;
import app.com.kk_patient.adapter.FragmentListPagerAdapter;
import app.com.kk_patient.view.BigImagePager;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.click;
import static app.com.kk_patient.ScreenTestFlow.emptyErrorGateway;
import static app.com.kk_patient.ScreenTestFlow.find;
import static app.com.kk_patient.ScreenTestFlow.idle;
import static app.com.kk_patient.ScreenTestFlow.signedIn;
import static app.com.kk_patient.ScreenTestFlow.texts;
import static app.com.kk_patient.ScreenTestFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 看图：聊天里的图片（ImageActivity）与 H5 病历图片（ImageWebActivity），对着桩服务器 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set before every test; tests read its base URL and db JSON and look up records with find.
     */
    private StubServer server;

    @Before
    public void signIn() {
        // Runs before each test, so every test starts signed in against the server signedIn
        // returns.
        server = signedIn();
    }

    @Test
    public void chatImageOpensInTheViewerAndIsCollectedIntoAFolder() {
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("targetId", "p2")).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_recycler);
        // The message list fills asynchronously, so this waits for at least one row before
        // scanning.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Rows are walked until the first with msg_type "image"; the loop has no upper bound, so
        // the conversation with p2 is expected to hold an image message.
        int row = 0;
        while (!((ChatMessageAdapter) list.getAdapter()).getItemAt(row).getMsg_type().equals("image")) row++;
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.image_received).performClick();
        // The click only records a start request; the viewer is built from that recorded intent.
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        BigImagePager pager = viewer.findViewById(R.id.image_pager);
        waitFor(() -> pager.getAdapter() != null);   // 放大动画结束后才建分页
        String url = server.base + "/files/scan.png";
        // One picture gives one page, and its fragment carries the picture's url (server base plus
        // /files/scan.png) as the "url" argument.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(url, ((FragmentListPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getString("url"));

        viewer.findViewById(R.id.image_collection).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView folders = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The first folder row shows its current count in parentheses, one image before
        // collecting.
        assertEquals("检查报告  （1）", texts(folders.getChildAt(0), false).get(0));
        folders.performItemClick(null, 0, 0);
        waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        int inFolder = 0;
        for (JsonElement e : server.db.getAsJsonArray("images"))
            if (e.getAsJsonObject().get("fileTypeId").getAsString().equals("f3")
                    && e.getAsJsonObject().get("photoUrl").getAsString().equals(url)) inFolder++;
        // Expecting two rows with folder f3 and this url means collecting added a row next to one
        // already there.
        assertEquals(2, inFolder);
    }

    @Test
    public void galleryDeletesThenMovesOnTheStub() {
        // Two images, each with delete flag 1, so the counter starts at 1/2.
        ImageWebActivity gallery = openGallery(new String[]{"m1", "m2"}, new int[]{1, 1});
        TextView counter = gallery.findViewById(R.id.image_number);
        assertEquals("1/2", counter.getText().toString());
        menuItem(gallery, 1);                                   // 删除
        confirm("确定删除？");
        // Deleting m1 shrinks the list to one, and the view now shows the former second image,
        // whose date label follows.
        waitFor(() -> "1/1".equals(counter.getText().toString()));
        assertEquals("2019-07-02", ((TextView) gallery.findViewById(R.id.image_date)).getText().toString());
        // The delete reached the server, because record m1 is gone from "images".
        assertNull(server.find("images", "id", "m1"));

        menuItem(gallery, 0);                                   // 移动到
        // The move entry opens its folder dialog asynchronously, so this waits until the dialog
        // exists and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView folders = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(1, folders.getCount());                    // 当前文件夹“检查报告”不在列表里
        folders.performItemClick(null, 0, 0);                   // 门诊病历
        confirm("确定移动？");
        waitFor(gallery::isFinishing);
        assertEquals("f2", server.find("images", "id", "m2").get("fileTypeId").getAsString());
        // A successful move finishes the gallery with result code 10001, after moving m2 to folder
        // f2.
        assertEquals(10001, shadowOf(gallery).getResultCode());
    }

    @Test
    public void failedDeleteShowsTheServerMessageAndFailedMoveSaysSo() {
        // No server record has id "gone", so the delete fails; the toast carries the server's
        // message and the counter stays at 1/1.
        ImageWebActivity gallery = openGallery(new String[]{"gone"}, new int[]{1});
        menuItem(gallery, 1);
        confirm("确定删除？");
        waitFor(() -> "图片不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1/1", ((TextView) gallery.findViewById(R.id.image_number)).getText().toString());

        menuItem(gallery, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Moving the same missing record also fails, so a failure toast appears and the gallery
        // stays open.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        confirm("确定移动？");
        waitFor(() -> "移动失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void signInPageGalleriesSwipeHandBackDeletionsAndReload() {
        // LoginActivity registers a JS interface named "sonic"; the test calls it directly as the
        // page would.
        LoginActivity login = signInPage();
        ShadowWebView web = LoginActivityTest.web(login);
        String url = server.base + "/files/scan.png";
        ((LoginActivity.JsBridge) web.getJavascriptInterface("sonic")).showImage(new String[]{url, url, url}, 0, true);
        // showImage starts the gallery for a result; that pending request's intent is used to
        // build it.
        Intent shown = shadowOf(login).getNextStartedActivityForResult().intent;
        ImageWebActivity gallery = Robolectric.buildActivity(ImageWebActivity.class, shown).setup().get();
        ((BigImagePager) gallery.findViewById(R.id.image_pager_web)).setCurrentItem(1);   // 划到第二张
        menuItem(gallery, 1);                                   // 删除
        confirm("确定删除？");
        // Deleting index 1 of three leaves two, and the counter reads 2/2, so the view stays at
        // index 1.
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.image_number)).getText().toString());
        gallery.findViewById(R.id.image_back).performClick();
        // The gallery's result code and intent are handed to the login page through receiveResult
        // so its result handling runs.
        shadowOf(login).receiveResult(shown, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The page learns which position was deleted through a deleteImg call loaded as a
        // javascript: URL.
        assertEquals("javascript:deleteImg('1')", web.getLastLoadedUrl());

        login = signInPage();                                   // 同一页 1.5 秒内的再次调用会被丢弃
        web = LoginActivityTest.web(login);
        ((LoginActivity.JsBridge) web.getJavascriptInterface("sonic")).showImageWithLoad(new String[]{url}, "检查报告", new String[]{"m1"}, 0);
        shown = shadowOf(login).getNextStartedActivityForResult().intent;
        gallery = Robolectric.buildActivity(ImageWebActivity.class, shown).setup().get();
        // Backing out of a showImageWithLoad gallery without deleting makes the login page reload
        // its WebView exactly once.
        gallery.onBackPressed();
        shadowOf(login).receiveResult(shown, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void deleteAnsweredWithAnEmptyErrorBodySaysTheServiceFailed() throws Exception {
        ImageWebActivity gallery = openGallery(new String[]{"m1"}, new int[]{1});
        HttpServer gateway = emptyErrorGateway();   // 如网关回 502，没有内容
        // While the gateway runs, the delete is answered with an error status and no body, so the
        // generic failure toast is expected.
        try {
            menuItem(gallery, 1);
            confirm("确定删除？");
            waitFor(() -> "接口异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stops the gateway and restarts StubServer so later tests reach the usual server
            // again, even when the wait fails.
            gateway.stop(0);
            StubServer.start();
        }
        // A failed delete leaves the list and counter untouched.
        assertEquals("1/1", ((TextView) gallery.findViewById(R.id.image_number)).getText().toString());
    }

    // ---- helpers ----

    private LoginActivity signInPage() {
        // Builds and sets up a new LoginActivity from an explicit intent on every call.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    /** 如 H5 页面调用 showImageWithMoveTime（检查报告文件夹，带删除标记） */
    private ImageWebActivity openGallery(String[] ids, int[] deletes) {
        // A bare Activity acts as the H5 host page, so WebJsBridge has an activity to start the
        // gallery from.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String[] urls = new String[ids.length], dates = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            urls[i] = server.base + "/files/scan.png";
            // Dates differ only in their last digit, which is the image's 1-based position.
            dates[i] = "2019-07-0" + (i + 1);
        }
        // The gallery opens at index 0, and the intent it starts with is read back from the host
        // page.
        new WebJsBridge(page, null, null).showImageWithMoveTime(urls, "检查报告", ids, 0, "r1", dates, "检查报告", deletes);
        ImageWebActivity gallery = Robolectric.buildActivity(ImageWebActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // idle drains queued main-looper work so the counter and first page are in place before
        // any assert.
        idle();
        return gallery;
    }

    /** 点“更多”，在弹出的菜单里点第 index 项 */
    private void menuItem(ImageWebActivity gallery, int index) {
        // Resetting forgets earlier dialogs, so getLatestDialog afterwards can only return one the
        // chosen item opened.
        ShadowDialog.reset();
        gallery.findViewById(R.id.image_more).performClick();
        idle();
        // The more button shows a PopupWindow, not a dialog, and the application shadow tracks the
        // latest one.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        // The row view is passed in, and index serves as both position and id.
        items.performItemClick(items.getChildAt(index), index, index);
        idle();
    }

    private void confirm(String title) {
        // Relies on the preceding menu click having opened a dialog; otherwise getLatestDialog is
        // null after the reset.
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Checking the title keeps the test from confirming the wrong dialog.
        assertTrue(texts(decor, false).contains(title));
        // Clicks the view labelled 确定, then idles so the resulting request and UI update run.
        click(decor, "确定");
        idle();
    }

    @Test
    public void zoomedPictureDragsUpUntilItsBottomIsInTheView() {
        // Pinches to zoom in, then drags up far past the picture, and checks that the picture
        // stays taller than the view while its bottom edge stops at the view's bottom within 1 px.
        ImageWebActivity gallery = openGallery(new String[]{"m1"}, new int[]{1});
        ImageView image = find(gallery.findViewById(R.id.image_pager_web), ImageView.class);
        waitFor(() -> image.getDrawable().getIntrinsicWidth() == image.getWidth());   // 图片已载入，按控件大小适配
        shadowOf(gallery.getWindowManager().getDefaultDisplay()).setRealHeight(image.getHeight() + 100);   // 如真机：屏幕比界面高（状态栏）
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        // Pointer index 1 shifted into the action's pointer-index bits marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(image, MotionEvent.ACTION_DOWN, x - 100, y);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | second, x - 100, y, x + 100, y);
        // Each step spreads the fingers 20 px further apart, from 200 px to 400 px, a twofold
        // spread.
        for (int i = 1; i <= 10; i++) touch(image, MotionEvent.ACTION_MOVE, x - 100 - 10 * i, y, x + 100 + 10 * i, y);   // 两指张开：放大
        touch(image, MotionEvent.ACTION_POINTER_UP | second, x - 200, y, x + 200, y);
        touch(image, MotionEvent.ACTION_UP, x - 200, y);
        touch(image, MotionEvent.ACTION_DOWN, x, y);
        // Forty steps of 50 px move the finger 2000 px up, matching where the up event lands.
        for (int i = 1; i <= 40; i++) touch(image, MotionEvent.ACTION_MOVE, x, y - 50 * i);   // 一直往上拖
        touch(image, MotionEvent.ACTION_UP, x, y - 2000);
        // Mapping the drawable bounds through the image matrix gives where the picture is drawn
        // inside the view.
        RectF shown = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(shown);
        assertTrue(shown.height() > image.getHeight());
        assertEquals(image.getHeight(), shown.bottom, 1);   // 图片底边拖到了界面底边
    }

    /** 手指（每对坐标一个）在 v 上的一次触摸事件 */
    private static void touch(View v, int action, float... xy) {
        // The varargs hold x,y pairs, so the pointer count is half the length and an odd trailing
        // value is ignored.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with pressure and size 1 and no
        // meta, button or edge state.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }
}
