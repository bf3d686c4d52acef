/*
 * Drives ConversationActivity against the stub server that signedIn() starts before every test. It
 * covers history, sending and recalling text, frames the stub relays, quick replies, emoji,
 * pictures, voice, switching and failing patients, and a chat rebuilt while the camera was open.
 * The tests share server, set in the @Before method, and chat, set by open() or built directly;
 * every view helper reads chat, so it must be set first. deliver() puts messages into the stub,
 * and connect() opens the socket so they arrive as pushes; after each test the socket is closed
 * and the stub stopped.
 */
package app.com.kk_patient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.adapter.ChatMessageAdapter;
import app.com.kk_patient.bean.ImageSelectBean;
import app.com.kk_patient.service.IMConnectionService;
import app.com.kk_patient.util.VoiceRecorder;

import com.elvonia.chat.smacklib.SocketManager;
import com.elvonia.chat.smacklib.storage.DbManager;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.dao.MessageBeanDao;
import com.elvonia.lqqq.smacklib.dao.QuickReplyBeanDao;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.click;
import static app.com.kk_patient.ScreenTestFlow.find;
import static app.com.kk_patient.ScreenTestFlow.idle;
import static app.com.kk_patient.ScreenTestFlow.nextStarted;
import static app.com.kk_patient.ScreenTestFlow.signedIn;
import static app.com.kk_patient.ScreenTestFlow.texts;
import static app.com.kk_patient.ScreenTestFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 与病人聊天：ConversationActivity(targetId) 对着桩服务器，登录信息如 LoginPresenter 所存 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")   // 常见手机屏幕（“更多”面板默认 654px 高）
public class ConversationChatTest {
    /**
     * Used for broadcasts, permission grants and the content resolver, independent of any one
     * activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Replaced each time a test builds the screen; adapter(), holder() and shownTexts() always
     * read the latest one.
     */
    private ConversationActivity chat;

    @Before
    public void signIn() {
        server = signedIn();
    }

    @After
    public void closeSocket() {
        // SocketManager is a process-wide instance, so without this the connection opened by
        // connect() would outlive the test.
        SocketManager.getInstance().disconnect();
        StubServer.stop();   // 下一个测试从种子数据重新开始
    }

    @Test
    public void historyShowsTheStubMessagesWithTimeDividers() {
        // Sent with the current time, so the history contains a message from today and its divider
        // is formatted as hours and minutes.
        deliver("pt13900000001", "dr13800000001", "text", System.currentTimeMillis(), "content", "今天血压好多了");
        open("p1");
        waitFor(() -> shownTexts().contains("今天血压好多了"));
        assertTrue(shownTexts().contains("张医生，我最近血压有点高。"));
        // Keeps the loop from passing when no divider row exists at all.
        boolean divider = false;
        for (int i = 0; i < adapter().getItemCount(); i++) {
            if (adapter().getItemAt(i).getMsg_type().equals("time")) {
                // holder() fails if the divider row is off screen, so every divider in the history
                // must be laid out within the 640dp-high window.
                TextView time = holder(i).findViewById(R.id.chat_message_time);
                assertTrue(time.getText().toString().matches("\\d{2}:\\d{2}"));   // 今天的消息：时:分
                divider = true;
            }
        }
        assertTrue(divider);
    }

    @Test
    public void sentTextReachesTheStubAndTurnsDone() {
        open("p2");
        MessageBean sent = sendText("请明天来复查");
        // sendText already waited for loading progress 100, so the status read here is the one set
        // after the stub answered.
        assertEquals(4, sent.getStatus());
        // The stub stores the message under the same msg_id the bubble carries, with the text in
        // msg_content.content.
        assertEquals("请明天来复查", server.find("messages", "msg_id", sent.getMsg_id())
                .getAsJsonObject("msg_content").get("content").getAsString());
        assertEquals(1, DbManager.getDaoSession().getMessageBeanDao().queryBuilder()
                .where(MessageBeanDao.Properties.msgId.eq(sent.getMsg_id())).count());   // 本地也存了
    }

    @Test
    public void recallOfOwnMessageShowsYouRecalled() {
        open("p2");
        MessageBean sent = sendText("发错了");
        // The last adapter row is the message just sent; long-pressing its right-hand bubble opens
        // the message menu dialog.
        holder(adapter().getItemCount() - 1).findViewById(R.id.message_right).performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.mini_dialog_list);
        menu.performItemClick(null, 0, 0);   // 撤销
        waitFor(() -> shownTexts().contains("你撤回了一条消息"));
        // After a recall the stub still holds the message, with its msg_type rewritten to
        // "remove".
        waitFor(() -> server.find("messages", "msg_id", sent.getMsg_id()).get("msg_type").getAsString().equals("remove"));
    }

    @Test
    public void frameRelayedByTheStubShowsOnceAsNewBubbleAndGoesOnRecall() {
        // Connects before opening the chat so the deliveries below arrive as pushed frames.
        connect();
        open("p1");
        long now = System.currentTimeMillis();
        deliver("pt13900000001", "dr13800000001", "text", now, "content", "医生，药吃完了");
        waitFor(() -> shownTexts().contains("医生，药吃完了"));
        deliver("ai13800000002", "pt13900000001", "text", now + 1, "content", "明天给您开药");   // 助理回复：医生端刷新
        waitFor(() -> shownTexts().contains("明天给您开药"));
        // Same sender, receiver and time as the first message, so deliver builds the same msg_id
        // and the recall targets that message.
        deliver("pt13900000001", "dr13800000001", "remove", now);   // 病人撤回
        waitFor(() -> !shownTexts().contains("医生，药吃完了"));
    }

    @Test
    public void batchesGetATimeDividerWhereTheyMeetTheShownOnes() {
        // Three hours back: 3 × 3600 × 1000 = 10,800,000 ms, far enough from now that later
        // messages need their own divider.
        long earlier = System.currentTimeMillis() - 3 * 3600 * 1000;
        // Fifteen messages one second apart, stored before the socket or chat is open, so the chat
        // loads them when it opens.
        for (int i = 0; i < 15; i++) deliver("pt13900000002", "dr13800000001", "text", earlier + i * 1000, "content", "第" + i + "条");
        connect();
        open("p2");
        pullDown();   // 更早的一页：种子里 2019 年的那条
        waitFor(() -> adapter().getItemCount() > 15);
        // The prepended older message takes position 0, so the divider where it meets the batch is
        // at 1.
        assertEquals("time", adapter().getItemAt(1).getMsg_type());
        deliver("ai13800000002", "pt13900000002", "text", System.currentTimeMillis(), "content", "请按时服药");   // 医生端刷新取到
        waitFor(() -> shownTexts().contains("请按时服药"));
        // The new message is last, and the divider before it marks the three-hour gap from the
        // batch.
        assertEquals("time", adapter().getItemAt(adapter().getItemCount() - 2).getMsg_type());
    }

    @Test
    public void questionnaireCardInTheChatTakesTheStatusItsPageSends() {
        // deliver returns the msg_id, used below to find the card's local row.
        String id = deliver("dr13800000001", "pt13900000001", "question", System.currentTimeMillis(), "title", "血压随访问卷",
                "template_id", "t1", "template_rela_id", "tr1", "patient_id", "p1", "doctor_id", "d1");   // 医生在页面里发出
        open("p1");
        waitFor(() -> shownTexts().contains("血压随访问卷"));
        // Tapping the card's answer button starts the questionnaire page; the next line builds
        // that page from the started intent and calls its bridge as the page script would.
        holder(adapter().getItemCount() - 1).findViewById(R.id.answer_questions).performClick();
        UrlWebActivityTest.bridge(UrlWebActivityTest.open(nextStarted())).updateQuestionStatus("d1", "p1", "t1", 2);
        // The status the page sent is written to the local row that has the card's msg_id.
        assertEquals(2, DbManager.getDaoSession().getMessageBeanDao().queryBuilder()
                .where(MessageBeanDao.Properties.msgId.eq(id)).unique().getQuestion_status());
    }

    @Test
    public void patientChangeShowsOnlyTheNewPatientsMessages() {
        open("p1");
        // The broadcast switches the open chat to p2 in place, without building a new activity.
        app.sendBroadcast(new Intent("patientChange").putExtra("targetId", "p2"));
        // Waiting for p1's seeded text to disappear ensures the list was rebuilt, not just
        // appended to.
        waitFor(() -> adapter().getItemCount() > 0 && !shownTexts().contains("张医生，我最近血压有点高。"));
        for (int i = 0; i < adapter().getItemCount(); i++) {
            MessageBean m = adapter().getItemAt(i);
            // Every remaining row is a divider or has p2's patient account as sender or receiver.
            assertTrue(m.getMsg_type().equals("time") || "pt13900000002".equals(m.getSender_id()) || "pt13900000002".equals(m.getReceiver_id()));
        }
    }

    @Test
    public void quickReplyAddedInTheDialogIsStoredLocallyAndOnTheStub() {
        open("p1");
        chat.findViewById(R.id.open_more).performClick();
        // Lets the panel lay out, since findViewHolderForAdapterPosition returns null for rows not
        // yet laid out.
        idle();
        RecyclerView extras = chat.findViewById(R.id.extra_recycler);
        extras.findViewHolderForAdapterPosition(1).itemView.performClick();   // 快速回复
        Dialog replies = ShadowDialog.getLatestDialog();
        replies.findViewById(R.id.reply_footer).performClick();              // 添加快捷用语
        // The add dialog opens on top of the reply list, so the latest dialog is now the editor.
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(edit, EditText.class).setText("明天上午来门诊");
        click(edit, "确定");
        QuickReplyBeanDao local = DbManager.getDaoSession().getQuickReplyBeanDao();
        // Saving is asynchronous; the local store must end with exactly one reply.
        waitFor(() -> local.queryBuilder().list().size() == 1);
        assertEquals("明天上午来门诊", local.queryBuilder().unique().getReplyValue());
        // The reply is also appended to the doctor account's quickReplies on the stub.
        assertTrue(server.find("accounts", "id", "d1").getAsJsonArray("quickReplies").toString().contains("明天上午来门诊"));
    }

    @Test
    public void expiredPatientBlocksSending() {
        // p3 is the patient whose service has expired in the stub data.
        open("p3");
        ((EditText) chat.findViewById(R.id.edit_message)).setText("您好");
        chat.findViewById(R.id.send).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), true).contains("病人服务已过期，请提醒续费"));
        // The send was refused, so no bubble with the typed text appears.
        assertFalse(shownTexts().contains("您好"));
    }

    @Test
    public void emojiTapInsertsItsKeyShownAsImage() {
        open("p1");
        chat.findViewById(R.id.send_emoji).performClick();
        idle();
        // Each pager page is a GridView of emoji; position 0 of the first page is tapped.
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.emotion_pager)).getChildAt(0);
        page.performItemClick(null, 0, 0);
        Spanned text = ((EditText) chat.findViewById(R.id.edit_message)).getText();
        // The field holds the emoji's key text, "[u" followed by hex digits and "]", with one
        // ImageSpan drawing it as an image.
        assertTrue(text.toString().matches("\\[u[0-9a-f]+\\]"));
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // 如 README 的启动
    public void pickedPictureShowsInTheGridAndArrivesCompressed() throws Exception {
        // Storage permission lets the picker read the media store.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // One image row in the media store gives the picker grid exactly one entry; the file
        // itself is written only after the picker opens.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        open("p2");
        chat.findViewById(R.id.open_more).performClick();
        idle();
        ((RecyclerView) chat.findViewById(R.id.extra_recycler)).findViewHolderForAdapterPosition(6).itemView.performClick();   // 图片
        // The picture item started the picker; its intent is used both to build the picker and to
        // route the result back.
        Intent pick = shadowOf(app).getNextStartedActivity();
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.image_select_grid);
        // A 640 × 480 PNG is written at the path the picker lists, so the send path has a real
        // image to compress.
        File photo = new File(((ImageSelectBean) grid.getItemAtPosition(0)).getUrl());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Lets the grid load its thumbnail now that the file exists.
        idle();
        // At xxhdpi one dp is three pixels, so 96dp is 288px.
        assertEquals(288, grid.getChildAt(0).findViewById(R.id.image_preview).getHeight());   // 96dp
        grid.getChildAt(0).findViewById(R.id.image_selector).performClick();
        picker.findViewById(R.id.image_select_send).performClick();   // 不勾原图
        // The picker's result is handed to the chat with the original intent, as the system would
        // do after the picker finishes.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The bean is read once and then polled, so the wait only ends if the app updates this
        // same object in place.
        MessageBean image = adapter().getItemAt(adapter().getItemCount() - 1);
        waitFor(() -> image.getStatus() == 4);
        String url = server.find("messages", "msg_id", image.getMsg_id()).getAsJsonObject("msg_content").get("content").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            // JPEG data starts with 0xFF while PNG data starts with 0x89, so the stub received a
            // re-encoded image rather than the picked PNG.
            assertEquals(0xFF, in.read());   // 压缩成的 JPEG 到了桩服务器
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedImageUploadIsRetriedFromItsWarningIcon() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("p2");
        chat.findViewById(R.id.open_more).performClick();
        idle();
        ((RecyclerView) chat.findViewById(R.id.extra_recycler)).findViewHolderForAdapterPosition(6).itemView.performClick();   // 图片
        File png = new File(app.getCacheDir(), "pick.png");   // 还不存在：上传失败
        ImageSelectBean picked = new ImageSelectBean();
        picked.setUrl(png.getPath());
        ArrayList<ImageSelectBean> beans = new ArrayList<>();
        beans.add(picked);
        // Hands the chat a picker result built by hand, with the missing file and isOriginal set,
        // so no picker activity runs.
        shadowOf(chat).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_FIRST_USER,
                new Intent().putParcelableArrayListExtra("beans", beans).putExtra("isOriginal", true));
        MessageBean image = adapter().getItemAt(adapter().getItemCount() - 1);
        // Status 1 is the state awaited after the upload fails on the missing file.
        waitFor(() -> image.getStatus() == 1);
        // Writes a small PNG to the same path so the retry finds a file.
        Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
        holder(adapter().getItemCount() - 1).findViewById(R.id.image_send).performClick();   // 警告图标 → 重发
        ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();
        waitFor(() -> image.getStatus() == 4);
        JsonObject sent = server.find("messages", "msg_id", image.getMsg_id()).getAsJsonObject("msg_content");
        // Both the full image address and the thumbnail address point at the stub after the retry.
        assertTrue(sent.get("content").getAsString().startsWith(server.base));   // 上传后的地址
        assertTrue(sent.get("imgAbbUrl").getAsString().startsWith(server.base));
    }

    // ---- helpers ----

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwmPAAK2IYWhIACz5sAblRSKMAAAAASUVORK5CYII=";

    /**
     * Builds the chat for one patient id and returns only once history rows exist; the view
     * helpers need chat set by this or an equivalent build.
     */
    private void open(String patientId) {
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);   // 触屏，如手机上
        // targetId selects the patient whose conversation loads.
        chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("targetId", patientId)).setup().get();
        waitFor(() -> adapter().getItemCount() > 0);   // 历史已加载（E30、E31、E33 之后）
    }

    /**
     * Types and sends a text, checks the new bubble, and returns its live bean so callers can look
     * the message up by msg_id.
     */
    private MessageBean sendText(String text) {
        ((EditText) chat.findViewById(R.id.edit_message)).setText(text);
        chat.findViewById(R.id.send).performClick();
        // Runs the click's posted work so the new bubble is in the adapter before the last row is
        // read.
        idle();
        MessageBean sent = adapter().getItemAt(adapter().getItemCount() - 1);
        assertEquals(text, sent.getMsg_content().getContent());
        waitFor(() -> sent.getLoadingProgress() == 100);   // patientResponse 广播已处理
        // Once progress reaches 100, the row's loading spinner must be hidden.
        assertEquals(View.GONE, holder(adapter().getItemCount() - 1).findViewById(R.id.text_loading).getVisibility());
        return sent;
    }

    /** 桩服务器收下一条消息并转发，如病人或助理所发；content 为成对的键、值。返回 msg_id */
    private String deliver(String from, String to, String type, long at, String... content) {
        JsonObject m = new JsonObject(), c = new JsonObject();
        // Content is read as key, value pairs: ("title", "x", "id", "t1") gives
        // {"title":"x","id":"t1"}; an odd count throws at content[i + 1].
        for (int i = 0; i < content.length; i += 2) c.addProperty(content[i], content[i + 1]);
        m.addProperty("msg_type", type);
        // The id is the three parts joined, so "a", 5 and "b" give "a5b", and equal sender, time
        // and receiver always give the same id.
        m.addProperty("msg_id", from + at + to);
        m.addProperty("sender_id", from);
        m.addProperty("receiver_id", to);
        m.addProperty("send_timestamp", at);
        m.addProperty("send_message_username", from);
        m.add("msg_content", c);
        server.deliver(m);
        return from + at + to;
    }

    /** 如登录后：IMConnectionService 连上聊天长连接 */
    private void connect() {
        // Starts the service with the doctor account and its token; create() then startCommand()
        // follows the order the system uses for a started service.
        Robolectric.buildService(IMConnectionService.class, new Intent(app, IMConnectionService.class)
                .putExtra("userAccount", "dr13800000001").putExtra("token", "tk-d1")).create().startCommand(0, 1);
        // Pings until the stub reports the push as sent, so no later delivery goes out before the
        // socket is up.
        waitFor(() -> server.push("dr13800000001", "{\"type\":\"ping\"}"));
    }

    /** 下拉松手：SwipeRefreshLayout 在其动画结束时调用的监听（Robolectric 不画界面，动画走不完） */
    private void pullDown() {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(chat.findViewById(R.id.message_refresh), "mListener")).onRefresh();
    }

    private ChatMessageAdapter adapter() {
        // Looked up on every call, so it follows whichever activity chat currently points to.
        return (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.chat_recycler)).getAdapter();
    }

    private View holder(int position) {
        RecyclerView.ViewHolder h = ((RecyclerView) chat.findViewById(R.id.chat_recycler)).findViewHolderForAdapterPosition(position);
        // A null holder means the row is not laid out on screen; the failure message names the
        // position.
        assertNotNull("row " + position + " not on screen", h);
        return h.itemView;
    }

    private List<String> shownTexts() {
        // Runs pending main-thread work first so the texts reflect the latest adapter changes.
        idle();
        return texts(chat.findViewById(R.id.chat_recycler), true);
    }

    @Test
    public void failedPatientLookupTellsTheUserAndClosesTheChat() {
        // The first round stops the stub, so the second round runs with no server to answer.
        for (String patientId : new String[]{"p9", "p1"}) {   // 服务器不认识的病人；然后没有网络
            // Cleared each round so the toast checked is the one this round produced.
            ShadowToast.reset();
            chat = Robolectric.buildActivity(ConversationActivity.class,
                    new Intent(app, ConversationActivity.class).putExtra("targetId", patientId)).setup().get();
            // The lookup failure must make the activity finish itself; the test never finishes it.
            waitFor(() -> chat.isFinishing());
            assertEquals("信息加载失败", ShadowToast.getTextOfLatestToast());
            StubServer.stop();
        }
    }

    @Test
    public void photoReturningToAChatRebuiltMeanwhileIsAnswered() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // AppConfig.imageDir was fixed when the class loaded, under an earlier test's storage
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.imageDir).getParent().getParent());
        Intent intent = new Intent(app, ConversationActivity.class).putExtra("targetId", "p2");
        // The controller is kept so the activity can later be saved and torn down, as when the
        // system reclaims it.
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        chat = screen.get();
        waitFor(() -> adapter().getItemCount() > 0);
        chat.findViewById(R.id.open_more).performClick();
        idle();
        ((RecyclerView) chat.findViewById(R.id.extra_recycler)).findViewHolderForAdapterPosition(5).itemView.performClick();   // 拍摄
        // Keeps the request code the camera was started with, which the rebuilt activity must
        // still accept.
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        Bundle state = new Bundle();
        screen.saveInstanceState(state).pause().stop().destroy();   // 相机开着时系统收回了聊天界面
        // Recreated from the saved bundle and only started, the state in which a camera result
        // arrives before resume.
        screen = Robolectric.buildActivity(ConversationActivity.class, intent).create(state).start();
        ShadowToast.reset();
        // Delivers result OK with no data intent to the new instance under the old request code.
        shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertNotNull(ShadowToast.getLatestToast());   // 拍照结果有了回应，界面没有崩溃
    }

    @Test
    public void voiceReleasedAtOnceSaysTooShortAndSendsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open("p2");
        // Row count before recording, used to show that no voice message is added.
        int before = adapter().getItemCount();
        chat.findViewById(R.id.send_audio).performClick();
        View record = chat.findViewById(R.id.audio_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Pressing the record button starts a recording whose file the recorder singleton exposes.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // 马上松手：录音文件是空的，平台读不出它（setDataSource 抛 IllegalArgumentException）
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(VoiceRecorder.getInstance().getFile().getPath()),
                new IllegalArgumentException("setDataSource failed"));
        // The exception is registered before release, because releasing is what reads the file's
        // metadata.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        // Advances the main looper by one second so the delayed dismissal of the recording dialog
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // 录音框（“说话时间太短”）已关
        assertEquals(before, adapter().getItemCount());
        // The too-short recording's file is deleted.
        assertFalse(VoiceRecorder.getInstance().getFile().exists());
    }
}
