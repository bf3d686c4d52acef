/*
 * Renders a chat conversation in a RecyclerView by mapping each MessageBean to one of fifteen row
 * types, chosen by sender (peerId on the left, selfId or selfAltId on the right) and by msg_type,
 * then filling the matching holder with avatar, name and text, image, voice or questionnaire
 * content. Synthetic "time" rows are inserted wherever two neighbouring messages are more than
 * five minutes apart, both when one item is appended and when a batch is added or prepended.
 * Outgoing rows show a spinner or a warning icon driven by the message status, and the warning
 * opens a resend dialog that hands the message back to MessageSender or to the ChatSender
 * listener. Touches on outgoing rows record the raw press point, so a later long press can place
 * the recall menu near the finger, and image taps open ImageActivity with lists built from the
 * images currently visible. setRecyclerView has to be called before any image is opened, because
 * those lists are read from its LinearLayoutManager.
 */
package app.com.kk_patient.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.action.ChatSender;
import app.com.kk_patient.activity.ImageActivity;
import app.com.kk_patient.activity.UrlWebExtraActivity;
import app.com.kk_patient.util.DateUtils.DateFormatUtil;
import app.com.kk_patient.util.DensityUtil;
import app.com.kk_patient.util.MessageSender;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.util.SpanUtils;
import app.com.kk_patient.util.VoicePlayer;
import app.com.kk_patient.view.MiniListDialog;
import app.com.kk_patient.view.NewTextView;
import app.com.kk_patient.view.ResendDialog;
import app.com.kk_patient.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvonia.chat.smacklib.MessageFactory;
import com.elvonia.lqqq.smacklib.bean.Message;
import com.elvonia.lqqq.smacklib.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on the inherited items list, context and inflater, and implements OnTouchListener only to
 * store the press coordinates that menuX and menuY later turn into the menu position.
 */
public class ChatMessageAdapter extends BaseRecyclerAdapter<MessageBean> implements View.OnTouchListener {
    /**
     * Compared in getItemViewType against each message's sender id, so a change here moves rows
     * between the left and right layouts; selfId is also compared with send_message_username for
     * recall rows and for the recall menu.
     */
    private String selfId;
    private String peerId;
    private String conversationId;
    /**
     * Shown as the left row's name, and as the left avatar's text whenever leftAvatarUrl is null
     * or empty.
     */
    private String peerName;

    /**
     * Only passed on to ImageActivity under the "relaId" extra.
     */
    private String relaId;

    /**
     * A null or empty url makes the matching avatar show text on a coloured background instead of
     * a loaded picture.
     */
    private String leftAvatarUrl;
    private String rightAvatarUrl;
    /**
     * Used for right-side rows whose send_message_type is 2; rightAvatarUrl covers type 1.
     */
    private String rightAltAvatarUrl;
    /**
     * Receives the file and image resend calls, the send-failed calls and the recall
     * (cancelMessage) request from the long-press menu.
     */
    private ChatSender actionListener;
    /**
     * Must be set before openImageViewer runs, since both collect methods cast its layout manager
     * to LinearLayoutManager to find the visible range.
     */
    private RecyclerView recyclerView;
    private String selfAltId;

    /**
     * One player is shared by every voice row, so starting playback from one row goes through the
     * same instance as every other row.
     */
    private VoicePlayer audioPlayer;

    private SimpleDateFormat dateTimeFormat;
    /**
     * Formats only the day, with no time, for the questionnaire card.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Row type ids, 0 to 14, returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; left and right variants differ by sender, and the last three are
     * adapter-made or recall rows.
     */
    private final int leftTextType = 0;
    private final int rightTextType = 1;
    private final int leftImageType = 2;
    private final int rightImageType = 3;
    private final int leftVoiceType = 4;
    private final int rightVoiceType = 5;
    private final int leftVideoType = 6;
    private final int rightVideoType = 7;
    private final int leftQuestionnaireType = 8;
    private final int rightQuestionnaireType = 9;
    private final int leftAdviceType = 10;
    private final int rightAdviceType = 11;
    private final int timeType = 12;
    private final int recallSelfType = 13;
    private final int recallOtherType = 14;


    /**
     * Opened on the "loginMessage" store only to read the token once in the constructor.
     */
    private PrefsWrapper prefs;

    /**
     * Filled as a side effect of collectImageUrls and sent to ImageActivity right after, so it is
     * only current during openImageViewer.
     */
    private List<String> sendUrls;

    /**
     * 300000 ms; a gap must be strictly greater, so two messages exactly five minutes apart get no
     * divider.
     */
    private final int timeGapMs = 5 * 60 * 1000;
    /**
     * 180000 ms; showMessageMenu offers the recall entry only while a message is younger than
     * this.
     */
    private final int recallWindowMs = 3 * 60 * 1000;



    /**
     * Read once at construction and stamped on each message before a resend, so a token saved
     * later is not seen by this adapter.
     */
    private String token;
    /**
     * Avatar colours for the text fallback, resolved once from resources in the constructor.
     */
    private int leftBgColor;
    private int rightBgColor;
    private int leftTextColor;
    private int rightTextColor;


    /**
     * Stores the conversation ids and listener, creates the voice player and date formats, and
     * reads the token and avatar colours up front, so binding does no preference lookups.
     */
    public ChatMessageAdapter(Context context, List<MessageBean> dataSet,
                              String selfId, String conversationId,
                              String peerId, String peerName,
                              String selfAltId,
                              ChatSender actionListener, String relaId) {
        super(context, dataSet);
        this.selfId = selfId;
        this.conversationId = conversationId;
        this.peerId = peerId;
        this.peerName = peerName;
        this.selfAltId = selfAltId;
        this.actionListener = actionListener;
        this.relaId = relaId;

        // Tied to the given context; releasePlayer is the only place here that stops it.
        this.audioPlayer = new VoicePlayer(context);

        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        this.prefs = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE);
        sendUrls = new ArrayList<String>();


        // An empty string is stored when no token is saved, and that value is what gets set on
        // resent messages.
        token = prefs.getString("token", "");

        // The left and right text colours both resolve to white; only the background colours
        // differ by side.
        leftTextColor = context.getResources().getColor(R.color.white);
        leftBgColor = context.getResources().getColor(R.color.gray);
        rightTextColor = context.getResources().getColor(R.color.white);
        rightBgColor = context.getResources().getColor(R.color.indigo_light);
    }



    /**
     * No refresh is triggered here, so rows already bound keep their side until the list is
     * redrawn.
     */
    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setSelfAltId(String selfAltId) {
        this.selfAltId = selfAltId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    /**
     * Read at bind time only; rows already on screen change avatar on their next bind.
     */
    public void setLeftAvatarUrl(String leftAvatarUrl) {
        this.leftAvatarUrl = leftAvatarUrl;
    }

    public void setRightAvatarUrl(String rightAvatarUrl) {
        this.rightAvatarUrl = rightAvatarUrl;
    }

    public void setRightAltAvatarUrl(String rightAltAvatarUrl) {
        this.rightAltAvatarUrl = rightAltAvatarUrl;
    }



    /**
     * Call this once the RecyclerView has a LinearLayoutManager; the image viewer path casts to
     * that type.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Stops playback on the shared player if it exists; the host calls this when the chat leaves
     * the screen.
     */
    public void releasePlayer() {
        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
        }
    }


    @Override
    public void addItem(MessageBean item) {
        // Compares the new item with the current last row only. Example: last row at t, new
        // message at t + 360000 ms gives 360000 > 300000, so a divider carrying the new timestamp
        // goes in first; at t + 300000 no divider is added. An empty list never gets a leading
        // divider.
        if ((getItemCount() > 0) && (item.getSend_timestamp() - getItemAt(getItemCount() - 1).getSend_timestamp() > timeGapMs)) {
            // The divider and the message go in together through addAll of the base class, which
            // skips this class's addAll and its full rebuild.
            List results = new ArrayList<MessageBean>();
            results.add(createTimeDivider(item));
            results.add(item);
            super.addAll(results);
        } else {
            // No gap, so the message is appended alone.
            super.addItem(item);
        }
    }

    @Override
    public void addAll(List<MessageBean> dataSet) {
        // The dividers are placed again over the whole list, so a gap between the last item
        // already shown and the batch gets one as a gap inside the batch does.
        super.addAll(dataSet);
        // Runs after the base class has added the batch, so the rebuild sees the joined list.
        rebuildTimeDividers();
    }

    @Override
    public void prependAll(List<MessageBean> dataSet) {
        // As with addAll, the dividers are placed again over the whole list, so the join with the
        // first item already shown is checked too.
        super.prependAll(dataSet);
        // The prepended batch is already in place when the rebuild scans the list.
        rebuildTimeDividers();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type maps to its own layout, except that the two advice types share one layout and
        // the time and both recall types share item_chat_time.
        switch (viewType) {
            case leftTextType:
                return new TextLeftHolder(inflater.inflate(R.layout.item_chat_left, parent, false));
            case rightTextType:
                return new TextRightHolder(inflater.inflate(R.layout.item_chat_right, parent, false));
            case leftImageType:
                return new ImageLeftHolder(inflater.inflate(R.layout.item_chat_left_image, parent, false));
            case rightImageType:
                return new ImageRightHolder(inflater.inflate(R.layout.item_chat_right_image, parent, false));
            case leftVoiceType:
                return new VoiceLeftHolder(inflater.inflate(R.layout.item_chat_left_voice, parent, false));
            case rightVoiceType:
                return new VoiceRightHolder(inflater.inflate(R.layout.item_chat_right_voice, parent, false));
            case leftVideoType:
                return new VideoLeftHolder(inflater.inflate(R.layout.item_chat_left_video, parent, false));
            case rightVideoType:
                return new VideoRightHolder(inflater.inflate(R.layout.item_chat_right_video, parent, false));
            case leftQuestionnaireType:
                return new QuestionnaireLeftHolder(inflater.inflate(R.layout.item_chat_left_questionnaire, parent, false));
            case rightQuestionnaireType:
                return new QuestionnaireRightHolder(inflater.inflate(R.layout.item_chat_right_questionnaire, parent, false));
            case leftAdviceType:
                return new DoctorAdviceLeftHolder(inflater.inflate(R.layout.item_chat_doctor_advice, parent, false));
            case rightAdviceType:
                return new DoctorAdviceRightHolder(inflater.inflate(R.layout.item_chat_doctor_advice, parent, false));
            // Time and recall rows use the same layout and view id, and differ only in which
            // holder class wraps it and what text is bound.
            case timeType:
                return new TimeHolder(inflater.inflate(R.layout.item_chat_time, parent, false));
            case recallSelfType:
                return new RecallSelfHolder(inflater.inflate(R.layout.item_chat_time, parent, false));
            case recallOtherType:
                return new RecallOtherHolder(inflater.inflate(R.layout.item_chat_time, parent, false));
            // An id outside the list gets the left text layout, matching the fallback of
            // getItemViewType.
            default:
                return new TextLeftHolder(inflater.inflate(R.layout.item_chat_left, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class bind runs first; its behaviour is not changed here.
        super.onBindViewHolder(holder, position);
        MessageBean item = getItemAt(position);
        // The content is final so the click listeners made below can read it after this bind
        // returns.
        final Message content = item.getMsg_content();
        // The type is computed again from the item, so it always matches the holder class chosen
        // in onCreateViewHolder for the same data.
        switch (getItemViewType(position)) {
            case leftTextType: {
                final TextLeftHolder textLeftHolder = (TextLeftHolder) holder;
                // Left avatars load without circle cropping, while right avatars below use
                // circleCrop.
                if (this.leftAvatarUrl != null && !this.leftAvatarUrl.equals("")) {
                    // Mode 1 is used whenever a picture is loaded into the avatar; mode 3 goes
                    // with the text and colour fallback.
                    textLeftHolder.avatar.setCurrMode(1);
                    Glide.with(context)
                            .asBitmap()
                            .load(leftAvatarUrl)
                            .into(textLeftHolder.avatar);
                } else {
                    textLeftHolder.avatar.setCurrMode(3);
                    textLeftHolder.avatar.setBackgroundColor(leftBgColor);
                    textLeftHolder.avatar.setTextColor(leftTextColor);
                    textLeftHolder.avatar.setText(peerName);
                }

                // The left name is always peerName, not the message's own sender name.
                textLeftHolder.name.setText(peerName);
                // set emotion supported spannable
                textLeftHolder.message.setText(SpanUtils.buildEmotionSpan(1, context, textLeftHolder.message, content.getContent()));
                break;
            }
            case rightTextType: {
                final TextRightHolder textRightHolder = (TextRightHolder) holder;

                // The right avatar depends on send_message_type: type 1 takes rightAvatarUrl, type
                // 2 takes rightAltAvatarUrl, and any other type, or a missing url, shows the
                // sender name as text.
                if (item.getSend_message_type() == 1 && this.rightAvatarUrl != null && !this.rightAvatarUrl.equals("")) {
                    textRightHolder.avatar.setCurrMode(1);
                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(rightAvatarUrl)
                            .apply(requestOptions)
                            .into(textRightHolder.avatar);
                } else if (item.getSend_message_type() == 2 && this.rightAltAvatarUrl != null && !this.rightAltAvatarUrl.equals("")) {
                    textRightHolder.avatar.setCurrMode(1);
                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(rightAltAvatarUrl)
                            .apply(requestOptions)
                            .into(textRightHolder.avatar);
                } else {
                    textRightHolder.avatar.setCurrMode(3);
                    textRightHolder.avatar.setBackgroundColor(rightBgColor);
                    textRightHolder.avatar.setTextColor(rightTextColor);
                    textRightHolder.avatar.setText(item.getSend_message_name());
                }

                // Type 2 senders get an indigo name and all others black; the colour is set on
                // every bind because holders are reused.
                if (item.getSend_message_type() == 2) {
                    textRightHolder.name.setTextColor(context.getResources().getColor(R.color.indigo));
                } else {
                    textRightHolder.name.setTextColor(context.getResources().getColor(R.color.black));
                }
                textRightHolder.name.setText(item.getSend_message_name());
                // set emotion supported spannable
                textRightHolder.message.setText(SpanUtils.buildEmotionSpan(1, context, textRightHolder.message, content.getContent()));

                // The spinner drawable is set again and the resend listener cleared on every bind
                // because a recycled holder may still show the warning icon from a failed message.
                textRightHolder.loading.setImageResource(R.drawable.animation_message_loading_gray);
                textRightHolder.loading.setOnClickListener(null);
                AnimationDrawable loadingAnim = (AnimationDrawable) textRightHolder.loading.getDrawable();
                // Status 2 shows the running spinner, status 3 shows the warning icon with a
                // resend click, and any other status hides the indicator.
                if (item.getStatus() == 2) {
                    textRightHolder.loading.setVisibility(View.VISIBLE);
                    if (!loadingAnim.isRunning()) {
                        loadingAnim.start();
                    }
                } else if (item.getStatus() == 3) {
                    if (loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                    textRightHolder.loading.setVisibility(View.VISIBLE);
                    textRightHolder.loading.setImageResource(R.mipmap.icon_16_warning);
                    // The listener is created per bind and captures this item, so tapping the icon
                    // always resends the message shown in the row.
                    textRightHolder.loading.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ResendDialog dialog = new ResendDialog.Builder(context).build();
                            dialog.setOnResendListener(new ResendDialog.OnResendListener() {
                                @Override
                                public void onResend() {
                                    // Status 2 is set and the list refreshed before sending, so
                                    // the spinner returns right away; the token is set before
                                    // saveMessage so the stored copy carries it too.
                                    item.setStatus(2);
                                    notifyDataSetChanged();
                                    item.setToken(token);
                                    MessageFactory.saveMessage(item);
                                    MessageSender.send(item);
                                }
                            });
                            dialog.show();
                        }
                    });
                } else {
                    if (loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                    textRightHolder.loading.setVisibility(View.GONE);
                }
                // Long press opens the recall menu, which checks the sender itself, so binding the
                // listener here on every right text row is harmless for other senders.
                textRightHolder.message.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showMessageMenu(item);
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
                // The touch listener only records the press point; menuX and menuY read it when
                // the long press opens the menu.
                textRightHolder.message.setOnTouchListener(this);
                break;
            }
            case leftImageType: {
                final ImageLeftHolder imageLeftHolder = (ImageLeftHolder) holder;


                if (leftAvatarUrl != null && !leftAvatarUrl.equals("")) {
                    imageLeftHolder.avatar.setCurrMode(1);
                    Glide.with(context)
                            .asBitmap()
                            .load(leftAvatarUrl)
                            .into(imageLeftHolder.avatar);
                } else {
                    imageLeftHolder.avatar.setCurrMode(3);
                    imageLeftHolder.avatar.setBackgroundColor(leftBgColor);
                    imageLeftHolder.avatar.setTextColor(leftTextColor);
                    imageLeftHolder.avatar.setText(peerName);
                }

                // Received images load the thumbnail url, while a tap opens the viewer with the
                // full content url.
                imageLeftHolder.name.setText(peerName);

                // Decoding is limited to 120 by 140 dp, and the load-fail icon serves both as
                // placeholder and as error image.
                RequestOptions requestOptions = new RequestOptions()
                        .override(DensityUtil.dpToPx(context, 120.0F), DensityUtil.dpToPx(context, 140.0F))
                        .error(context.getResources().getDrawable(R.mipmap.icon_96_photo_loadfail))
                        .placeholder(context.getResources().getDrawable(R.mipmap.icon_96_photo_loadfail));
                Glide.with(context)
                        .load(content.getImgAbbUrl())
                        .apply(requestOptions)
                        .into(imageLeftHolder.image);
                // The tap passes the content url straight to the viewer, with no fallback to a
                // local file as on the right side.
                imageLeftHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openImageViewer(imageLeftHolder.image, content.getContent());
                    }
                });
                break;
            }
            case rightImageType: {
                final ImageRightHolder imageRightHolder = (ImageRightHolder) holder;
                // Same avatar and name rules as the right text row.
                if (item.getSend_message_type() == 1 && this.rightAvatarUrl != null && !this.rightAvatarUrl.equals("")) {
                    imageRightHolder.avatar.setCurrMode(1);
                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(rightAvatarUrl)
                            .apply(requestOptions)
                            .into(imageRightHolder.avatar);
                } else if (item.getSend_message_type() == 2 && this.rightAltAvatarUrl != null && !this.rightAltAvatarUrl.equals("")) {
                    imageRightHolder.avatar.setCurrMode(1);
                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(rightAltAvatarUrl)
                            .apply(requestOptions)
                            .into(imageRightHolder.avatar);
                } else {
                    imageRightHolder.avatar.setCurrMode(3);
                    imageRightHolder.avatar.setBackgroundColor(rightBgColor);
                    imageRightHolder.avatar.setTextColor(rightTextColor);
                    imageRightHolder.avatar.setText(item.getSend_message_name());
                }

                if (item.getSend_message_type() == 2) {
                    imageRightHolder.name.setTextColor(context.getResources().getColor(R.color.indigo));
                } else {
                    imageRightHolder.name.setTextColor(context.getResources().getColor(R.color.black));
                }

                imageRightHolder.name.setText(item.getSend_message_name());

                RequestOptions requestOptions = new RequestOptions()
                        .override(DensityUtil.dpToPx(context, 120.0F), DensityUtil.dpToPx(context, 140.0F))
                        .error(context.getResources().getDrawable(R.mipmap.icon_96_photo_loadfail))
                        .placeholder(context.getResources().getDrawable(R.mipmap.icon_96_photo_loadfail));
                Glide.with(context)
                        .load(content.getImgAbbUrl())
                        .apply(requestOptions)
                        .into(imageRightHolder.image);

                // The white spinner is set on every bind, so the warning icon from an earlier bind
                // of this holder is replaced before the status is checked.
                imageRightHolder.loading.setImageResource(R.drawable.animation_message_loading_white);
                AnimationDrawable loadingAnim = (AnimationDrawable) imageRightHolder.loading.getDrawable();
                // Default tap opens the viewer with the remote url, or with the local image path
                // when the remote url is empty, such as before an upload finishes.
                imageRightHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(content.getContent())) {
                            openImageViewer(imageRightHolder.image, content.getContent());
                        } else {
                            openImageViewer(imageRightHolder.image, content.getLocalImg());
                        }
                    }
                });
                // Statuses 0 and 2 show the spinner and cover the image; the percentage label
                // appears only below 100, so at 100 only the spinner remains.
                if (item.getStatus() == 0 || item.getStatus() == 2) {
                    if (item.getLoadingProgress() < 100.0) {
                        imageRightHolder.loading.setVisibility(View.VISIBLE);
                        imageRightHolder.progress.setVisibility(View.VISIBLE);
                        imageRightHolder.image.setIsCovered(true);
                    } else {
                        imageRightHolder.loading.setVisibility(View.VISIBLE);
                        imageRightHolder.progress.setVisibility(View.GONE);
                        imageRightHolder.image.setIsCovered(true);
                    }
                    // The progress text is set in both sub-cases, for example 62 becomes "62%",
                    // even when the label is hidden.
                    imageRightHolder.progress.setText(item.getLoadingProgress() + "%");
                    if (!loadingAnim.isRunning()) {
                        loadingAnim.start();
                    }
                } else if (item.getStatus() == 3 || item.getStatus() == 1) {
                    if (loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                    imageRightHolder.loading.setVisibility(View.VISIBLE);
                    imageRightHolder.progress.setVisibility(View.GONE);
                    imageRightHolder.image.setIsCovered(false);
                    imageRightHolder.loading.setImageResource(R.mipmap.icon_16_warning);
                    imageRightHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the remote content url, which the dialog later wires back as
                            // the viewer target once a resend is chosen.
                            showImageActionDialog(item, content.getContent(), imageRightHolder.image, position);
                        }
                    });
                } else {
                    // Any other status means a finished upload: indicator and label are hidden and
                    // the image uncovered.
                    if (loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                    imageRightHolder.loading.setVisibility(View.GONE);
                    imageRightHolder.progress.setVisibility(View.GONE);
                    imageRightHolder.image.setIsCovered(false);
                }
                // Same recall menu hook as text rows; the touch listener below supplies the press
                // point.
                imageRightHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(item);
                        return false;
                    }
                });
                imageRightHolder.image.setOnTouchListener(this);
                break;
            }
            case leftVoiceType: {
                final VoiceLeftHolder voiceLeftHolder = (VoiceLeftHolder) holder;

                if (leftAvatarUrl != null && !leftAvatarUrl.equals("")) {
                    voiceLeftHolder.avatar.setCurrMode(1);
                    Glide.with(context)
                            .asBitmap()
                            .load(leftAvatarUrl)
                            .into(voiceLeftHolder.avatar);
                } else {
                    voiceLeftHolder.avatar.setCurrMode(3);
                    voiceLeftHolder.avatar.setBackgroundColor(leftBgColor);
                    voiceLeftHolder.avatar.setTextColor(leftTextColor);
                    voiceLeftHolder.avatar.setText(peerName);
                }

                voiceLeftHolder.name.setText(peerName);

                // The static icon is set on every bind so a recycled holder does not keep the
                // playing animation from a previous message.
                voiceLeftHolder.voiceIcon.setImageResource(R.mipmap.icon_16_volume3_left);
                voiceLeftHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null or empty content means no audio source, and the toast is shown
                        // instead of playing.
                        if (content.getContent() != null && !content.getContent().equals("")) {
                            // The animated drawable is swapped in before it is read back, so
                            // getDrawable returns the AnimationDrawable handed to the player.
                            voiceLeftHolder.voiceIcon.setImageResource(R.drawable.animation_volume_play_left);
                            AnimationDrawable frameAnim = (AnimationDrawable) voiceLeftHolder.voiceIcon.getDrawable();
                            // The content string is parsed as a Uri and the animation handed over
                            // along with it.
                            audioPlayer.play(Uri.parse(content.getContent()), frameAnim);
                            frameAnim.start();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The duration is shown with a trailing double quote, for example 12 becomes 12".
                voiceLeftHolder.duration.setText(content.getDuration() + "\"");
                break;
            }
            case rightVoiceType: {
                final VoiceRightHolder voiceRightHolder = (VoiceRightHolder) holder;
                if (item.getSend_message_type() == 1 && this.rightAvatarUrl != null && !this.rightAvatarUrl.equals("")) {
                    voiceRightHolder.avatar.setCurrMode(1);
                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(rightAvatarUrl)
                            .apply(requestOptions)
                            .into(voiceRightHolder.avatar);
                } else if (item.getSend_message_type() == 2 && this.rightAltAvatarUrl != null && !this.rightAltAvatarUrl.equals("")) {
                    voiceRightHolder.avatar.setCurrMode(1);
                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(rightAltAvatarUrl)
                            .apply(requestOptions)
                            .into(voiceRightHolder.avatar);
                } else {
                    voiceRightHolder.avatar.setCurrMode(3);
                    voiceRightHolder.avatar.setBackgroundColor(rightBgColor);
                    voiceRightHolder.avatar.setTextColor(rightTextColor);
                    voiceRightHolder.avatar.setText(item.getSend_message_name());
                }

                if (item.getSend_message_type() == 2) {
                    voiceRightHolder.name.setTextColor(context.getResources().getColor(R.color.indigo));
                } else {
                    voiceRightHolder.name.setTextColor(context.getResources().getColor(R.color.black));
                }

                voiceRightHolder.name.setText(item.getSend_message_name());
                // Right voice rows use the right-facing icon and animation, otherwise playing as
                // left rows do.
                voiceRightHolder.voiceIcon.setImageResource(R.mipmap.icon_16_volume3_right);
                voiceRightHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (content.getContent() != null && !content.getContent().equals("")) {
                            voiceRightHolder.voiceIcon.setImageResource(R.drawable.animation_volume_play_right);
                            AnimationDrawable frameAnim = (AnimationDrawable) voiceRightHolder.voiceIcon.getDrawable();
                            audioPlayer.play(Uri.parse(content.getContent()), frameAnim);
                            frameAnim.start();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                voiceRightHolder.duration.setText(content.getDuration() + "\"");
                // The gray spinner is reset and the click cleared before the status check, as in
                // the right text row.
                voiceRightHolder.loading.setImageResource(R.drawable.animation_message_loading_gray);
                voiceRightHolder.loading.setOnClickListener(null);
                AnimationDrawable loadingAnim = (AnimationDrawable) voiceRightHolder.loading.getDrawable();
                // Statuses 0 and 2 show the spinner; statuses 1 and 3 show the warning icon, whose
                // tap goes through showRetryDialog rather than straight to MessageSender.
                if (item.getStatus() == 0 || item.getStatus() == 2) {
                    voiceRightHolder.loading.setVisibility(View.VISIBLE);
                    if (!loadingAnim.isRunning()) {
                        loadingAnim.start();
                    }
                } else if (item.getStatus() == 3 || item.getStatus() == 1) {
                    if (loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                    voiceRightHolder.loading.setVisibility(View.VISIBLE);
                    voiceRightHolder.loading.setImageResource(R.mipmap.icon_16_warning);
                    voiceRightHolder.loading.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showRetryDialog(item);
                        }
                    });
                } else {
                    if (loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                    voiceRightHolder.loading.setVisibility(View.GONE);
                }
                // Long press on the bubble opens the recall menu; the touch listener below records
                // where the finger went down.
                voiceRightHolder.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(item);
                        return false;
                    }
                });
                voiceRightHolder.voiceLayout.setOnTouchListener(this);
                break;
            }
            case rightQuestionnaireType: {
                final QuestionnaireRightHolder questionnaireRightHolder = (QuestionnaireRightHolder) holder;
                if (item.getSend_message_type() == 1 && this.rightAvatarUrl != null && !this.rightAvatarUrl.equals("")) {
                    questionnaireRightHolder.avatar.setCurrMode(1);
                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(rightAvatarUrl)
                            .apply(requestOptions)
                            .into(questionnaireRightHolder.avatar);
                } else if (item.getSend_message_type() == 2 && this.rightAltAvatarUrl != null && !this.rightAltAvatarUrl.equals("")) {
                    questionnaireRightHolder.avatar.setCurrMode(1);
                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(rightAltAvatarUrl)
                            .apply(requestOptions)
                            .into(questionnaireRightHolder.avatar);
                } else {
                    questionnaireRightHolder.avatar.setCurrMode(3);
                    questionnaireRightHolder.avatar.setBackgroundColor(rightBgColor);
                    questionnaireRightHolder.avatar.setTextColor(rightTextColor);
                    questionnaireRightHolder.avatar.setText(item.getSend_message_name());
                }

                // Questionnaire rows set the name text but not its colour, unlike the other right
                // rows.
                questionnaireRightHolder.name.setText(item.getSend_message_name());
                questionnaireRightHolder.title.setText(content.getTitle());
                questionnaireRightHolder.desc.setText(content.getDesc());
                // The send timestamp is shown as a day only, using the yyyy-MM-dd format.
                questionnaireRightHolder.time.setText(dateFormat.format(item.getSend_timestamp()));
                // Tapping answer opens UrlWebExtraActivity in mode 2 with the
                // "questionnaireDetail" key and action, plus the template id, patient id and
                // template link id from the message content.
                questionnaireRightHolder.answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startIntent = new Intent(context,UrlWebExtraActivity.class);
                        // The address gets the current time in milliseconds as a query value, so
                        // each opening asks for a different address.
                        startIntent.putExtra("param_url","https://h5.clinic.example/?time=" + System.currentTimeMillis());
                        startIntent.putExtra("param_mode",2);
                        startIntent.putExtra("key","questionnaireDetail");
                        startIntent.setAction("questionnaireDetail");
                        startIntent.putExtra("templateId",content.getTemplate_id());
                        startIntent.putExtra("pid",content.getPatient_id());
                        startIntent.putExtra("tRelaId",content.getTemplate_rela_id());
                        context.startActivity(startIntent);
                    }
                });
                // The long press is on the card layout; no touch listener is set here, so the menu
                // uses the last press point recorded by another row.
                questionnaireRightHolder.questionLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(item);
                        return false;
                    }
                });
                break;
            }
            // The fixed recall notice for the user's own recalled message.
            case recallSelfType: {
                RecallSelfHolder selfHolder = (RecallSelfHolder) holder;
                selfHolder.text.setText("你撤回了一条消息");
                break;
            }
            case recallOtherType: {
                RecallOtherHolder otherHolder = (RecallOtherHolder) holder;
                // The sender name is wrapped in double quotes ahead of the recall notice.
                otherHolder.text.setText("\"" + item.getSend_message_name() + "\"" + "撤回了一条消息");
                break;
            }
            case timeType: {
                TimeHolder timeHolder = (TimeHolder) holder;
                // A divider shows the relative time of the row after it; when the divider is the
                // last row, no text is set.
                if (position < getItemCount() - 1) {
                    MessageBean nextItem = getItemAt(position + 1);
                    timeHolder.time.setText(DateFormatUtil.formatRelativeTime(nextItem.getSend_timestamp()));
                }
                break;
            }
        }

    }

    /**
     * @param position 根据数据源的position返回需要显示的的layout的type
     * @return type
     */
    @Override
    public int getItemViewType(int position) {
        // Rules are tried in order and the first match wins; messages from peerId are checked
        // before selfId and selfAltId, and any unmatched item falls back to the left text row.
        MessageBean item = getItemAt(position);
        if (item.getSender_id().equals(peerId) && item.getMsg_type().equals("text")) {
            return leftTextType;
        } else if ((item.getSender_id().equals(selfId) || item.getSender_id().equals(selfAltId)) && item.getMsg_type().equals("text")) {
            return rightTextType;
        } else if (item.getSender_id().equals(peerId) && item.getMsg_type().equals("image")) {
            return leftImageType;
        } else if ((item.getSender_id().equals(selfId) || item.getSender_id().equals(selfAltId)) && item.getMsg_type().equals("image")) {
            return rightImageType;
        } else if (item.getSender_id().equals(peerId) && item.getMsg_type().equals("voice")) {
            return leftVoiceType;
        } else if ((item.getSender_id().equals(selfId) || item.getSender_id().equals(selfAltId)) && item.getMsg_type().equals("voice")) {
            return rightVoiceType;
        } else if (item.getSender_id().equals(peerId) && item.getMsg_type().equals("video")) {
            return leftVideoType;
        } else if ((item.getSender_id().equals(selfId) || item.getSender_id().equals(selfAltId)) && item.getMsg_type().equals("video")) {
            return rightVideoType;
        } else if (item.getSender_id().equals(peerId) && item.getMsg_type().equals("question")) {
            return leftQuestionnaireType;
        } else if ((item.getSender_id().equals(selfId) || item.getSender_id().equals(selfAltId)) && item.getMsg_type().equals("question")) {
            return rightQuestionnaireType;
        } else if (item.getSender_id().equals(peerId) && item.getMsg_type().equals("advice")) {
            return leftAdviceType;
        } else if ((item.getSender_id().equals(selfId) || item.getSender_id().equals(selfAltId)) && item.getMsg_type().equals("advice")) {
            return rightAdviceType;
        } else if (item.getMsg_type().equals("time")) {
            return timeType;
        } else if (item.getSend_message_username().equals(selfId) && item.getMsg_type().equals("remove")) {
            return recallSelfType;
        } else if (!item.getSend_message_username().equals(selfId) && item.getMsg_type().equals("remove")) {
            return recallOtherType;
        }
        return leftTextType;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the press point is kept, in raw screen coordinates, for menuX and menuY.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) motionEvent.getRawX();
            touchY = (int) motionEvent.getRawY();
        }
        // Returning false lets the same touch reach the view's click and long-click handlers.
        return false;
    }


    /**
     * Walks from the end so each insert at i only shifts rows already checked. Example: timestamps
     * 0, 400000, 500000: at i = 2 the gap is 100000, no divider; at i = 1 the gap is 400000, so a
     * divider stamped 400000 goes in before the second message.
     */
    private List<MessageBean> insertTimeDividers(List<MessageBean> items) {
        for (int i = items.size() - 1; i > 0; i--) {
            if (items.get(i).getSend_timestamp() - items.get(i - 1).getSend_timestamp() > timeGapMs) {
                MessageBean item = new MessageBean();
                item.setStatus(4);
                item.setSend_timestamp(items.get(i).getSend_timestamp());
                item.setMsg_type("time");
                // The made-up ids start with "-" and are built from the current time.
                item.setSender_id("-" + System.currentTimeMillis());
                item.setReceiver_id("-" + System.currentTimeMillis());
                item.setMsg_id(System.currentTimeMillis() + "-" + System.currentTimeMillis());
                // The divider takes the later message's timestamp, so it sits directly above the
                // message it dates.
                items.add(i, item);
            }
        }
        return items;
    }

    /**
     * Drops the dividers in the list and inserts them again between the messages now shown.
     */
    public void rebuildTimeDividers() {
        // Removal also runs from the end, so earlier indices stay valid while rows are dropped.
        for (int i = items.size() - 1; i >= 0; i--) {
            if ("time".equals(items.get(i).getMsg_type())) {
                items.remove(i);
            }
        }
        // The list is changed in place; the return value is not needed.
        insertTimeDividers(items);
        // A full refresh is used since rows can be removed and inserted anywhere in the list.
        notifyDataSetChanged();
    }

    /**
     * Builds the same divider row as insertTimeDividers, for the single-item path in addItem.
     */
    private MessageBean createTimeDivider(MessageBean nextItem) {
        MessageBean item = new MessageBean();
        item.setStatus(4);
        item.setSend_timestamp(nextItem.getSend_timestamp());
        item.setMsg_type("time");
        item.setSender_id("-" + System.currentTimeMillis());
        item.setReceiver_id("-" + System.currentTimeMillis());
        item.setMsg_id(System.currentTimeMillis() + "-" + System.currentTimeMillis());
        return item;
    }

    /**
     * The token is set on the message when the dialog is built, before the user picks anything.
     */
    public void showRetryDialog(MessageBean item) {
        ResendDialog dialog = new ResendDialog.Builder(context).build();
        item.setToken(token);
        dialog.setOnResendListener(new ResendDialog.OnResendListener() {
            @Override
            public void onResend() {
                // The status is read when resend is pressed: 1 calls resendFile, 3 calls
                // markFileSendFailed, and any other status does nothing.
                switch (item.getStatus()) {
                    case 1: {
                        actionListener.resendFile(item);
                        break;
                    }
                    case 3: {
                        actionListener.markFileSendFailed(item);
                        break;
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns one entry per visible image, the remote url when set and the local path otherwise,
     * and refills sendUrls in the same pass.
     */
    private List<String> collectImageUrls() {
        List<String> urls = new ArrayList<>();
        sendUrls.clear();
        // Throws if setRecyclerView was not called or the layout manager is not a
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // The range is inclusive of both visible ends, so every visible row is checked, including
        // dividers and non-image rows.
        for (int i = first; i <= last; i++) {
            if (items.get(i).getMsg_type().equals("image")) {
                if (!TextUtils.isEmpty(items.get(i).getMsg_content().getContent())) {
                    urls.add(items.get(i).getMsg_content().getContent());
                } else {
                    urls.add(items.get(i).getMsg_content().getLocalImg());
                }
                // sendUrls collects the remote content value of every visible image, even when it
                // is empty. The list is rebuilt on each call.
                sendUrls.add(items.get(i).getMsg_content().getContent());
            }
        }
        return urls;
    }

    /**
     * Gives one thumbnail url per visible image, in the same row order as collectImageUrls, so
     * entries at the same index describe the same image.
     */
    private List<String> collectThumbUrls() {
        List<String> urls = new ArrayList<>();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            if (items.get(i).getMsg_type().equals("image"))
                urls.add(items.get(i).getMsg_content().getImgAbbUrl());
        }
        return urls;
    }

    /**
     * On resend, status 1 uploads again with resendImage and status 3 only sends again with
     * markSendFailed, as the voice path does. Afterwards the image
     * click opens the viewer with the given url again.
     */
    private void showImageActionDialog(MessageBean item, String url, ImageView imageView, final int position) {
        // The dialog and listener are created anew each time a failed image is tapped.
        ResendDialog dialog = new ResendDialog.Builder(context).build();
        // The token is stored on the message before either resend call can read it.
        item.setToken(token);
        dialog.setOnResendListener(new ResendDialog.OnResendListener() {
            @Override
            public void onResend() {
                // The status is read when resend is pressed, not when the dialog opened.
                switch (item.getStatus()) {
                    case 1: {
                        actionListener.resendImage(item);
                        break;
                    }
                    case 3: {
                        actionListener.markSendFailed(item);
                        break;
                    }
                }

                // Sets the tap back to the viewer so the image opens normally again after a
                // resend.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openImageViewer(imageView, url);
                    }
                });
            }
        });
        dialog.show();
    }

    private void openImageViewer(ImageView imageView, String url) {
        // The image's screen position and measured size go to the viewer along with the url lists.
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        int width = imageView.getMeasuredWidth();
        int height = imageView.getMeasuredHeight();
        Intent imageIntent = new Intent(context, ImageActivity.class);
        imageIntent.putExtra("currentPath", url);
        imageIntent.putExtra("location", location);
        imageIntent.putExtra("width", width);
        imageIntent.putExtra("height", height);
        imageIntent.putExtra("relaId", relaId);
        // collectImageUrls runs here, before sendUrls is put in the intent, because it is the call
        // that refills sendUrls.
        imageIntent.putStringArrayListExtra("urls", (ArrayList<String>) collectImageUrls());
        imageIntent.putStringArrayListExtra("sendUrls", (ArrayList<String>) sendUrls);
        imageIntent.putStringArrayListExtra("abbUrls", (ArrayList<String>) collectThumbUrls());
        context.startActivity(imageIntent);
    }

    /**
     * Raw coordinates of the last ACTION_DOWN on an outgoing row; menuX and menuY shift these
     * values in place.
     */
    private int touchX;
    private int touchY;

    private void showMessageMenu(final MessageBean item) {

        // Only messages whose send_message_username equals selfId get a menu; other long presses
        // return at once.
        if (!selfId.equals(item.getSend_message_username())) {
            return;
        }

        List<String> items = new ArrayList<>();
        // Example: a message sent 120000 ms ago is under the 180000 ms window, so the recall entry
        // is added; after that the list is empty and an empty dialog is still shown.
        if (System.currentTimeMillis() - item.getSend_timestamp() < (recallWindowMs)) {
            items.add("撤销");
        }
        MiniListDialog dialog = new MiniListDialog.Builder(context).build(items);
        // The position is computed from the stored press point and the entry count, before the
        // dialog is shown.
        dialog.setPosition(menuX(), menuY(items.size()));
        dialog.setOnItemSelectListener(new MiniListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Entry 0 is the only entry the list can hold, so choosing it asks the listener to
                // cancel this message by its msg id.
                switch (position) {
                    case 0:
                        actionListener.cancelMessage(item.getMsg_id());
                        break;
                }
            }
        });
        dialog.show();
    }

    // shifts the stored touch position so the menu stays on screen
    private int menuX() {
        // On a 1080 px wide screen, a press at x 800 is right of 540, so it moves left by 360 to
        // 440; presses on the left half stay.
        if (touchX > DensityUtil.getScreenWidth((Activity) context) / 2) {
            // The shift is written back to touchX, so a second call before the next ACTION_DOWN
            // shifts again from the new value.
            touchX -= DensityUtil.getScreenWidth((Activity) context) / 3;
        }
        return touchX;
    }

    private int menuY(int menuCount) {
        // On a 1920 px tall screen, a press at y 500 is in the upper half and moves down to 620; a
        // press at y 1500 with one entry moves up by 135 + 120 to 1245.
        if (touchY < DensityUtil.getScreenHeight((Activity) context) / 2) {
            touchY += 120;
        } else {
            // With zero entries the menu still moves up by 120, since only the per-entry part
            // scales with the count.
            touchY -= menuCount * 135 + 120;
        }

        return touchY;
    }


    /**
     * Holds the left text row views; the name comes from pat_name.
     */
    class TextLeftHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView name;          // pat_name
        TextView message;       // message_left

        public TextLeftHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.pat_name);
            message = (TextView) itemView.findViewById(R.id.message_left);
        }
    }

    /**
     * Right text row, including the status indicator that doubles as the resend button.
     */
    class TextRightHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView message;            // message_right
        ImageView loading;           // loading ImageView
        TextView name;

        public TextRightHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            message = (TextView) itemView.findViewById(R.id.message_right);
            loading = (ImageView) itemView.findViewById(R.id.text_loading);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    class ImageLeftHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView name;                // pat_name
        RoundImageView image;         // image_received

        public ImageLeftHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.pat_name);
            image = (RoundImageView) itemView.findViewById(R.id.image_received);
        }
    }

    /**
     * Right image row; loading shows the spinner or warning and progress the upload percentage.
     */
    class ImageRightHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        RoundImageView image;         // image_send
        ImageView loading;            // loading ImageView
        TextView name;
        TextView progress;            // loading_progress

        public ImageRightHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            image = (RoundImageView) itemView.findViewById(R.id.image_send);
            loading = (ImageView) itemView.findViewById(R.id.image_loading);
            name = (TextView) itemView.findViewById(R.id.name);
            progress = (TextView) itemView.findViewById(R.id.loading_progress);
        }
    }

    /**
     * Left voice row; voiceLayout is the tap and long-press target, voiceIcon the animated icon.
     */
    class VoiceLeftHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView name;                // pat_name
        LinearLayout voiceLayout;     // voice_received_linear
        ImageView voiceIcon;          // voice_received
        TextView duration;            // voice_received_duration

        public VoiceLeftHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.pat_name);
            voiceLayout = (LinearLayout) itemView.findViewById(R.id.voice_received_linear);
            voiceIcon = (ImageView) itemView.findViewById(R.id.voice_received);
            duration = (TextView) itemView.findViewById(R.id.voice_received_duration);
        }
    }

    /**
     * Right voice row, adding the status indicator next to the voice bubble.
     */
    class VoiceRightHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        LinearLayout voiceLayout;     // voice_send_linear
        ImageView voiceIcon;          // voice_send
        TextView duration;            // voice_send_duration
        ImageView loading;            // loading ImageView
        TextView name;

        public VoiceRightHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            voiceLayout = (LinearLayout) itemView.findViewById(R.id.voice_send_linear);
            voiceIcon = (ImageView) itemView.findViewById(R.id.voice_send);
            duration = (TextView) itemView.findViewById(R.id.voice_send_duration);
            loading = (ImageView) itemView.findViewById(R.id.voice_loading);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    /**
     * Looks up its views but has no branch in onBindViewHolder, so rows keep the inflated layout.
     */
    class VideoLeftHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView name;                // pat_name
        ImageView video;

        public VideoLeftHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.pat_name);
            video = (ImageView) itemView.findViewById(R.id.video_send);
        }
    }

    class VideoRightHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        ImageView video;              // video_received
        ImageView videoPlay;          // video_received_play
        TextView name;

        public VideoRightHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            video = (ImageView) itemView.findViewById(R.id.video_received);
            videoPlay = (ImageView) itemView.findViewById(R.id.video_received_play);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    /**
     * Binds only the avatar view, and onBindViewHolder sets nothing on it.
     */
    class QuestionnaireLeftHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;

        public QuestionnaireLeftHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
        }
    }

    class QuestionnaireRightHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView name;
        TextView title;              // question_title
        TextView desc;               // question_desc
        TextView time;               // question_time
        TextView answer;             // answer_questions
        LinearLayout questionLayout; // question_linear

        public QuestionnaireRightHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            title = (TextView) itemView.findViewById(R.id.question_title);
            desc = (TextView) itemView.findViewById(R.id.question_desc);
            time = (TextView) itemView.findViewById(R.id.question_time);
            answer = (TextView) itemView.findViewById(R.id.answer_questions);
            questionLayout = (LinearLayout) itemView.findViewById(R.id.question_linear);
        }
    }

    /**
     * Looks up the advice views of the shared advice layout; nothing binds them in
     * onBindViewHolder.
     */
    class DoctorAdviceLeftHolder extends RecyclerView.ViewHolder {
        private NewTextView adviceContent;
        private TextView adviceView;
        public DoctorAdviceLeftHolder(View itemView) {
            super(itemView);
            adviceContent = (NewTextView) itemView.findViewById(R.id.advice_content);
            adviceView = (TextView) itemView.findViewById(R.id.advice_view);
        }
    }

    /**
     * Wraps the same advice layout but looks up no views.
     */
    class DoctorAdviceRightHolder extends RecyclerView.ViewHolder {
        public DoctorAdviceRightHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Divider row; its one text view shows the relative time of the row below.
     */
    class TimeHolder extends RecyclerView.ViewHolder {
        private TextView time;

        public TimeHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.chat_message_time);
        }
    }

    /**
     * Reuses the divider layout and its chat_message_time view to show the recall notice for the
     * user's own message.
     */
    class RecallSelfHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public RecallSelfHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.chat_message_time);
        }
    }

    /**
     * Same view as RecallSelfHolder, bound with the quoted sender name before the recall notice.
     */
    class RecallOtherHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public RecallOtherHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.chat_message_time);
        }
    }
}
