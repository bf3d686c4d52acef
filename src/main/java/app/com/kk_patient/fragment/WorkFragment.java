/*
 * Builds a work screen with a fixed list of notice categories and three summary rows: system
 * notice, new patient requests and stay messages. Each part is filled from its own JSON POST
 * request. Loads run on resume, on pull-to-refresh and when a patientPush broadcast arrives, and
 * each success callback parses with Gson on the main thread before updating its row. The three
 * per-source counts are kept in fields, and their sum goes to the host through WorkCountListener
 * whenever one of them changes. onAttach must run before onCreate, because the adapter and the
 * receiver registration use the stored context.
 */
package app.com.kk_patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;
import app.com.kk_patient.activity.UrlWebActivity;
import app.com.kk_patient.adapter.BaseRecyclerAdapter;
import app.com.kk_patient.adapter.WorkNoticeAdapter;
import app.com.kk_patient.bean.NewPat;
import app.com.kk_patient.bean.NewPatData;
import app.com.kk_patient.bean.StayMessage;
import app.com.kk_patient.bean.StayMessageBean;
import app.com.kk_patient.bean.SysNotice;
import app.com.kk_patient.bean.SysNoticeData;
import app.com.kk_patient.bean.WorkNotice;
import app.com.kk_patient.bean.WorkNoticeData;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.DebugLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host only gets badge totals if it implements WorkCountListener; with any other host,
 * countListener stays null and reportCount does nothing.
 */
public class WorkFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments bundle in onCreate when newInstance set them.
     */
    private String firstParam;
    private String secondParam;

    /**
     * Set in onAttach and cleared in onDetach, so a response arriving after detach reports
     * nothing.
     */
    private WorkCountListener countListener;

    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    //掌上工作item，系统通知item，新病人item，暂离消息
    private LinearLayout sysNotifyLayout;
    private TextView sysNotifyContent;
    private TextView sysNotifyDate;
    private TextView sysNotifyBadge;
    private ImageView sysNotifyImage;
    private LinearLayout newPatLayout;
    private TextView newPatContent;
    private TextView newPatDate;
    private TextView newPatBadge;
    private LinearLayout stayLayout;
    private TextView stayContent;
    private TextView stayDate;
    private TextView stayBadge;
    /**
     * Set only by setStayState; while it is false the stay row is not reloaded on resume, on
     * refresh or on push broadcasts.
     */
    private boolean stayVisible;

    private WorkNoticeAdapter adapter;
    /**
     * Starts with six fixed categories; updateNotices may insert or remove a renewal entry at
     * index 0.
     */
    private List<WorkNotice> notices;
    /**
     * Used by the notice and system-notice parsers; the other two loaders build their own instance
     * with the same settings.
     */
    private Gson gson;
    private PushReceiver pushReceiver;
    /**
     * Taken from onAttach, or from the application instance if that was null. It is used for the
     * adapter, the intents and both receiver registration and unregistration.
     */
    private Context context;
    /**
     * The three counts are summed on every report; for example, 5 unread notices, 2 new patients
     * and 1 stay message send 8.
     */
    private int unreadCount;
    private int newPatCount;
    private int stayCount;
    /**
     * Passed unchanged as the push extra when the stay row is tapped.
     */
    private String stayPushName;
    private SimpleDateFormat dateFormat;



    public WorkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WorkFragment.
     */
    public static WorkFragment newInstance(String param1, String param2) {
        // The values go into an arguments bundle rather than a constructor so that they survive
        // the system recreating the fragment.
        WorkFragment fragment = new WorkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
        gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls().create();
        // Turns the numeric creation times from every response into year-month-day text.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // initData and registerPushReceiver both use context, which is already set because the
        // framework attaches a fragment before creating it.
        initData();
        // The receiver stays registered until onDestroy, across any recreation of the view.
        registerPushReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_work, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refetches every source, so the rows and the total count are rebuilt after
        // returning from another screen.
        loadNoticeMessages();
        //新病人信息
        loadNewPatients();
        //暂离消息
        if (stayVisible) {
            loadStayMessages();
        }
        //系统通知信息
        loadSysNotices();
    }

    private void initData() {
        notices = new ArrayList<>();
        // The fixed categories are added before the adapter is built, so it starts with six rows.
        addDefaultNotices();
        adapter = new WorkNoticeAdapter(context, notices);
    }

    private void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.work_refresh);
        toolbar = (Toolbar) view.findViewById(R.id.work_toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.work_recycler);
        sysNotifyLayout = (LinearLayout) view.findViewById(R.id.sys_notify_linear);
        sysNotifyContent = (TextView) view.findViewById(R.id.sys_notify_content);
        sysNotifyDate = (TextView) view.findViewById(R.id.sys_notify_date);
        sysNotifyBadge = (TextView) view.findViewById(R.id.sys_notify_badge);
        sysNotifyImage = (ImageView) view.findViewById(R.id.sys_img);
        newPatLayout = (LinearLayout) view.findViewById(R.id.new_pat_linear);
        newPatContent = (TextView) view.findViewById(R.id.new_pat_content);
        newPatDate = (TextView) view.findViewById(R.id.new_pat_date);
        newPatBadge = (TextView) view.findViewById(R.id.new_pat_badge);
        stayLayout = (LinearLayout) view.findViewById(R.id.stay_linear);
        stayContent = (TextView) view.findViewById(R.id.stay_content);
        stayDate = (TextView) view.findViewById(R.id.stay_date);
        stayBadge = (TextView) view.findViewById(R.id.stay_badge);
        // The icon is drawn through Glide's CircleCrop transformation.
        Glide.with(this).load(R.mipmap.icon_24_bulletin).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(sysNotifyImage);
        //设置布局管理器，给recyclerview传适配器

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter was built in onCreate, so bindViews only attaches it; a recreated view
        // reuses the same adapter and list.
        recyclerView.setAdapter(adapter);

    }

    private void setListeners() {
        // Only the loadNoticeMessages callbacks stop the spinner, on success or error; the other
        // loads finish on their own.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNoticeMessages();
                loadNewPatients();
                loadSysNotices();
                if (stayVisible) {
                    loadStayMessages();
                }
            }
        });
        sysNotifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UrlWebActivity.class);
                // The URL carries the current time in milliseconds, so it differs on each click;
                // the push extra names the page to open.
                intent.putExtra("param_url", "https://app-h5.example/?time=" + System.currentTimeMillis());
                intent.putExtra("param_mode", 2);
                intent.putExtra("clickTime", System.currentTimeMillis());
                // This action matches PushReceiver's filter, but the intent goes to startActivity
                // rather than being broadcast, so it does not trigger a reload.
                intent.setAction("patientPush");
                intent.putExtra("push", "{name:'SystemNotificationList'}");
                startActivity(intent);
            }
        });
        newPatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UrlWebActivity.class);
                intent.putExtra("param_url", "https://app-h5.example/?time=" + System.currentTimeMillis());
                intent.putExtra("param_mode", 2);
                intent.putExtra("clickTime", System.currentTimeMillis());
                intent.setAction("patientPush");
                intent.putExtra("push", "{name:'newPatient'}");
                startActivity(intent);
            }
        });
        stayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UrlWebActivity.class);
                intent.putExtra("param_url", "https://app-h5.example/?time=" + System.currentTimeMillis());
                intent.putExtra("param_mode", 2);
                intent.putExtra("clickTime", System.currentTimeMillis());
                intent.setAction("patientPush");
                // Uses the name from the last setStayState call; it is null until one happens.
                intent.putExtra("push", stayPushName);
                startActivity(intent);
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // A position with no item object is ignored.
                if (adapter.getItemAt(position) != null) {
                    String type = adapter.getItemAt(position).getTypeNo();
                    Intent intent = new Intent(context, UrlWebActivity.class);
                    intent.putExtra("param_url", "https://app-h5.example/?time=" + System.currentTimeMillis());
                    intent.putExtra("param_mode", 2);
                    intent.putExtra("clickTime", System.currentTimeMillis());
                    intent.setAction("patientPush");
                    // Maps each category code to a page name. Codes 20, 10, 13, 7, 6, 9 and 8
                    // cover the renewal entry and all six defaults, and any other code opens the
                    // page with no push extra.
                    switch (type) {
                        case "20":
                            intent.putExtra("push", "{name:'RenewNotice'}");
                            break;
                        case "10":
                            intent.putExtra("push", "{name:'doctorLongAdvice'}");
                            break;
                        case "13":
                            intent.putExtra("push", "{name:'Prescription'}");
                            break;
                        case "7":
                            intent.putExtra("push", "{name:'doctorDuan'}");
                            break;
                        case "6":
                            intent.putExtra("push", "{name:'Inspection'}");
                            break;
                        case "9":
                            intent.putExtra("push", "{name:'questionnaire'}");
                            break;
                        case "8":
                            intent.putExtra("push", "{name:'Observation'}");
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Called with the sum of all three counts after any loader updates its own share.
     */
    public void reportCount(int count) {
        if (countListener != null) {
            countListener.onCountChanged(count);
        }
    }
    /**
     * Needs the view to be bound, because it sets the row's visibility directly. It loads stay
     * messages even when hiding the row, so stayCount and the reported total refresh either way.
     */
    public void setStayState(boolean visible, String pushName) {
        stayVisible = visible;
        if (visible) {
            stayLayout.setVisibility(View.VISIBLE);
        } else {
            stayLayout.setVisibility(View.GONE);
        }
        stayPushName = pushName;
        loadStayMessages();
    }
    /**
     * Posts an empty body; the response lists per-category messages and unread counts, which
     * updateNotices merges into the fixed list.
     */
    private void loadNoticeMessages() {
        HttpClient.clear()
                .postJsonChecked("https://app-h5.example/msgapi/messenger/findNoticeMessageByDrId", "", new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {

                    }

                    @Override
                    public void onError(String code, String error) {

                    }

                    @Override
                    public void onSuccessOnMain(String json) {
                        WorkNoticeData noticeData = gson.fromJson(json, WorkNoticeData.class);
                        updateNotices(noticeData.getData());
                        // The spinner is stopped only if a pull started it; loads from resume or
                        // from a push leave it untouched.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onErrorOnMain(String code, String error) {
                        super.onErrorOnMain(code, error);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Posts an empty body and expects a list of pending patient requests; the list's size drives
     * the row text, the badge and newPatCount.
     */
    private void loadNewPatients() {
        HttpClient.clear().postJsonChecked("https://app-h5.example/baseapi/doctor/querypatapply", "", new ResponseCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccessOnMain(String json) {
                Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                NewPatData newPatData=gson.fromJson(json,NewPatData.class);
                List<NewPat> newPats = newPatData.getData();
                if (newPats.size() > 0) {
                    newPatContent.setText("您有" + newPats.size() + "个新病人请求，请及时处理");
                    // The date shown is that of the last entry in the list.
                    newPatDate.setText(dateFormat.format(newPats.get(newPats.size() - 1).getCreatetime()));

                    newPatBadge.setText(newPats.size()+"");
                    newPatLayout.setVisibility(View.VISIBLE);
                    newPatCount = newPats.size();
                    reportCount(unreadCount + newPatCount + stayCount);
                } else {
                    newPatLayout.setVisibility(View.GONE);
                    newPatCount = newPats.size();
                    reportCount(unreadCount + newPatCount + stayCount);
                }

            }
        });
    }

    /**
     * Requests stay applications filtered by status "0". The first returned entry fills the row
     * text and date, and the list size becomes stayCount.
     */
    private void loadStayMessages() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "0");
            HttpClient.clear().postJsonChecked("https://app-h5.example/baseapi/v2/substitute/findSubstituteApply", jsonObject.toString(),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String json) {
                        }

                        @Override
                        public void onError(String code, String error) {
                        }

                        @Override
                        public void onSuccessOnMain(String json) {
                            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                            StayMessageBean stayMessageBean = gson.fromJson(json, StayMessageBean.class);
                            List<StayMessage> stayMessages = stayMessageBean.getData();
                            if (stayMessages.size() > 0) {
                                // The description is appended after a comma only when it is
                                // non-empty; otherwise only the applicant name is shown.
                                if (!TextUtils.isEmpty(stayMessages.get(0).getApplyDesc())) {
                                    stayContent.setText("发起人:" + stayMessages.get(0).getApplyName() + "," + stayMessages.get(0).getApplyDesc());
                                } else {
                                    stayContent.setText("发起人:" + stayMessages.get(0).getApplyName());

                                }
                                stayDate.setText(dateFormat.format(stayMessages.get(0).getCreatetime()));
                                stayDate.setVisibility(View.VISIBLE);
                                stayBadge.setVisibility(View.VISIBLE);
                                stayBadge.setText(stayMessages.size() + "");
                                stayCount = stayMessages.size();
                                reportCount(unreadCount + newPatCount + stayCount);
                            } else {
                                stayBadge.setVisibility(View.GONE);
                                stayDate.setVisibility(View.GONE);
                                stayContent.setText("无新内容");
                                stayCount = 0;
                                reportCount(unreadCount + newPatCount + stayCount);
                            }

                        }
                    }
            );
        } catch (JSONException e) {
            // A JSONException can only come from building the request body, and then no request is
            // sent.
            e.printStackTrace();
        }
    }

    /**
     * Requests page "1" with size 1, then shows the title and date of whichever of the top list
     * and the normal list has the newer first entry.
     */
    private void loadSysNotices() {
        JSONObject object = new JSONObject();
        try {
            object.put("pageN", "1");
            object.put("pageS", 1);
            HttpClient.clear()
                    .postJsonChecked("https://app-h5.example/opeapi/broadcast/medium/drAppPullArtilceSource", object.toString(), new ResponseCallback() {
                        @Override
                        public void onSuccess(String json) {

                        }

                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccessOnMain(String json) {
                            SysNoticeData data = gson.fromJson(json, SysNoticeData.class);
                            SysNotice sysNotice = data.getData();
                            // zd is the top list; nor, below, is the normal list.
                            List<SysNotice.ArticleResourceListTopBean> zd = sysNotice.getArticleResourceListTop();
                            // A missing normal list object counts as an empty list.
                            List<SysNotice.ArticleResourceListBean.ListBean> nor = sysNotice.getArticleResourceList() == null ? null : sysNotice.getArticleResourceList().getList();
                            // The branches cover four cases in turn: only the top list has
                            // entries, only the normal list has entries, both have entries, or
                            // neither does.
                            if (zd != null && zd.size() > 0 && (nor == null || nor.size() == 0)) {
                                sysNotifyContent.setText(zd.get(0).getTitle());
                                sysNotifyDate.setText(dateFormat.format(zd.get(0).getCreatetime()));

                            } else if (nor != null && nor.size() > 0 && (zd == null || zd.size() == 0)) {
                                sysNotifyContent.setText(nor.get(0).getTitle());
                                sysNotifyDate.setText(dateFormat.format(nor.get(0).getCreatetime()));
                            } else if (zd != null && nor != null && nor.size() > 0 && zd.size() > 0) {
                                // Compares creation times, where the later one wins and a tie goes
                                // to the normal list; for example, top 2000 against normal 1500
                                // shows the top title.
                                if (zd.get(0).getCreatetime() > nor.get(0).getCreatetime()) {
                                    sysNotifyContent.setText(zd.get(0).getTitle());
                                    sysNotifyDate.setText(dateFormat.format(zd.get(0).getCreatetime()));
                                } else {
                                    sysNotifyContent.setText(nor.get(0).getTitle());
                                    sysNotifyDate.setText(dateFormat.format(nor.get(0).getCreatetime()));
                                }
                            } else {
                                // The date text is left as it was.
                                sysNotifyContent.setText("暂无通知");
                            }
                            super.onSuccessOnMain(json);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * These codes must match the switch in onItemClick and the codes returned by the notice
     * endpoint, or counts and clicks won't line up.
     */
    private void addDefaultNotices() {
        WorkNotice renewNotice = new WorkNotice("10", "长期医嘱");
        WorkNotice tmpAdvice = new WorkNotice("7", "临时医嘱");
        WorkNotice inspection = new WorkNotice("6", "检查报告");
        WorkNotice observation = new WorkNotice("8", "观察记录");
        WorkNotice quiz = new WorkNotice("9", "调查问卷");
        WorkNotice prescription = new WorkNotice("13", "处方签");
        notices.add(renewNotice);
        notices.add(tmpAdvice);
        notices.add(inspection);
        notices.add(observation);
        notices.add(quiz);
        notices.add(prescription);
    }

    /**
     * Inserts the renewal entry at index 0 when the server reports unread renewals and none is
     * shown, and removes index 0 when none remain; that removal relies on the entry always being
     * inserted at 0.
     */
    private void updateNotices(List<WorkNotice> serverNotices) {
        if (hasUnreadRenewal(serverNotices) && !hasRenewalNotice(notices)) {
            WorkNotice renewNotice = new WorkNotice("20", "续费申请");
            notices.add(0, renewNotice);
        } else if (!hasUnreadRenewal(serverNotices) && hasRenewalNotice(notices)) {
            notices.remove(0);
        }
        // Each server entry whose code matches a local category copies its message and unread
        // count, and only matched entries are summed. For example, code 10 with 2 and code 6 with
        // 3 give 5, and a code with no local category is dropped. If a code appears twice, both
        // counts add and the later message stays.
        int number = 0;
        for (int i = 0; i < notices.size(); i++) {
            for (int j = 0; j < serverNotices.size(); j++) {
                if (notices.get(i).getTypeNo().equals(serverNotices.get(j).getTypeNo())) {
                    notices.get(i).setMessage(serverNotices.get(j).getMessage());
                    notices.get(i).setNoRead(serverNotices.get(j).getNoRead());
                    number += notices.get(i).getNoRead();
                }
            }
        }
        adapter.notifyDataSetChanged();
        unreadCount = number;
        reportCount(unreadCount + newPatCount + stayCount);
    }


    /**
     * True when any entry has code 20, whatever its unread count.
     */
    private boolean hasRenewalNotice(List<WorkNotice> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTypeNo().equals("20")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasRenewalNotice, this also requires an unread count above zero.
     */
    private boolean hasUnreadRenewal(List<WorkNotice> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTypeNo().equals("20") && list.get(i).getNoRead()>0) {
                DebugLog.log("renewal no read", list.get(i).getNoRead()+"");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing the interface receives counts.
        if (context instanceof WorkCountListener) {
            countListener=(WorkCountListener)context;
        }
        if (context != null) {
            this.context = context;
        } else {
            // Falls back to the application instance so the adapter and the receiver calls always
            // have a context.
            this.context = KKApplication.instance;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps late network callbacks from reporting to a detached host.
        countListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pushReceiver != null) {
            // Unregisters through the same context field that registered it.
            context.unregisterReceiver(pushReceiver);
        }
    }

    private void registerPushReceiver() {
        pushReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("patientPush");
        context.registerReceiver(pushReceiver, filter);
    }

    /**
     * Reacts only to the patientPush action; system notices are not reloaded here, only on resume
     * and on refresh.
     */
    class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "patientPush":
                    loadNoticeMessages();
                    loadNewPatients();
                    if (stayVisible) {
                        loadStayMessages();
                    }
                    break;
            }
        }
    }

    /**
     * Implemented by the host to receive the summed badge count from reportCount.
     */
    public interface WorkCountListener {
        public void onCountChanged(int count);
    }
}
