/*
 * Shows a doctor's or an assistant's personal page: a header with avatar, name and certification
 * badge, an income summary, a grid of order shortcuts and a grid of tools, where most taps open a
 * route in the embedded web page activity. The doctor arrives through the newInstance arguments.
 * onCreate builds both item lists and their adapters, onViewCreated binds views and listeners and
 * then starts the one-time loads, and onResume refreshes income and the feedback badge. Each load
 * posts to the server, parses the reply with Gson and writes into the views or into the shared
 * item lists, setting alive flags and badges before notifying the adapter. Alive flags decide
 * which grid taps act, and the certified flag decides whether the income buttons act. Whether the
 * doctor is an assistant picks the income panel, captions and title the header shows.
 */
package app.com.kk_patient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;
import app.com.kk_patient.activity.UrlWebActivity;
import app.com.kk_patient.adapter.BaseRecyclerAdapter;
import app.com.kk_patient.adapter.MineAdapter;
import app.com.kk_patient.bean.Auth;
import app.com.kk_patient.bean.AuthBean;
import app.com.kk_patient.bean.CheckData;
import app.com.kk_patient.bean.DataString;
import app.com.kk_patient.bean.Income;
import app.com.kk_patient.bean.IncomeData;
import app.com.kk_patient.bean.OpinionBadgeData;
import app.com.kk_patient.bean.OrderStatistic;
import app.com.kk_patient.bean.OrderStatisticData;
import app.com.kk_patient.bean.TextWithImg;
import app.com.kk_patient.bean.doctor.Doctor;
import app.com.kk_patient.bean.doctor.DoctorBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.view.ConfirmDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.view.WeShareActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick handles the six income-panel buttons; the edit button,
 * both grids and the toolbar menu use their own listeners.
 */
public class MineFragment extends Fragment implements View.OnClickListener{
    /**
     * Key under which newInstance stores the Doctor parcelable and onCreate reads it back.
     */
    private static final String ARG_DOCTOR = "doctor";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Profile shown in the header and used in share links; loadDoctorInfo may replace it with the
     * server copy.
     */
    private Doctor doctor;
    private String param2;

    /**
     * Set in onAttach, falling back to the application instance, and used for adapters, intents,
     * toasts and resources.
     */
    private Context context;
    private OnInteractionListener listener;

    private Toolbar toolbar;

    // header views
    private ImageView avatarView;
    private TextView nameView;
    private TextView hospitalView;
    private TextView rankView;
    private TextView certificationView;

    /**
     * Captions above the three income figures; updateHeader rewrites their text depending on
     * whether the doctor is an assistant.
     */
    private TextView monthLabel;
    private TextView totalLabel;
    private TextView taxedLabel;
    // master
    private LinearLayout masterLayout;

    // aide
    private LinearLayout aideLayout;

    // edit
    private ImageView editButton;

    /**
     * Income figures filled by loadIncome, each formatted through moneyFormat.
     */
    private TextView incomeMonthView;
    private TextView incomeTotalView;
    private TextView incomeTaxedView;
    private TextView incomeCashView;

    private TextView incomeDetailsView;
    private TextView statisticsView;
    private TextView withdrawView;
    private TextView assignView;

    private TextView aideRecordView;
    private TextView aideWithdrawView;

    // table data
    private List<TextWithImg> orderItems;
    /**
     * Tool cells in a fixed order; loadCertification, loadAideAuth and loadFeedbackBadge address
     * cells by index 0, 1, 3 and 7, so reordering buildToolItems changes which cells they touch.
     */
    private List<TextWithImg> toolItems;

    // order
    private RecyclerView orderRecycler;
    private MineAdapter orderAdapter;

    // income
    private Income income;
    /**
     * Checked at the start of onClick; false until loadCertification receives a checked value of
     * 1, and set back to false for any other value.
     */
    private boolean certified;
    private DecimalFormat moneyFormat;


    // tools
    private RecyclerView toolsRecycler;
    private MineAdapter toolsAdapter;
    /**
     * Route descriptor opened by the 代班历史 tool case, stored by setHistoryEnabled.
     */
    private String historyPushParam;

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the doctor and the second argument into the arguments bundle, which the framework
     * keeps when it recreates the fragment, so onCreate reads them from there rather than from
     * fields.
     */
    public static MineFragment newInstance(Doctor doctor, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DOCTOR, doctor);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            doctor = getArguments().getParcelable(ARG_DOCTOR);
            // A bundle without a doctor still yields an empty Doctor, so later calls such as
            // isAide and the header getters have an object to read.
            if (doctor == null) {
                doctor = new Doctor();
            }
            param2 = getArguments().getString(ARG_PARAM2);
        }

        // The 0.00 pattern always prints two decimals, e.g. 1234.5 as 1234.50; DecimalFormat
        // rounds half-even by default, so 0.125 prints as 0.12.
        moneyFormat = new DecimalFormat("0.00");

        // Runs after onAttach has set context, so the adapters get a usable context, and the lists
        // and adapters are built once per fragment instance rather than once per view.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first, then listeners, then the loads, because listener setup and the
        // load callbacks both write into the bound views and adapters.
        bindViews(view);
        bindListeners();

        loadData();
    }
    @Override
    public void onResume() {
        // Income and the feedback count are fetched again each time the fragment resumes, so
        // returning from a web page such as withdrawal shows current figures; the other loads run
        // once per view from onViewCreated.
        loadIncome();
        loadFeedbackBadge();
        super.onResume();
    }

    private void initData() {
        orderItems = buildOrderItems();
        toolItems = buildToolItems();

        // Each adapter holds the list built above, so setting alive or a badge on an item and then
        // calling notifyDataSetChanged redraws that cell.
        orderAdapter = new MineAdapter(context, orderItems);
        toolsAdapter = new MineAdapter(context, toolItems);
    }

    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.mine_toolbar);
        avatarView = view.findViewById(R.id.mine_avatar);
        nameView = view.findViewById(R.id.mine_name);
        hospitalView = view.findViewById(R.id.mine_hos);
        rankView = view.findViewById(R.id.mine_rank);
        certificationView = view.findViewById(R.id.mine_certification);
        editButton = view.findViewById(R.id.mine_edit);

        monthLabel = view.findViewById(R.id.month_txt);
        totalLabel = view.findViewById(R.id.total_txt);
        taxedLabel = view.findViewById(R.id.taxed_txt);

        incomeMonthView = view.findViewById(R.id.income_month);
        incomeTotalView = view.findViewById(R.id.income_total);
        incomeTaxedView = view.findViewById(R.id.income_taxed);
        incomeCashView = view.findViewById(R.id.income_cash);


        masterLayout = view.findViewById(R.id.master_linear);
        aideLayout = view.findViewById(R.id.aide_linear);

        incomeDetailsView = view.findViewById(R.id.income_details);
        statisticsView = view.findViewById(R.id.statistics);
        withdrawView = view.findViewById(R.id.withdraw);
        assignView = view.findViewById(R.id.assign);

        aideRecordView = view.findViewById(R.id.aide_record);
        aideWithdrawView = view.findViewById(R.id.aide_withdraw);

        orderRecycler = view.findViewById(R.id.order_recycler);
        toolsRecycler = view.findViewById(R.id.tools_recycler);

        // Four columns: the four order cells fill one row and the eight tool cells fill two.
        GridLayoutManager orderLayoutManager = new GridLayoutManager(context, 4);
        orderRecycler.setLayoutManager(orderLayoutManager);
        GridLayoutManager toolLayoutManager = new GridLayoutManager(context, 4);
        toolsRecycler.setLayoutManager(toolLayoutManager);

        orderRecycler.setAdapter(orderAdapter);
        toolsRecycler.setAdapter(toolsAdapter);

        // Glide.with(this) ties the image request to this fragment's lifecycle, so the load stops
        // when the fragment is destroyed.
        if (doctor != null) {
            Glide.with(this)
                    .load(doctor.getDrPhoto())
                    .into(avatarView);
        }

        // The menu is inflated before updateHeader sets the title; updateHeader runs last because
        // it touches almost every header view bound above.
        toolbar.inflateMenu(R.menu.mine_menu);
        updateHeader();
    }

    /**
     * Nearly every tap ends in openWebPage or openWebPageForResult with a route descriptor string;
     * the hotline call and the invite share are the exceptions.
     */
    private void bindListeners() {
        incomeDetailsView.setOnClickListener(this);
        statisticsView.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
        assignView.setOnClickListener(this);

        aideRecordView.setOnClickListener(this);
        aideWithdrawView.setOnClickListener(this);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10087 is the one onActivityResult matches to reload the doctor when
                // the profile page closes.
                openWebPageForResult("{name:'aboutme'}", 10087);
            }
        });

        // Cells are matched by label text rather than position, and each opens its order list only
        // while the cell is alive, which loadCertification sets from the certification status.
        orderAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (orderAdapter.getItemAt(position).getTxt()) {
                    // 未缴费
                    case "未缴费":
                        if (orderAdapter.getItemAt(position).isAlive()) {
                            openWebPage("{name:'order', query:{tradestatus: '未付款订单', id:1}}");
                        }
                        break;
                    // 已缴费
                    case "已缴费":
                        if (orderAdapter.getItemAt(position).isAlive()) {
                            openWebPage("{name:'order', query: {tradestatus: '已付款订单', id:'2'}}");
                        }
                        break;
                    // 已取消
                    case "已取消":
                        if (orderAdapter.getItemAt(position).isAlive()) {
                            openWebPage("{name:'order', query: {tradestatus: '已取消订单', id:'3'}}");
                        }
                        break;
                    // 全部
                    case "全部":
                        if (orderAdapter.getItemAt(position).isAlive()) {
                            openWebPage("{name:'order', query: {tradestatus: '全部订单', id:'0'}}");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Same label matching as the order grid; the invite-code case skips the alive check and
        // always opens the share dialog, and labels with no case, such as 医院挂号 and 医院支付, do
        // nothing.
        toolsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (toolsAdapter.getItemAt(position).getTxt()) {
                    // 排班设置
                    case "排班设置":
                        if (toolsAdapter.getItemAt(position).isAlive()) {
                            openWebPage("{name:'PaiBanSet'}");
                        }
                        break;
                    // 代班历史
                    case "代班历史":
                        if (toolsAdapter.getItemAt(position).isAlive()) {
                            openWebPage(historyPushParam);
                        }
                        break;
                    // 实名认证
                    case "实名认证":
                        if (toolsAdapter.getItemAt(position).isAlive()) {
                            openWebPage("{name:'renzheng'}");
                        }
                        break;
                    // 问卷管理
                    case "问卷管理":
                        if (toolsAdapter.getItemAt(position).isAlive()) {
                            openWebPage("{name:'Myquestionnaire'}");
                        }
                        break;
                    // 客服热线
                    case "客服热线":
                        if (toolsAdapter.getItemAt(position).isAlive()) {
                            // Below Android 6 hasPermission returns true and the call starts at
                            // once; on newer versions without the grant, this tap only requests
                            // CALL_PHONE with request code 1 and places no call.
                            if (hasPermission(android.Manifest.permission.CALL_PHONE)) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:010-55501234"));
                                startActivity(intent);
                            } else {
                                askPermission(new String[] {android.Manifest.permission.CALL_PHONE}, 1);
                            }
                        }
                        break;
                    // 意见反馈
                    case "意见反馈":
                        if (toolsAdapter.getItemAt(position).isAlive()) {
                            openWebPage("{name:'OpinionList'}");
                        }
                        break;
                    // 邀请码
                    case "邀请码":
                        showShareDialog();
                        break;
                    default:
                        break;
                }
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the menu_mine item opens the settings route; any other item id is ignored.
                if (item.getItemId() == R.id.menu_mine) {
                    openWebPage("{name:'myset'}");
                }
                return false;
            }
        });
    }

    /**
     * Certification and order counts load for everyone. Tool cell 0 (排班设置) is then decided by the
     * assistant's permission list or, for a doctor, switched on at once. loadCertification also
     * writes cell 0, so its final state comes from whichever of these writes happens last.
     */
    private void loadData() {
        loadCertification();
        loadOrderStatistics();
        if (doctor.isAide()) {
            loadAideAuth();
        } else {
            toolsAdapter.getItemAt(0).setAlive(true);
            toolsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * An assistant gets the aide panel, their own name and role, an empty rank and a title naming
     * the supervising doctor. A doctor gets the master panel, the edit button, nickname or else
     * real name, hospital and rank, plus the matching income captions.
     */
    private void updateHeader() {
        if (doctor.isAide()) {
            masterLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            aideLayout.setVisibility(View.VISIBLE);

            toolbar.setTitle("上级医生：" + doctor.getDrName());

            // Names longer than nine characters are cut to nine plus an ellipsis: an 11-character
            // name shows its first 9 characters followed by ..., while a name of exactly 9 is
            // shown whole.
            if (!TextUtils.isEmpty(doctor.getAideName()) && doctor.getAideName().length() > 9) {
                nameView.setText(doctor.getAideName().substring(0, 9) + "...");
            } else {
                nameView.setText(doctor.getAideName());
            }

            hospitalView.setText(doctor.getRoleName());
            rankView.setText("");

            monthLabel.setText("最近一笔收益");
            totalLabel.setText("累计收益");
            taxedLabel.setText("已提现金额");
        } else {
            toolbar.setTitle("我的");

            editButton.setVisibility(View.VISIBLE);

            // A non-empty nickname is preferred; otherwise the real name is shown, with the same
            // nine-character cut.
            if (!TextUtils.isEmpty(doctor.getNickname())) {
                if (!TextUtils.isEmpty(doctor.getNickname()) && doctor.getNickname().length() > 9) {
                    nameView.setText(doctor.getNickname().substring(0, 9) + "...");
                } else {
                    nameView.setText(doctor.getNickname());
                }
            } else {
                if (!TextUtils.isEmpty(doctor.getDrName()) && doctor.getDrName().length() > 9) {
                    nameView.setText(doctor.getDrName().substring(0, 9) + "...");
                } else {
                    nameView.setText(doctor.getDrName());
                }
            }

            hospitalView.setText(doctor.getDrHospital());
            rankView.setText(doctor.getDrRank());

            masterLayout.setVisibility(View.VISIBLE);
            aideLayout.setVisibility(View.GONE);

            monthLabel.setText("本月收益");
            totalLabel.setText("订单累计金额");
            taxedLabel.setText("实际收益金额");

        }
    }

    /**
     * Searches the tool list by label and, on the first match, sets its alive flag and stores the
     * route its tap will open. With no match nothing changes. Before onCreate has built the
     * adapter, the call returns at once. This method does not notify the adapter itself.
     */
    public void setHistoryEnabled(boolean enabled, String param) {
        if (toolsAdapter == null) {
            return;
        }
        for (int i = 0; i < toolsAdapter.getItemCount(); i++) {
            if (toolsAdapter.getItemAt(i).getTxt().equals("代班历史")) {
                toolsAdapter.getItemAt(i).setAlive(enabled);
                this.historyPushParam = param;
                break;
            }
        }
    }

    /**
     * The fragment lifecycle calls this before onCreate, which is why context is ready when
     * initData builds the adapters. The listener is kept only when the host implements
     * OnInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInteractionListener) {
            this.listener = (OnInteractionListener) context;
        }
        // A null context falls back to the application instance, so later intents and resources
        // still have one.
        if (context != null) {
            this.context = context;
        } else {
            this.context = KKApplication.instance;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so the fragment keeps no hold on the activity after detaching.
        listener = null;
    }

    /**
     * Declares no methods; a host that implements it is stored in listener.
     */
    public interface OnInteractionListener {
    }

    /**
     * Order cells in the order 未缴费, 已缴费, 已取消, 全部; loadOrderStatistics writes badges to indices 0
     * to 3 in this same order.
     */
    private List<TextWithImg> buildOrderItems() {
        List<TextWithImg> orderItems = new ArrayList<>();
        TextWithImg textWithImg = new TextWithImg();
        textWithImg.setTxt("未缴费");
        orderItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("已缴费");
        orderItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("已取消");
        orderItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("全部");
        orderItems.add(textWithImg);

        return orderItems;
    }

    /**
     * Tool cells at indices 0 to 7: 排班设置, 问卷管理, 邀请码, 实名认证, 医院挂号, 医院支付, 客服热线, 意见反馈. Cells set alive
     * here start enabled, and the loaders later toggle 0, 1 and 3 and badge 7.
     */
    private List<TextWithImg> buildToolItems() {
        List<TextWithImg> toolsItems = new ArrayList<>();
        TextWithImg textWithImg = new TextWithImg();
        textWithImg.setTxt("排班设置");
        toolsItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("问卷管理");
        toolsItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("邀请码");
        textWithImg.setAlive(true);
        toolsItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("实名认证");
        toolsItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("医院挂号");
        toolsItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("医院支付");
        toolsItems.add(textWithImg);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("客服热线");
        toolsItems.add(textWithImg);
        // Calling setAlive after add still affects the listed cell, because the list holds this
        // same object.
        textWithImg.setAlive(true);

        textWithImg = new TextWithImg();
        textWithImg.setTxt("意见反馈");
        textWithImg.setAlive(true);
        toolsItems.add(textWithImg);

        return toolsItems;
    }

    /**
     * Opens the web activity with the route descriptor in the push extra. The base address carries
     * the current time in milliseconds, so each launch has a different address, and clickTime
     * records about the same moment.
     */
    private void openWebPage(String push) {
        Intent intent = new Intent(context, UrlWebActivity.class);
        intent.putExtra("param_url", "https://h5.clinic.example/?time=" + System.currentTimeMillis());
        intent.putExtra("param_mode", 2);
        intent.putExtra("clickTime", System.currentTimeMillis());
        intent.setAction("patientPush");
        intent.putExtra("push", push);

        startActivity(intent);
    }

    /**
     * Builds the same intent as openWebPage but starts it for a result, so onActivityResult
     * receives requestCode when the page closes.
     */
    private void openWebPageForResult(String push, int requestCode) {
        Intent intent = new Intent(context, UrlWebActivity.class);
        intent.putExtra("param_url", "https://h5.clinic.example/?time=" + System.currentTimeMillis());
        intent.putExtra("param_mode", 2);
        intent.putExtra("clickTime", System.currentTimeMillis());
        intent.setAction("patientPush");
        intent.putExtra("push", push);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Asks for order counts with empty begin date, end date and cycle, and turns the four counts
     * into badges on the order cells. A JSONException can only come from building the body, and
     * then no request is sent.
     */
    private void loadOrderStatistics() {
        JSONObject content = new JSONObject();
        try {
            content.put("begindate", "");
            content.put("enddate", "");
            content.put("cycle", "");
            HttpClient.clear().post("https://h5.clinic.example/baseapi/payment/orderstatistic", content.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

                    OrderStatistic orderStatistic = gson.fromJson(
                            response,
                            OrderStatisticData.class)
                            .getData();

                    orderAdapter.getItemAt(0).setBadge(orderStatistic.get未付款());
                    orderAdapter.getItemAt(1).setBadge(orderStatistic.get已付款());
                    orderAdapter.getItemAt(2).setBadge(orderStatistic.get取消());
                    orderAdapter.getItemAt(3).setBadge(orderStatistic.get全部订单());

                    orderAdapter.notifyDataSetChanged();
                }

                // Network and server errors are dropped silently, so the badges keep their
                // previous values.
                @Override
                public void onError(String message) {}

                @Override
                public void onResponseError(String code, String message) {}
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the account and fills the four income figures. The parsed account is kept in income
     * so the withdrawal button in onClick can pass its balance.
     */
    private void loadIncome() {
        HttpClient.clear().post("https://h5.clinic.example/baseapi/payment/queryaccount", "", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();

                IncomeData incomeData = gson.fromJson(response, IncomeData.class);
                income = incomeData.getData();

                // The third figure depends on the account: an assistant sees the amount already
                // cashed and a doctor the after-tax amount, matching the captions updateHeader
                // sets.
                if (income.isAide()) {
                    incomeTaxedView.setText(moneyFormat.format(income.getCashed()));
                } else {
                    incomeTaxedView.setText(moneyFormat.format(income.getAfterTax()));
                }
                incomeMonthView.setText(moneyFormat.format(income.getIncome()));
                incomeTotalView.setText(moneyFormat.format(income.getTotalCash()));
                incomeCashView.setText(moneyFormat.format(income.getCash()));
            }

            @Override
            public void onError(String message) {}

            @Override
            public void onResponseError(String code, String message) {}
        });
    }

    /**
     * Reads the certification status and redraws both grids afterwards. A certified reply turns
     * the badge green with 已认证, enables every order cell and tool cells 0, 1 and 3 (排班设置, 问卷管理,
     * 实名认证) and sets certified. Any other reply turns the badge grey, disables the same cells and
     * clears certified.
     */
    private void loadCertification() {

        HttpClient.clear().post("https://h5.clinic.example/baseapi//doctor/queryexaminfo", "", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();
                CheckData check = gson.fromJson(response, CheckData.class);

                // Only the exact value 1 counts as certified; 0 or any other value takes the else
                // branch.
                if (check.getData().getChecked() == 1) {
                    certificationView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_round_green));
                    certificationView.setText("已认证");

                    for (int i = 0; i < orderAdapter.getItemCount(); i++) {
                        orderAdapter.getItemAt(i).setAlive(true);
                    }

                    toolsAdapter.getItemAt(0).setAlive(true);
                    toolsAdapter.getItemAt(1).setAlive(true);
                    toolsAdapter.getItemAt(3).setAlive(true);

                    certified = true;
                } else {
                    certificationView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_round_gray));
                    certificationView.setText("未认证");

                    for (int i = 0; i < orderAdapter.getItemCount(); i++) {
                        orderAdapter.getItemAt(i).setAlive(false);
                    }
                    toolsAdapter.getItemAt(0).setAlive(false);
                    toolsAdapter.getItemAt(1).setAlive(false);
                    toolsAdapter.getItemAt(3).setAlive(false);
                    certified = false;
                }

                orderAdapter.notifyDataSetChanged();
                toolsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {}

            @Override
            public void onResponseError(String code, String message) {}
        });
    }

    /**
     * Replaces the whole doctor with the server copy and redraws the avatar and header. If the
     * server returns no doctor, the one shown is kept.
     */
    private void loadDoctorInfo() {
        HttpClient.clear().post("https://h5.clinic.example/baseapi/doctor/querydrinfo", "", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();

                DoctorBean doctorBean = gson.fromJson(response, DoctorBean.class);

                if (doctorBean.getData() != null) {
                    doctor = doctorBean.getData();
                    // Glide refuses a destroyed host, so the avatar is loaded only while the
                    // fragment is still attached.
                    if (isAdded()) {
                        Glide.with(context)
                                .load(doctor.getDrPhoto())
                                .into(avatarView);
                    }
                }

                // updateHeader may switch between the doctor and assistant layouts if the server
                // copy's isAide differs from the one shown before.
                updateHeader();
            }

            @Override
            public void onError(String message) {}

            @Override
            public void onResponseError(String code, String message) {}
        });
    }

    /**
     * 更新辅助医生权限
     */
    private void loadAideAuth() {
        // Uses GET, unlike the other loads, and controls only tool cell 0.
        HttpClient.clear().get("https://h5.clinic.example/auth/userinfo", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();

                AuthBean authBean = gson.fromJson(response, AuthBean.class);

                List<Auth> authList = authBean.getData().getFuncs();

                boolean hasAuth = false;
                // Looks for the function named 账号设置 and stops at the first match; an empty list
                // leaves hasAuth false and disables cell 0.
                for (int i = 0; i < authList.size(); i++) {
                    if (authList.get(i).getFuncName().equals("账号设置")) {
                        hasAuth = true;
                        break;
                    }
                }

                if (hasAuth) {
                    toolsAdapter.getItemAt(0).setAlive(true);
                } else {
                    toolsAdapter.getItemAt(0).setAlive(false);
                }

                toolsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {}

            @Override
            public void onResponseError(String code, String message) {}
        });
    }

    /**
     * The unread count is written to the tool cell at index 7 (意见反馈) of the tool list, so that
     * index has to stay in step with buildToolItems.
     */
    private void loadFeedbackBadge() {
        HttpClient.clear().post("https://h5.clinic.example/opeapi/customerService/feedback/queryMyFeedBackUnred", "", new ResponseCallback(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .disableHtmlEscaping()
                        .create();

                OpinionBadgeData badgeData = gson.fromJson(response, OpinionBadgeData.class);
                int badge = badgeData.getData();

                toolsAdapter.getItemAt(7).setBadge(badge);
                toolsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {}

            @Override
            public void onResponseError(String code, String message) {}
        });
    }

    /**
     * Any result for request 10087 triggers loadDoctorInfo, whatever its resultCode or data, so
     * the avatar and header refresh even when the page closed without changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10087) {
            // 更新头像
            loadDoctorInfo();
        }
    }

    @Override
    public void onClick(View view) {
        // Every income button is ignored until loadCertification has reported the doctor as
        // checked.
        if (!certified) {
            return;
        }
        switch(view.getId()) {
            // 返佣记录
            case R.id.income_details:
                // Assistants and doctors get different income detail routes.
                if (doctor.isAide()) {
                    openWebPage("{name: 'DepIncomeDetail'}");
                } else {
                    openWebPage("{name: 'MainIncomeDetail'}");
                }
                break;
            // 收益统计
            case R.id.statistics:
                // The doctor's creation time is inserted into the route as the start of the
                // statistics period.
                openWebPage("{name: 'IncomeStatistics', query: {startTime: '" + doctor.getCreatetime() + "'}}");
                break;
            // 提现
            case R.id.withdraw:
                // Passes the current balance to the page, so the button does nothing until loadIncome
                // has loaded it.
                if (income != null) {
                    openWebPage("{name: 'Tixian', query:{yuE: '" + income.getCash() + "'}}");
                }
                break;
            // 分配收益
            case R.id.assign:
                openWebPage("{name: 'IncomeDistribute'}");
                break;
            // 提现记录
            case R.id.aide_record:
                // This case and the next belong to the aide panel, which updateHeader shows only
                // for assistants.
                openWebPage("{name: 'WithdrawlRecord'}");
                break;
            // 提现
            case R.id.aide_withdraw:
                openWebPage("{name: 'Tixian', query:{yuE: '可提现金额的值'}}");
                break;
            default:
                break;
        }
    }

    // Check permission at runtime
    protected boolean hasPermission(String permission) {
        // Runtime permissions start at Android 6 (API 23); earlier versions grant them at install,
        // so true is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Below Android 6 nothing is requested, in line with hasPermission returning true there.
     */
    protected void askPermission(String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permission, requestCode);
        }
    }

    /**
     * The cancel button shares a patient invite whose link comes from the server; the confirm
     * button shares a doctor invite built locally from doctor.getId().
     */
    private void showShareDialog() {
        ConfirmDialog dialog = new ConfirmDialog.Builder(context).build();
        dialog.setTitleText("分享");
        dialog.setCancelButton("分享给病人", new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                shareInviteUrl();
            }
        });
        dialog.setConfirmButton("分享给医生", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                ShareMessage shareMessage = new ShareMessage();
                shareMessage.setTitle("邀请您使用kk病人（医生端）");
                shareMessage.setDescription("点击链接下载APP，跨时空管病人、做科研。");
                shareMessage.setType("url");
                shareMessage.setWebPageUrl("https://h5.clinic.example/#/drLogin?id=" + doctor.getId());
                shareMessage.setImageId(R.mipmap.share_to_doctor);
                Intent intent = new Intent(context, WeShareActivity.class);
                intent.putExtra("shareMessage", shareMessage);
                intent.putExtra("avatar", doctor.getDrPhoto());
                intent.putExtra("title", "邀请医生");
                // An empty nickname falls back to the real name, the same preference the header
                // uses.
                if (TextUtils.isEmpty(doctor.getNickname())) {
                    intent.putExtra("name", doctor.getDrName());
                } else {
                    intent.putExtra("name", doctor.getNickname());
                }
                intent.putExtra("code", doctor.getDrNo());
                intent.putExtra("desc", "邀请您使用医生app，请扫描此二维码注册并下载app");
                intent.putExtra("codeUrl", "https://h5.clinic.example/#/drLogin?id=" + doctor.getId());
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Requests the patient invite link with fixed options, then hands it to the share activity. A
     * JSONException can only come from building the body, and then nothing is sent.
     */
    private void shareInviteUrl() {
        JSONObject content = new JSONObject();
        try {
            content.put("chargeStatusTs", "不设置费用");
            content.put("cycle", "");
            content.put("payAmount", "");
            content.put("isRelation", 0);

            HttpClient.clear()
                    .post("https://h5.clinic.example/baseapi/doctor/v1/findInviteUrl", content.toString(), new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            Gson gson = new GsonBuilder()
                                    .serializeNulls()
                                    .disableHtmlEscaping()
                                    .create();

                            DataString inviteUrl = gson.fromJson(response, DataString.class);

                            // Gson returns null for an empty body, in which case 分享失败 is shown;
                            // onFailure shows the same message, while onError and onResponseError
                            // show nothing.
                            if (inviteUrl != null) {
                                String url = inviteUrl.getData();
                                ShareMessage shareMessage = new ShareMessage();
                                shareMessage.setTitle("邀请您使用kk医生（病人端）");
                                shareMessage.setDescription("点击链接下载APP，获取您的专属医生。");
                                shareMessage.setType("url");
                                shareMessage.setWebPageUrl(url);
                                shareMessage.setImageId(R.mipmap.share_to_patient);
                                Intent intent = new Intent(context, WeShareActivity.class);
                                intent.putExtra("shareMessage", shareMessage);
                                intent.putExtra("avatar", doctor.getDrPhoto());
                                intent.putExtra("title", "邀请病人");
                                if (TextUtils.isEmpty(doctor.getNickname())) {
                                    intent.putExtra("name", doctor.getDrName());
                                } else {
                                    intent.putExtra("name", doctor.getNickname());
                                }
                                intent.putExtra("code", doctor.getDrNo());
                                intent.putExtra("desc", "邀请您使用病人app，请扫描此二维码下载app");
                                // The same server link serves as both the shared web page and the
                                // code content.
                                intent.putExtra("codeUrl", url);
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(String statusCode, String body) {
                            super.onFailure(statusCode, body);
                            Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(String message) {}

                        @Override
                        public void onResponseError(String code, String message) {}
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
