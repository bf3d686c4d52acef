/*
 * Opens HomeActivity with the signed-in doctor's data, as the login flow does, and checks its
 * three tabs against the stub server. It covers the workbench counts and routes, the patient list
 * with unread badges and follow toggles, and the mine page with certification, income and feedback
 * badges. Several tests edit the stub's seeded JSON in place and restore it in a finally block.
 * open() and homeIntent() build the same intent from the stub's doctor record, and row() and
 * text() read views after letting pending work run.
 */
package app.com.kk_patient.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.adapter.MineAdapter;
import app.com.kk_patient.bean.doctor.DoctorBean;
import app.com.kk_patient.util.PrefsWrapper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.answered;
import static app.com.kk_patient.ScreenTestFlow.idle;
import static app.com.kk_patient.ScreenTestFlow.signedIn;
import static app.com.kk_patient.ScreenTestFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 主界面三个 tab，对着桩服务器；HomeActivity 如 LoginPresenter 那样打开，登录信息如登录后所存 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by open(); the helpers read views from it.
     */
    private HomeActivity home;

    @Before
    public void signIn() {
        server = signedIn();
    }

    @Test
    public void threeTabsAndWorkBadgeAndChatPush() {
        // skipChat with a targetId makes home start the chat for that patient straight away.
        open(new Intent().putExtra("push", "skipChat").putExtra("targetId", "p2"));
        TabLayout tabs = home.findViewById(R.id.home_tab);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"工作台", "病人", "我的"};
        for (int i = 0; i < 3; i++) assertEquals(titles[i], text(tabs.getTabAt(i).getCustomView(), R.id.tab_title));
        // 未读 2+1+1+1（续费）+ 新病人 1
        waitFor(() -> "6".equals(text(tabs.getTabAt(0).getCustomView(), R.id.tab_badge)));
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p2", chat.getStringExtra("targetId"));
    }

    @Test
    public void foregroundPushRouteOpensThePage() {
        open(new Intent());
        // A push route broadcast while home is in front opens the web page carrying the same
        // route.
        app.sendBroadcast(new Intent("patientPushOpen").putExtra("push", "{name:'SystemNotificationList'}"));
        // Delivers the broadcast before the started intent is read.
        idle();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("{name:'SystemNotificationList'}", page.getStringExtra("push"));
    }

    @Test
    public void pageSignOutClosesHome() {
        open(new Intent());
        // Sign-out called through a web page's bridge reaches home, which finishes.
        UrlWebActivityTest.bridge(UrlWebActivityTest.page()).signOut();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void workBenchShowsCountsAndOpensTheRoute() {
        open(new Intent());
        RecyclerView rows = home.findViewById(R.id.work_recycler);
        // Seven notice rows and the new-patient line both come from asynchronous answers, so they
        // are awaited together.
        waitFor(() -> rows.getAdapter().getItemCount() == 7 && "您有1个新病人请求，请及时处理".equals(text(home.getWindow().getDecorView(), R.id.new_pat_content)));
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.new_pat_badge));
        assertEquals("续费申请", text(row(rows, 0), R.id.notice_title));
        assertEquals("2", text(row(rows, 1), R.id.notice_badge));   // 长期医嘱
        waitFor(() -> "平台服务升级公告".equals(text(home.getWindow().getDecorView(), R.id.sys_notify_content)));
        // Row 1 opens its route in the web page, passed as the push extra.
        row(rows, 1).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("{name:'doctorLongAdvice'}", page.getStringExtra("push"));
    }

    @Test
    public void patientsListFollowsAndOpensChat() {
        // Two unread messages are stored locally for the first patient's chat account before home
        // opens.
        new PrefsWrapper("unreadMessages", 0).putInt("pt13900000001", 2);
        open(new Intent());
        RecyclerView list = home.findViewById(R.id.patient_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("王强", text(row(list, 0), R.id.pat_name));
        assertEquals("3", text(row(list, 0), R.id.pat_badge));   // 离线 1 + 本地 2
        JsonObject p2 = server.find("patients", "id", "p2");
        try {
            row(list, 1).findViewById(R.id.focus).performClick();
            // Waits for both the stub record and the button text, so the toggle reached the server
            // and the row was refreshed.
            waitFor(() -> p2.get("concern").getAsBoolean() && "取消关注".equals(text(row(list, 1), R.id.focus)));
        } finally {
            // Restores the seeded value even if the wait fails.
            p2.addProperty("concern", false);
        }
        row(list, 1).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p2", chat.getStringExtra("targetId"));
    }

    @Test
    public void mineShowsDoctorIncomeGatingAndFeedbackBadge() {
        JsonObject cert = server.find("accounts", "id", "d1").getAsJsonObject("cert");
        // 0 makes the account uncertified for this test; the finally sets it back to 1.
        cert.addProperty("checked", 0);
        try {
            open(new Intent());
            View root = home.getWindow().getDecorView();
            waitFor(() -> "未认证".equals(text(root, R.id.mine_certification)) && "1500.00".equals(text(root, R.id.income_month)));
            assertEquals("张明", text(root, R.id.mine_name));
            RecyclerView tools = home.findViewById(R.id.tools_recycler);
            // Tools row 7 is feedback with one unread item; row 5's badge stays hidden.
            waitFor(() -> "1".equals(text(row(tools, 7), R.id.badge)));
            assertEquals("意见反馈", text(row(tools, 7), R.id.name));
            assertEquals(View.GONE, row(tools, 5).findViewById(R.id.badge).getVisibility());
            RecyclerView orders = home.findViewById(R.id.order_recycler);
            // No order entry is active while the account is uncertified, and tapping one starts
            // nothing.
            for (int i = 0; i < 4; i++) assertFalse(((MineAdapter) orders.getAdapter()).getItemAt(i).isAlive());
            row(orders, 0).performClick();
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            cert.addProperty("checked", 1);
        }
    }

    // ---- helpers ----

    /** 与 LoginPresenter.navigateHome 相同：E16 的医生放进 "data"，推送的 extras 一并带上 */
    private void open(Intent extras) {
        // The stub's doctor JSON is wrapped as {"data": …} so Gson can parse it as a DoctorBean,
        // whose data part becomes the data extra.
        String body = "{\"data\":" + server.find("accounts", "id", "d1").get("doctor") + "}";
        // Push extras are copied first, and the data extra is added after them.
        Intent intent = new Intent(app, HomeActivity.class).putExtras(extras)
                .putExtra("data", new Gson().fromJson(body, DoctorBean.class).getData());
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Runs work posted while the activity started.
        idle();
    }

    private View row(RecyclerView list, int position) {
        // Pending layout runs first so the holder exists; the position must be on screen or the
        // lookup returns null.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A hidden view yields null instead of its text, so waits such as "6".equals(text(...))
        // keep polling until the badge is shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void namelessPatientRowShowsNoOtherName() {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, homeIntent()).setup();
        home = screen.get();
        RecyclerView list = home.findViewById(R.id.patient_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && "王强".equals(text(row(list, 0), R.id.pat_name)));
        JsonArray patients = server.db.getAsJsonArray("patients");
        // remove returns the dropped name so the finally can put it back.
        JsonElement p1 = patients.get(0), p3 = patients.get(2), name = p3.getAsJsonObject().remove("patName");
        patients.set(0, p3);                                      // 没有名字的病人排到了第一行
        patients.set(2, p1);
        try {
            screen.pause().resume();                              // 如从聊天回来：列表重新加载
            // Waiting on row 2 shows the reload used the reordered stub data.
            waitFor(() -> "王强".equals(text(row(list, 2), R.id.pat_name)));
            // Row 0 showed the first patient's name before the reload, so an empty string shows
            // the old text was cleared.
            assertEquals("", text(row(list, 0), R.id.pat_name));
        } finally {
            // Restores the order and the name so the seed data is unchanged afterwards.
            patients.set(0, p1);
            patients.set(2, p3);
            p3.getAsJsonObject().add("patName", name);
        }
    }

    @Test
    public void workBenchShowsThePinnedNoticeWhenNoOtherExists() {
        // A deep copy of the seed is kept so the finally can restore the array whole.
        JsonArray articles = server.db.getAsJsonArray("articles"), seed = articles.deepCopy();
        // Walks backwards so removing an element does not shift the ones still to be checked; only
        // notices with a top field remain.
        for (int i = articles.size() - 1; i >= 0; i--) if (!articles.get(i).getAsJsonObject().has("top")) articles.remove(i);
        try {
            open(new Intent());
            waitFor(() -> "平台服务升级公告".equals(text(home.getWindow().getDecorView(), R.id.sys_notify_content)));
        } finally {
            // add with an existing key replaces the trimmed array with the copy.
            server.db.add("articles", seed);
        }
    }

    @Test
    public void mineWithoutIncomeOrDoctorAnswerKeepsWorking() {
        JsonObject d1 = server.find("accounts", "id", "d1");
        // doctor stays null until it is removed, which the finally checks before restoring it.
        JsonElement income = d1.remove("income"), doctor = null;
        try {
            open(new Intent());
            View root = home.getWindow().getDecorView();
            waitFor(() -> "已认证".equals(text(root, R.id.mine_certification)));
            answered();                                           // 收益请求失败了
            // Without income data, the withdraw button starts nothing.
            home.findViewById(R.id.withdraw).performClick();
            assertNull(shadowOf(home).getNextStartedActivity());
            doctor = d1.remove("doctor");                         // 个人资料页关上后，医生信息的回答不带数据
            home.findViewById(R.id.mine_edit).performClick();
            Intent profile = shadowOf(home).getNextStartedActivity();
            // Returning OK from the profile page makes home request the doctor again, and that
            // answer now has no data.
            shadowOf(home).receiveResult(profile, Activity.RESULT_OK, null);
            answered();
            // The name shown before is kept when the answer has no doctor data.
            assertEquals("张明", text(root, R.id.mine_name));
        } finally {
            d1.add("income", income);
            // Restores doctor only if it was removed, since an earlier failure skips that line.
            if (doctor != null) d1.add("doctor", doctor);
        }
    }

    @Test
    public void mineAnswersArrivingAfterLeavingAreTakenQuietly() {
        TextView certification;
        synchronized (server) {                                   // 桩服务器这时不答，回答在离开之后才到
            ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, homeIntent()).setup();
            certification = screen.get().findViewById(R.id.mine_certification);
            // The activity is destroyed while the lock is held, before any answer.
            screen.pause().stop().destroy();
        }
        // The late answer still reaches the kept view of the destroyed activity without an error.
        waitFor(() -> "已认证".equals(certification.getText().toString()));

        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, homeIntent()).setup();
        waitFor(() -> "已认证".equals(text(again.get().getWindow().getDecorView(), R.id.mine_certification)));
        synchronized (server) {                                   // 个人资料页关上后马上离开
            again.get().findViewById(R.id.mine_edit).performClick();
            // Returning from the profile triggers a new request whose answer is held back by the
            // lock.
            shadowOf(again.get()).receiveResult(shadowOf(again.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
            again.pause().stop().destroy();
        }
        // Waits for the held-back answers; the test passes if they are taken without error.
        answered();
    }

    /** 与 open 相同的 intent，不带推送 */
    private Intent homeIntent() {
        // Builds the same data extra as open(), without push extras.
        String body = "{\"data\":" + server.find("accounts", "id", "d1").get("doctor") + "}";
        return new Intent(app, HomeActivity.class).putExtra("data", new Gson().fromJson(body, DoctorBean.class).getData());
    }
}
