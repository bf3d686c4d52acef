/*
 * Hosts the three main pages in a swipeable pager with a custom tab strip, and sends push
 * notifications to their destinations. Setup runs in a fixed order. initData builds the fragments,
 * initViews needs them for the adapter and tab views, initListeners registers the tab styling and
 * a broadcast receiver, and followPush handles any push in the launching intent. Push broadcasts
 * that arrive later reuse followPush, and the sign-out broadcast closes the screen. The work page
 * reports its unread count through onCountChanged, which drives the first tab's badge.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.adapter.MainPagerAdapter;
import app.com.kk_patient.bean.NameLinkImage;
import app.com.kk_patient.bean.doctor.Doctor;
import app.com.kk_patient.fragment.MineFragment;
import app.com.kk_patient.fragment.PatientFragment;
import app.com.kk_patient.fragment.WorkFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：工作台 / 病人 / 我的 三个页面。登录后由 LoginPresenter 打开，"data" 为医生信息；
 * 由推送打开时还带着 "push"（路由、"skipChat" 或 "work"）和 "targetId"。
 */
public class HomeActivity extends BaseActivity implements WorkFragment.WorkCountListener, MineFragment.OnInteractionListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    /**
     * The doctor passed as the "data" parcelable extra and handed to the mine page. It is null if
     * the extra is absent.
     */
    private Doctor doctor;
    private TextView workBadge;
    private PushReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initListeners();
        followPush(getIntent());
    }

    @Override
    protected void initData() {
        doctor = getIntent().getParcelableExtra("data");
        fragments = new ArrayList<>();
        // List order fixes tab order. Index 0 is the work page, and both the badge and the "work"
        // push rely on that.
        fragments.add(WorkFragment.newInstance("", ""));
        fragments.add(new PatientFragment());
        fragments.add(MineFragment.newInstance(doctor, ""));
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.home_pager);
        tabLayout = (TabLayout) findViewById(R.id.home_tab);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With three pages the limit is 2, so every page stays alive while it is off screen.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
        // 每个 tab 用图标 + 标题 + 角标的自定义视图，图标按标题取 NameLinkImage.tabIcons
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = getLayoutInflater().inflate(R.layout.item_home_tab, null);
            ((TextView) tabView.findViewById(R.id.tab_title)).setText(pagerAdapter.getPageTitle(i));
            tabLayout.getTabAt(i).setCustomView(tabView);
            // Only the tab for the current item starts in the selected style. Later changes come
            // from the tab listener.
            showTabState(tabLayout.getTabAt(i), i == viewPager.getCurrentItem());
        }
        // The first tab's badge view, which onCountChanged shows, hides and fills.
        workBadge = (TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_badge);
    }

    @Override
    protected void initListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTabState(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                showTabState(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // 应用在前台时推送以广播 "patientPushOpen" 到达，去处与登录时带来的相同
        pushReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter("patientPushOpen");
        filter.addAction("patientSignOut");   // 网页退出登录时关闭主界面
        // Only senders that hold AppConfig.broadcastPermission can deliver these broadcasts. The
        // receiver is unregistered in onDestroy.
        registerReceiver(pushReceiver, filter, AppConfig.broadcastPermission, null);
    }

    /**
     * Icons are looked up by the tab's title text, so every adapter title must be a key in both
     * NameLinkImage maps.
     */
    private void showTabState(TabLayout.Tab tab, boolean selected) {
        String title = tab.getText().toString();
        ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        TextView titleView = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
        if (selected) {
            icon.setImageResource(NameLinkImage.tabIconsSelected.get(title));
            titleView.setTextColor(getResources().getColor(R.color.indigo));
        } else {
            icon.setImageResource(NameLinkImage.tabIcons.get(title));
            titleView.setTextColor(getResources().getColor(R.color.black_light));
        }
    }

    /**
     * 推送的去处："skipChat" 打开与 targetId 的聊天，"work" 切到工作台，其它非空值是网页路由
     */
    private void followPush(Intent intent) {
        String push = intent.getStringExtra("push");
        if (TextUtils.isEmpty(push)) {
            return;
        }
        // Any value other than the two keywords is passed to the web screen as a route, which
        // applies it after its first page load.
        switch (push) {
            case "skipChat":
                Intent chat = new Intent(this, ConversationActivity.class);
                chat.putExtra("targetId", intent.getStringExtra("targetId"));
                startActivity(chat);
                break;
            case "work":
                viewPager.setCurrentItem(0);
                break;
            default:
                Intent web = new Intent(this, UrlWebActivity.class);
                // The current time is appended as a query value, so each opened page URL differs.
                web.putExtra("param_url", "https://app-h5.example/?time=" + System.currentTimeMillis());
                web.putExtra("param_mode", 2);
                web.putExtra("clickTime", System.currentTimeMillis());
                web.setAction("patientPush");
                web.putExtra("push", push);
                startActivity(web);
                break;
        }
    }

    /**
     * 工作台的未读总数，显示在工作台 tab 的角标上
     */
    @Override
    public void onCountChanged(int count) {
        // A count of zero or less hides the badge. A count of 5 shows "5".
        if (count > 0) {
            workBadge.setVisibility(View.VISIBLE);
            workBadge.setText(count + "");
        } else {
            workBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than sign-out is the push broadcast, and followPush reads its
            // extras the same way as a launch intent.
            if ("patientSignOut".equals(intent.getAction())) {
                finish();
            } else {
                followPush(intent);
            }
        }
    }
}
