package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.action.ChatSender;
import app.com.kk_patient.adapter.ChatMessageAdapter;
import app.com.kk_patient.bean.AccountBean;
import app.com.kk_patient.bean.AccountData;
import app.com.kk_patient.bean.ImageSelectBean;
import app.com.kk_patient.bean.patient.PatientBean;
import app.com.kk_patient.bean.patient.PatientData;
import app.com.kk_patient.fragment.EmotionFragment;
import app.com.kk_patient.fragment.ExtraFragment;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.ChatInputPanel;
import app.com.kk_patient.util.DensityUtil;
import app.com.kk_patient.util.EmojiGridController;
import app.com.kk_patient.util.MessageSender;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.util.SpacingDecoration;
import app.com.kk_patient.util.VoiceRecorder;
import app.com.kk_patient.view.NormalDialog;
import app.com.kk_patient.view.RecorderDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.bean.QuickReplyBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements View.OnClickListener, ChatSender.ChatView {
    /**
     * Holds the targetId of the open chat. It is set in initData, updated on patientChange, and
     * reset to "" in onDestroy.
     */
    public static String activeTargetId = "";
    private Handler handler = new Handler(Looper.getMainLooper());
    private MessageReceiver messageReceiver;
    private int userRole;
    private int pageIndex = 0;
    private RecorderDialog recordingDialog;
    private int recordDuration;
    private boolean recordAutoStopped;
    private String lastMsgId;
    private boolean serviceExpired;
    private Toolbar toolbar;
    private TextView chatTitle;
    private RecyclerView chatRecycler;
    private SwipeRefreshLayout refreshLayout;
    private ImageButton audioSwitch;
    private ImageButton emojiSwitch;
    private ImageButton addMore;
    private TextView recorderButton;
    private ImageButton sendButton;
    private EditText messageInput;
    private FrameLayout flBottom;
    private List<MessageBean> messages;
    private ChatMessageAdapter adapter;
    private VoiceRecorder voiceRecorder;
    private EmotionFragment emotionFragment;
    private ExtraFragment quickReplyFragment;
    private FragmentManager fragmentManager;
    private String userId;
    private String sendTo;
    private String targetId;
    private String userName;
    private String asstName = "";
    private static ChatExitListener chatExitListener;
    private ChatSender sender;
    private String relaIds;
    private String patientName;
    private String patPhone;
    private String drPhoto = "";
    private String asstPhoto = "";
    private String doctorNo;
    /**
     * Number of messages requested per history page.
     */
    private final int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sendTo has not been loaded at this point, so the listener receives null.
        if (chatExitListener != null) {
            chatExitListener.onExit(sendTo);
        }
        sender = new ChatSender(this, this);
        registerMessageReceiver();
        initData();
        checkPayment();
        initViews();
        initListeners();
    }

    @Override
    protected void initData() {
        PrefsWrapper loginPref = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE);
        userId = loginPref.getString("userAccount", "");
        targetId = getIntent().getStringExtra("targetId");
        userName = loginPref.getString("userName", "");
        doctorNo=loginPref.getString("drNo",doctorNo);
        activeTargetId = targetId;
        messages = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        chatTitle = (TextView) findViewById(R.id.chat_to_name);
        chatRecycler = (RecyclerView) findViewById(R.id.chat_recycler);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_refresh);
        audioSwitch = (ImageButton) findViewById(R.id.send_audio);
        emojiSwitch = (ImageButton) findViewById(R.id.send_emoji);
        addMore = (ImageButton) findViewById(R.id.open_more);
        recorderButton = (TextView) findViewById(R.id.audio_record);
        sendButton = (ImageButton) findViewById(R.id.send);
        messageInput = (EditText) findViewById(R.id.edit_message);
        flBottom = (FrameLayout) findViewById(R.id.bottom_frame);
        chatTitle.setText("病程记录");
        EmojiGridController.getInstance(this).setEditText(messageInput);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // sendTo, patientName and relaIds are still null here, and asstName is "". They are only
        // known after loadPatientInfo's second request and are pushed to the adapter later through
        // its setters.
        adapter = new ChatMessageAdapter(this, messages, userId, userName, sendTo,patientName,asstName,sender,relaIds);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.addItemDecoration(new SpacingDecoration(ConversationActivity.this, 8, 0, 8, context.getResources().getDimensionPixelSize(R.dimen.margins_20)));
        chatRecycler.setAdapter(adapter);
        adapter.setRecyclerView(chatRecycler);
        chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
        recordingDialog = new RecorderDialog(this);
        voiceRecorder = VoiceRecorder.getInstance();
        loadPatientInfo();
    }

    @Override
    protected void initListeners() {
        sendButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit listener is told which patient was left before the player is released
                // and the activity finishes. onBackPressed follows the same order.
                if (chatExitListener != null) {
                    chatExitListener.onExit(sendTo);
                }
                 // 退出聊天界面时释放播放器
                adapter.releasePlayer();
                ConversationActivity.this.finish();
                overridePendingTransition(R.anim.fade_in_anim, R.anim.down_anime);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The current pageIndex is requested first, then the counter advances for the next
                // pull. The spinner is stopped at once rather than when the load finishes.
                sender.loadMoreMessages(pageIndex, pageSize, userId, sendTo, messages);
                pageIndex++;
                refreshLayout.setRefreshing(false);
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton(s);
            }
        });
        voiceRecorder.setProgressListener(new VoiceRecorder.OnRecordProgressListener() {
            @Override
            public void onProgress(int duration, int level) {
                recordingDialog.setVolumeLevel(level);
                recordingDialog.setSeconds(duration);
                recordDuration = duration;
                // 59 is the recording cap. Reaching it stops the recorder here and sets
                // recordAutoStopped, so the finger's later UP or CANCEL is swallowed and does not
                // stop or send a second time.
                if (recordDuration >= 59) {
                    recordAutoStopped = true;
                    recorderButton.setBackgroundResource(R.drawable.shape_stroke_recorder_normal);
                    recorderButton.setText("按住  说话");
                    voiceRecorder.stopRecording();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordingDialog.dismiss();
                            recordingDialog.setState(0);
                            recordingDialog.setSeconds(0);
                            recordDuration = 0;
                            if (voiceRecorder.getFile().exists()) {
                                sender.sendFile(userId, sendTo, voiceRecorder.getFile(), voiceRecorder.getDurationSeconds());
                            }
                        }
                    }, 1000);
                }
            }
        });
        recorderButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Playback is stopped first so a playing voice message does not run while
                        // recording.
                        adapter.releasePlayer();
                        voiceRecorder.startRecording();
                        voiceRecorder.startTimer();
                        recorderButton.setBackgroundResource(R.drawable.shape_stroke_recorder_touched);
                        recorderButton.setText("松开  结束");
                        // 显示消息录音框
                        recordingDialog.show();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (recordingDialog.isShowing()) {
                            // This CANCEL follows an automatic stop at 59 seconds, whose delayed
                            // task already sends the file, so only the flag is cleared.
                            if (recordAutoStopped) {
                                recordAutoStopped = false;
                                return true;
                            }
                            final float y = event.getY();
                            recorderButton.setBackgroundResource(R.drawable.shape_stroke_recorder_normal);
                            recorderButton.setText("按住  说话");
                            voiceRecorder.stopRecording();
                            // Under 2 seconds counts as too short: state 1 is shown and the
                            // recording is cancelled. The delayed task still runs, so its exists()
                            // check decides whether anything is sent.
                            if (recordDuration < 2) {
                                recordingDialog.setState(1);
                                voiceRecorder.cancelRecording();
                            }
                            // The dialog stays up for 1000 ms so the final state is visible. The
                            // state, seconds and recordDuration are reset only inside this task.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recordingDialog.dismiss();
                                    recordingDialog.setState(0);
                                    recordingDialog.setSeconds(0);
                                    recordDuration = 0;
                                    // getY() is relative to the button, so below -150 means the
                                    // finger was let go more than 150 px above its top edge. The
                                    // same threshold drives the state 2 warning in ACTION_MOVE, so
                                    // the two must change together.
                                    if (y < -150) {
                                        voiceRecorder.cancelRecording();
                                    } else {
                                        if (voiceRecorder.getFile().exists()) {
                                            sender.sendFile(userId, sendTo, voiceRecorder.getFile(), voiceRecorder.getDurationSeconds());
                                        }
                                    }
                                }
                            }, 1000);


                        } else {
                            voiceRecorder.cancelRecording();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // This UP follows an automatic stop at 59 seconds, whose delayed task
                        // already sends the file, so only the flag is cleared.
                        if (recordAutoStopped) {
                            recordAutoStopped = false;
                            return true;
                        }
                        final float y = event.getY();
                        recorderButton.setBackgroundResource(R.drawable.shape_stroke_recorder_normal);
                        recorderButton.setText("按住  说话");
                        voiceRecorder.stopRecording();
                        // Under 2 seconds counts as too short: state 1 is shown and the recording
                        // is cancelled before the delayed task checks the file.
                        if (recordDuration < 2) {
                            recordingDialog.setState(1);
                            voiceRecorder.cancelRecording();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recordingDialog.dismiss();
                                recordingDialog.setState(0);
                                recordingDialog.setSeconds(0);
                                recordDuration = 0;
                                // Same -150 px cancel threshold as in ACTION_MOVE and
                                // ACTION_CANCEL. Above it the recording is dropped, otherwise it
                                // is sent only if the file still exists.
                                if (y < -150) {
                                    voiceRecorder.cancelRecording();
                                } else {
                                    if (voiceRecorder.getFile().exists()) {
                                        sender.sendFile(userId, sendTo, voiceRecorder.getFile(), voiceRecorder.getDurationSeconds());
                                    }
                                }
                            }
                        }, 1000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float move = event.getY();
                        // 手指移出录音按钮上方一定距离时提示取消
                        if (move < -150) {
                            recordingDialog.setState(2);
                        } else {
                            recordingDialog.setState(0);
                        }
                        break;
                    default:
                        break;
                }
                // Every touch event is consumed. Returning true on ACTION_DOWN is what makes the
                // view keep delivering MOVE, UP and CANCEL for the rest of the gesture.
                return true;
            }
        });
        // 布局变矮（如键盘弹出）时滚动到最后一条消息
        chatRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reacts only when the list gets shorter. The scroll is posted so it runs after
                // the new layout is applied.
                if (bottom < oldBottom) {
                    chatRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds new fragment instances on every patient load. The quick-reply fragment replaces
     * whatever is in bottom_frame, and the emotion fragment is added on top but hidden until the
     * input panel shows it.
     */
    private void showQuickReplyFragment() {
        fragmentManager = obtainFragmentManager();
        emotionFragment = EmotionFragment.newInstance();
        quickReplyFragment = ExtraFragment.newInstance(targetId,patPhone,relaIds);
        quickReplyFragment.setCallback(new ExtraFragment.ExtraCallback() {
            @Override
            public void onReplySelected(QuickReplyBean bean) {
                sender.sendText(userId, sendTo, bean.getReplyValue());
            }

            @Override
            public void onPhotoTaken(File file) {
                ImageSelectBean imageBean = new ImageSelectBean();
                imageBean.setUrl(file.getPath());
                sender.sendImage(userId, sendTo, imageBean,false);
            }
        });
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.bottom_frame, quickReplyFragment).add(R.id.bottom_frame, emotionFragment).hide(emotionFragment).commit();
    }

    private FragmentManager obtainFragmentManager() {
        return getSupportFragmentManager();
    }

    private void addMessage(MessageBean messageBean) {
        // A "remove" whose id is already listed only retypes that item and returns. A "remove"
        // with no match falls through and is appended like any other message.
        if (messageBean.getMsg_type().equals("remove")) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItemAt(i).getMsg_id().equals(messageBean.getMsg_id())) {
                    adapter.getItemAt(i).setMsg_type("remove");
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        adapter.addItem(messageBean);
        chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void addMessages(List<MessageBean> messageBeanList) {
        adapter.prependAll(messageBeanList);
    }

    private void scrollToBottom() {
        chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on resultCode, not requestCode. RESULT_FIRST_USER carries the picked
        // images in "beans", each sent separately with the shared "isOriginal" flag.
        switch (resultCode) {
            case RESULT_FIRST_USER:
                List<ImageSelectBean> imageSelectBeens = data.getParcelableArrayListExtra("beans");
                boolean isOriginal = data.getBooleanExtra("isOriginal", false);
                for (int i = 0; i < imageSelectBeens.size(); i++) {
                    sender.sendImage(userId, sendTo, imageSelectBeens.get(i), isOriginal);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the activity is torn down, and activeTargetId is
        // cleared so it no longer names this patient.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        activeTargetId = "";
        super.onDestroy();
    }

    private void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("patientReceiver");
        filter.addAction("patientResponse");
        filter.addAction("sendFail");
        filter.addAction("patientOffline");
        filter.addAction("patientPushOpen");
        filter.addAction("patientChatRefresh");
        filter.addAction("patientChatRemove");
        filter.addAction("patientChange");
        // Only broadcasts from senders holding AppConfig.broadcastPermission reach this receiver.
        registerReceiver(messageReceiver, filter, AppConfig.broadcastPermission, null);
    }

    /**
     * Status 2 marks an upload as done. Every item with the same msg_id is updated.
     */
    private void markSent(MessageBean messageBean) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemAt(i).getMsg_id().equals(messageBean.getMsg_id())) {
                adapter.getItemAt(i).setStatus(2);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Status 1 marks an upload as failed. Every item with the same msg_id is updated.
     */
    private void markFailed(MessageBean messageBean) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemAt(i).getMsg_id().equals(messageBean.getMsg_id())) {
                adapter.getItemAt(i).setStatus(1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first item with this id is retyped to "remove" and handed to MessageSender. The
     * loop stops there.
     */
    private void cancelMessage(String messageId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemAt(i).getMsg_id().equals(messageId)) {
                MessageBean resultBean = adapter.getItemAt(i);
                resultBean.setMsg_type("remove");
                MessageSender.send(resultBean);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 解耦响应处理，根据不同的事件响应分别处理
     *
     * @param event 事件类型标识
     * @param data  响应数据
     */
    @Override
    public void dispatchEvent(String event, Object data) {
        switch (event) {
            case "addMessage":
                if (data instanceof MessageBean) {
                    addMessage(((MessageBean) data));
                }
                break;
            case "addAll":
                if (data instanceof List) {
                    addMessages((List<MessageBean>) data);
                }
                break;
            case "uploadSuccess":
                if (data instanceof MessageBean) {
                    markSent(((MessageBean) data));
                }
                break;
            case "uploadFail":
                if (data instanceof MessageBean) {
                    markFailed(((MessageBean) data));
                }
                break;
            case "scrollToLast":
                scrollToBottom();
                break;
            case "cancel":
                if (data instanceof String) {
                    cancelMessage((String) data);
                }
                break;
            case "refresh":
                refreshAdapter();
                break;
            case "lastMsgId":
                if (data instanceof String) {
                    lastMsgId = (String) data;
                }
                break;
            // New messages are appended at the end and the list scrolls down. "addAll" instead
            // prepends older pages without scrolling.
            case "addNew":
                if (data instanceof List) {
                    List<MessageBean> messageList = ((List<MessageBean>) data);
                    adapter.addAll(messageList);
                    scrollToBottom();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateProgress(MessageBean messageBean, double percent) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemAt(i).getMsg_id().equals(messageBean.getMsg_id())) {
                adapter.getItemAt(i).setLoadingProgress(percent);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 接收消息类
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageBean bean = intent.getParcelableExtra("bean");
            boolean isNew = true;
            switch (intent.getAction()) {
                case "patientReceiver":
                    // Only messages to or from the current patient are shown. Until the patient
                    // request has set sendTo, it is null, equals(null) is false, and every message
                    // is skipped.
                    if (bean.getSender_id().equals(sendTo) || bean.getReceiver_id().equals(sendTo)) {
                        addMessage(bean);
                        lastMsgId = bean.getMsg_id();
                        sender.saveQuestion(bean);
                    }
                    break;
                case "patientResponse":
                    // The broadcast's status and type are copied onto the matching local message.
                    // Status 4 also forces progress to 100.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (adapter.getItemAt(i).getMsg_id().equals(bean.getMsg_id())) {
                            adapter.getItemAt(i).setStatus(bean.getStatus());
                            if (bean.getStatus() == 4) {
                                adapter.getItemAt(i).setLoadingProgress(100);
                            }
                            adapter.getItemAt(i).setMsg_type(bean.getMsg_type());
                            adapter.notifyDataSetChanged();
                            isNew = false;
                            break;
                        }
                    }
                    // An id not yet in the list is appended and marked status 4.
                    if (isNew) {
                        bean.setStatus(4);
                        adapter.addItem(bean);
                        chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    // lastMsgId becomes the newest message with status 4. patientChatRefresh
                    // fetches from that id.
                    for(int i=adapter.getItemCount()-1;i>=0;i--){
                        if(adapter.getItemAt(i).getStatus()==4){
                            lastMsgId = adapter.getItemAt(i).getMsg_id();
                            break;
                        }
                    }
                    break;
                case "sendFail":
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (adapter.getItemAt(i).getMsg_id().equals(bean.getMsg_id())) {
                            adapter.getItemAt(i).setStatus(bean.getStatus());
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case "patientOffline":
                    int opCode = intent.getIntExtra("code", 0);
                    // Only code 112 ends the chat. Other codes are ignored.
                    if (opCode == 112) {
                        Toast.makeText(ConversationActivity.this, "请重新登录！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                case "patientPushOpen":
                    finish();
                    break;
                case "patientChatRefresh":
                    sender.fetchMessageById(lastMsgId, userId, sendTo);
                    break;
                case "patientChatRemove":
                    String removeId = intent.getStringExtra("msgId");
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (adapter.getItemAt(i).getMsg_id().equals(removeId)) {
                            adapter.getItemAt(i).setMsg_type("remove");
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case "patientChange":
                    String newTargetId = intent.getStringExtra("targetId");
                    // TextUtils.equals treats two nulls as equal, so a repeated or empty change
                    // does nothing.
                    if (TextUtils.equals(targetId, newTargetId)) {
                        return;
                    }
                    targetId = newTargetId;
                    // 换一个病人：清掉上一位病人的消息，从第一页重新加载
                    messages.clear();
                    pageIndex = 0;
                    loadPatientInfo();
                    checkPayment();
                    activeTargetId = newTargetId;

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // While the service is expired, sending text is replaced by the renewal tip.
                if (serviceExpired) {
                    showServiceExpiredTip();
                } else {
                    sender.sendTextFromInput(userId, sendTo, messageInput);
                }
                break;
        }
    }

    private void showServiceExpiredTip(){
        final NormalDialog dialog = new NormalDialog.Builder(ConversationActivity.this).build();
        dialog.setTitleText("温馨提示");
        dialog.setMessageText("病人服务已过期，请提醒续费");
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        if (chatExitListener != null) {
            chatExitListener.onExit(sendTo);
        }
        // 退出聊天界面时释放播放器
        adapter.releasePlayer();
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in_anim, R.anim.down_anime);
    }
    //加载医生、助理及病人信息

    private void loadPatientInfo(){
        final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        final PrefsWrapper prefsUtil = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("drId", prefsUtil.getString("userId", ""));
            jsonObject.put("patientId", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String jsonStr = jsonObject.toString();
       //获取助理或者是主治医生信息
        HttpClient.getInstance().postJsonChecked("https://api.clinic.example/baseapi/user/findParentAccountAndAide", jsonStr, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                final AccountBean mAccountBean = gson.fromJson(response, AccountBean.class);
                List<AccountData>  mlist = mAccountBean.getData();
                // Type 0 entries fill the doctor photo and type 1 the assistant photo. An entry
                // whose id equals the stored userId sets isMaster: true for type 0, false for type
                // 1. Any other entry overwrites asstName, so with two such entries the later one
                // wins.
                for(int i=0;i<mlist.size();i++) {
                    if (mlist.get(i).getType() == 0) {
                        prefsUtil.putString("drPhoto", mlist.get(i).getDrPhoto());
                        drPhoto = mlist.get(i).getDrPhoto();
                        if(mlist.get(i).getId().equals(prefsUtil.getString("userId",""))){
                            prefsUtil.putBoolean("isMaster",true);
                        }else{
                            asstName = mlist.get(i).getUserName();
                        }

                    } else if (mlist.get(i).getType() == 1) {
                        prefsUtil.putString("helperPhoto", mlist.get(i).getDrPhoto());
                        asstPhoto = mlist.get(i).getDrPhoto();
                        if(mlist.get(i).getId().equals(prefsUtil.getString("userId",""))){
                            prefsUtil.putBoolean("isMaster",false);
                        }else{
                            asstName = mlist.get(i).getUserName();
                        }
                    }
                }

                HttpClient.getInstance().postJsonChecked("https://api.clinic.example/ptapi/patient/findPatientAndDisease", jsonStr, new ResponseCallback() {
                    @Override
                    public void onSuccessOnMain(String response) {
                        final PatientBean mPatientBean = gson.fromJson(response, PatientBean.class);
                        PatientData patientData = mPatientBean.getData();
                        prefsUtil.putString("patPhoto", patientData.getPatPhoto());
                        sendTo = patientData.getUsername();
                        // The unread count for this patient is reset to 0 as soon as the chat is
                        // opened.
                        new PrefsWrapper("unreadMessages", Context.MODE_PRIVATE).putInt(sendTo, 0);
                        patientName = patientData.getPatName();
                        patPhone = patientData.getPatPhone();
                        // Only the first of the patient's relaIds is kept.
                        relaIds = patientData.getRelaIds().get(0);
                      // isMaster is read back from prefs. If no entry matched the user, the value
                      // left from an earlier load is used, defaulting to false. Role 1 is the
                      // master and role 2 the other account.
                      if(prefsUtil.getBoolean("isMaster",false)){
                          userRole = 1;
                      }else{
                          userRole = 2;
                      }
                        sender.setSenderRole(userRole);
                        showQuickReplyFragment();
                        // Which input listeners are wired depends on serviceExpired as it stands
                        // when this response arrives. checkPayment sets that flag from its own,
                        // separate request.
                        if(serviceExpired){
                            audioSwitch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showServiceExpiredTip();
                                }
                            });
                            addMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showServiceExpiredTip();
                                }
                            });
                        }else {
                            new ChatInputPanel(ConversationActivity.this, fragmentManager, audioSwitch, recorderButton,
                                    messageInput, emojiSwitch, addMore, sendButton, flBottom, refreshLayout,
                                    chatRecycler, emotionFragment, quickReplyFragment).setPanelListener(new ChatInputPanel.PanelListener() {
                                @Override
                                public void onPanelShown() {
                                    scrollToBottom();
                                }

                                @Override
                                public void onPanelHidden() {
                                }
                            });
                        }
                        adapter.setPeerId(sendTo);
                        adapter.setSelfAltId(asstName);
                        adapter.setPeerName(patientName);
                        adapter.setRelaId(relaIds);
                        adapter.setLeftAvatarUrl(patientData.getPatPhoto());
                        adapter.setRightAvatarUrl(drPhoto);
                        adapter.setRightAltAvatarUrl(asstPhoto);
                        adapter.notifyDataSetChanged();
                        // Setters and the redraw come before loadHistory, so history rows are
                        // bound with the patient's ids, names and avatars. The load uses the
                        // current pageIndex, which is 0 after a patient change.
                        adapter.rebuildTimeDividers();
                        sender.loadHistory(pageIndex, pageSize, userId, sendTo, asstName);

                    }

                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onError(String resCode, String message) {

                    }

                    @Override
                    public void onErrorOnMain(String resCode, String message) {
                        // 取不到病人信息就没有聊天对象：提示并退出
                        Toast.makeText(ConversationActivity.this, "信息加载失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);   // 网络失败也交给下面的失败回调
            }

            @Override
            public void onError(String resCode, String message) {

            }

            @Override
            public void onErrorOnMain(String resCode, String message) {
                // 取不到医生、助理信息就无法加载病人和聊天记录：提示并退出
                Toast.makeText(ConversationActivity.this, "信息加载失败", Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }

    private void checkPayment(){
        PrefsWrapper prefsUtil = new PrefsWrapper("loginMessage", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("drId",prefsUtil.getString("userId",""));
            jsonObject.put("patientId",targetId);
            HttpClient.getInstance().postJsonChecked("https://api.clinic.example/baseapi/payment/checkpaied", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(String resCode, String message) {

                }

                @Override
                public void onSuccessOnMain(String response) {
                    serviceExpired = false;
                }

                @Override
                public void onErrorOnMain(String resCode, String message) {
                    super.onErrorOnMain(resCode, message);
                    // Only result code "202" marks the service as expired. Any other error, or a
                    // successful reply, leaves sending enabled.
                    if(resCode.equals("202")){
                        serviceExpired = true;
                    }else{
                        serviceExpired = false;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 聊天退出回调接口
     */
    public interface ChatExitListener {
        void onExit(String targetId);
    }

    /**
     * Static, so the listener outlives any one activity and is called with sendTo on every exit
     * path.
     */
    public static void setExitListener(ChatExitListener listener) {
        chatExitListener = listener;
    }

    @Override
    protected void onStop() {
        // Playback is stopped whenever the screen is no longer visible, not only when it is
        // closed.
        adapter.releasePlayer();
        super.onStop();
    }

    /**
     * 根据编辑状态更改相应按钮状态
     *
     * @param editable 编辑框内的可编辑对象
     */
    public void updateSendButton(Editable editable) {
        // Text that is only whitespace counts as empty, so the send button stays hidden and the
        // more button shows.
        if (editable == null || editable.toString().trim().equals("")) {
            sendButton.setVisibility(View.GONE);
            addMore.setVisibility(View.VISIBLE);
        } else {
            addMore.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }

    }

}
