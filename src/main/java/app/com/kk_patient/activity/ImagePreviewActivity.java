/*
 * Lets the user page through images picked elsewhere, change which ones are selected, and return
 * the choice to the caller. The list arrives as the "selectImages" extra and goes to a
 * RecyclerPager with a header (back button, select checkbox) and a footer (send button,
 * original-image checkbox). The select checkbox and the pager's check listener keep each other in
 * step with the current image. Back returns RESULT_CANCELED and send returns RESULT_FIRST_USER,
 * both with the current selection under "beans", and send also adds "isOriginal". A
 * "patientPushOpen" broadcast closes the page.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.bean.ImageSelectBean;
import app.com.kk_patient.view.RecyclerPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览多张选中图片
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerPager recyclerPager; // 轮播
    private List<ImageSelectBean> images; // 存储图片

    private ImageView backButton; // 图片返回
    private CheckBox selectCheckBox; // 是否选中图片
    private TextView sendButton; // 发送图片
    private CheckBox originalCheckBox; // 是否为原图


    private LayoutInflater inflater;

    private PreviewPushCloseReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消状态栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 状态栏使用浅色模式
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // initData comes first because initViews needs images and inflater, and initListeners
        // needs the buttons that initViews looks up.
        initData();
        initViews();
        initListeners();
        // 注册广播
        registerPushReceiver();
    }

    @Override
    protected void initViews() {
        recyclerPager = (RecyclerPager) findViewById(R.id.recycler_pager);
        recyclerPager.setImages(images);
        View headerView = inflater.inflate(R.layout.header_recycler_pager, null);
        backButton = (ImageView) headerView.findViewById(R.id.preview_back);
        selectCheckBox = (CheckBox) headerView.findViewById(R.id.preview_is_checked);
        headerView.setOnClickListener(new View.OnClickListener() { // 拦截事件
            @Override
            public void onClick(View v) {
            }
        });
        View footerView = inflater.inflate(R.layout.footer_recycler_pager, null);
        sendButton = (TextView) footerView.findViewById(R.id.preview_send);
        originalCheckBox = (CheckBox) footerView.findViewById(R.id.preview_is_Original);
        footerView.setOnClickListener(new View.OnClickListener() { // 拦截事件
            @Override
            public void onClick(View v) {

            }
        });
        recyclerPager.setHeaderView(headerView);
        recyclerPager.setFooterView(footerView);
    }

    @Override
    protected void initData() {
        images = getIntent().getParcelableArrayListExtra("selectImages");
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void initListeners() {
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() { // 返回点击事件
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Even the cancel path returns the current selection under "beans", the same as
                // onBackPressed.
                data.putParcelableArrayListExtra("beans", (ArrayList<? extends Parcelable>) recyclerPager.getSelectImages());
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 选中点击事件
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The getCount guard keeps an empty list from reaching the current-item calls.
                // Each change writes the state to the current image and redraws. The send button
                // then turns indigo when at least one image is selected and grey otherwise, and
                // its label shows the send text followed by the count in brackets.
                if (recyclerPager.getCount() > 0) {
                    recyclerPager.setIsChecked(isChecked);
                    recyclerPager.notifyDataChanged();
                    if (recyclerPager.getSelectCount() > 0)
                        sendButton.setBackgroundResource(R.drawable.shape_solid_send_indigo);
                    else sendButton.setBackgroundResource(R.drawable.shape_solid_send_gray);
                    sendButton.setText(getResources().getString(R.string.send) + "(" + recyclerPager.getSelectCount() + ")");
                }
            }
        });
        // Runs after the listener is attached, so if this changes the box's state the listener
        // fires too and refreshes the send button.
        if (recyclerPager.getCount() > 0) {
            selectCheckBox.setChecked(recyclerPager.getCurrentItem().isSelected());
        }
        // Called when the pager reports a change; setting the box can fire the listener above,
        // which writes the same value back to the current image.
        recyclerPager.setOnCheckListener(new RecyclerPager.OnCheckListener() { // 同步当前图片的选中状态
            @Override
            public void onChanged() {
                selectCheckBox.setChecked(recyclerPager.getCurrentItem().isSelected());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_send: // 发送选中图片
                // With nothing selected the page stays open and only shows a toast.
                if (recyclerPager.getSelectCount() > 0) {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("beans", (ArrayList<? extends Parcelable>) recyclerPager.getSelectImages());
                    data.putExtra("isOriginal", originalCheckBox.isChecked());
                    setResult(RESULT_FIRST_USER, data);
                    finish();
                } else {
                    Toast.makeText(this, "请选择要发送的图片！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() { // 返回键点击事件
        Intent data = new Intent();
        data.putParcelableArrayListExtra("beans", (ArrayList<? extends Parcelable>) recyclerPager.getSelectImages());
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * 添加广播
     */
    private void registerPushReceiver() {
        pushReceiver = new PreviewPushCloseReceiver();
        // 创建并且设置一个 IntentFilter 接收传过来的参数
        IntentFilter mFilter = new IntentFilter("patientPushOpen");
        // The same permission-guarded registration as in ImageActivity, delivered on the main
        // thread.
        registerReceiver(pushReceiver, mFilter, AppConfig.broadcastPermission, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pushReceiver != null)
            unregisterReceiver(pushReceiver);
    }

    /**
     * Finishes on "patientPushOpen" without setting a result, so the caller receives
     * RESULT_CANCELED with no "beans" list.
     */
    class PreviewPushCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "patientPushOpen": // 推送打开时关闭当前页面
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
