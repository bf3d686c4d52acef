/*
 * Builds chat messages for the signed-in user and moves them through local storage, the ChatView
 * and the network. Each send creates a MessageBean with MessageFactory, saves it, attaches the
 * login token, shows it through an "addMessage" event, then hands it to MessageSender. Images and
 * files are uploaded with HttpClient first, and the bean is sent only once the server response
 * gives their URLs. History is fetched by page from a chat-record endpoint: every returned record
 * gets status 4 and the token, and any questionnaire in it is stored locally. All results reach
 * the screen as string-named ChatView events, and the identity values come from the "loginMessage"
 * preferences, read once at construction.
 */
package app.com.kk_patient.action;

import android.content.Context;
import android.widget.EditText;

import app.com.kk_patient.activity.ConversationActivity;
import app.com.kk_patient.bean.FileRequest;
import app.com.kk_patient.bean.ImageSelectBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.MessageSender;
import app.com.kk_patient.util.PrefsWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvonia.chat.smacklib.MessageFactory;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.bean.MessageList;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sender entity
 * with this class ,you can send text image file etc.
 */

public class ChatSender {


    /**
     * Display name read once from preferences ("" if absent) and passed to every MessageFactory
     * create call in this class.
     */
    private String userName;
    private boolean isMaster;
    /**
     * Shared parser for upload and history responses; serializeNulls keeps null fields in output
     * and disableHtmlEscaping leaves characters such as < and & unescaped in logged JSON.
     */
    private Gson gson;
    private ConversationActivity activity;
    /**
     * Field initializers run before the constructor body, so prefs is ready when the constructor
     * reads userName, isMaster and token from it.
     */
    private PrefsWrapper prefs = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE);
    /**
     * Set to 1 when preferences mark the user as master, else 2; setSenderRole can replace it, and
     * each later create call uses the current value.
     */
    private int senderRole;
    /**
     * Read only at construction, so a token changed in preferences later is not seen by this
     * instance; attached to outgoing beans and to loaded records.
     */
    private String token;

    public ChatSender(ConversationActivity activity, ChatView chatView) {
        this.activity = activity;
        this.view = chatView;
        userName = prefs.getString("userName", "");
        isMaster = prefs.getBoolean("isMaster", false);
        gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        if (isMaster) {
            senderRole = 1;
        } else {
            senderRole = 2;
        }
        token = prefs.getString("token", "");
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    /**
     * Sends a text message from the input area in the bottom.
     *
     * @param senderAccount the message's sender account
     * @param targetAccount the message's receiver account
     * @param editText      the input filed
     */
    public void sendTextFromInput(String senderAccount, String targetAccount, EditText editText) {
        DebugLog.log("user account", senderAccount);
        // Input that is empty or only whitespace sends nothing and leaves the field untouched.
        if (editText.getText() != null && !editText.getText().toString().trim().equals("")) {
            String text = editText.getText().toString().trim();
            MessageBean message = MessageFactory.createTextMessage(senderAccount, userName, senderRole, targetAccount, text, 2);
            // The text was already captured, so clearing the field here cannot change the message.
            editText.setText("");
            MessageFactory.saveMessage(message);
            // The token is set after MessageFactory.saveMessage, so only the bean given to the
            // view and to MessageSender carries it.
            message.setToken(token);
            view.dispatchEvent("addMessage", message);
            MessageSender.send(message);
        }
    }

    /**
     * Sends a text message
     *
     * @param senderAccount the message's sender account
     * @param targetAccount the message's receiver account
     * @param text          the content of the message
     */
    public void sendText(String senderAccount, String targetAccount, String text) {
        // Unlike sendTextFromInput, there is no emptiness check: an empty or all-blank text is
        // still created, saved and sent.
        MessageBean message = MessageFactory.createTextMessage(senderAccount, userName, senderRole, targetAccount, text.trim(), 2);
        MessageFactory.saveMessage(message);
        message.setToken(token);
        view.dispatchEvent("addMessage", message);
        MessageSender.send(message);
    }

    /**
     * sends an image message
     *
     * @param senderAccount the message's sender account
     * @param targetAccount the message's receiver account
     * @param imageSelect   image's url
     * @param isOrigin      if send origin image
     */
    public void sendImage(final String senderAccount, final String targetAccount, ImageSelectBean imageSelect, boolean isOrigin) {

        // The image content starts as the local path from the selection; the bean is saved and
        // shown before any upload begins.
        final MessageBean message = MessageFactory.createImageMessage(senderAccount, userName, senderRole, targetAccount, imageSelect.getUrl(), 0);
        MessageFactory.saveMessage(message);

        message.setToken(token);
        view.dispatchEvent("addMessage", message);
        // Only the main-thread callbacks do work; the plain onSuccess and onError overrides are
        // left empty.
        HttpClient.getInstance().upload(imageSelect.getUrl(), isOrigin, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

            }

            @Override
            public void onSuccessOnMain(String jsonStr) {
                super.onSuccessOnMain(jsonStr);
                DebugLog.log("image content", gson.toJson(message));
                FileRequest fileRequest = gson.fromJson(jsonStr, FileRequest.class);
                // The view is told before the content is swapped, so a listener that reads the
                // bean right away still sees the local path.
                view.dispatchEvent("uploadSuccess", message);

                message.getMsg_content().getContent();
                // Here the server URLs stay in the bean after sending, unlike sendFile, which puts
                // the local path back.
                message.getMsg_content().setContent(fileRequest.getData().getImageUrl());
                message.getMsg_content().setImgAbbUrl(fileRequest.getData().getImgAbbUrl());
                DebugLog.log("image content", gson.toJson(message));
                MessageSender.send(message);
            }

            @Override
            public void onError(String code, String body) {

            }

            @Override
            public void onErrorOnMain(String code, String body) {
                super.onErrorOnMain(code, body);
                view.dispatchEvent("uploadFail", message);
            }

            @Override
            public void onProgress(long progress, long max) {
                super.onProgress(progress, max);
                // Percentage rounded half-up to two decimals: progress 2 of max 3 gives 66.666...,
                // stored as 66.67.
                double pro = ((double) progress * 100 / max);
                BigDecimal b = new BigDecimal(pro);
                pro = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                view.updateProgress(message, pro);
            }
        });
    }

    /**
     * Resets status to 0 and refreshes the list before uploading again; the upload takes whatever
     * content currently holds as the path, always without the origin flag.
     */
    public void resendImage(final MessageBean message) {
        message.setStatus(0);
        message.setToken(token);
        view.dispatchEvent("refresh", "");
        MessageFactory.saveMessage(message);
        HttpClient.getInstance().upload(message.getMsg_content().getContent(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

            }

            @Override
            public void onSuccessOnMain(String jsonStr) {
                super.onSuccessOnMain(jsonStr);
                FileRequest fileRequest = gson.fromJson(jsonStr, FileRequest.class);
                view.dispatchEvent("uploadSuccess", message);

                message.getMsg_content().getContent();
                // As in sendImage, both the full image URL and the thumbnail URL are replaced.
                message.getMsg_content().setContent(fileRequest.getData().getImageUrl());
                message.getMsg_content().setImgAbbUrl(fileRequest.getData().getImgAbbUrl());
                MessageSender.send(message);
            }

            @Override
            public void onError(String code, String body) {

            }

            @Override
            public void onErrorOnMain(String code, String body) {
                super.onErrorOnMain(code, body);
                view.dispatchEvent("uploadFail", message);
            }

            @Override
            public void onProgress(long progress, long max) {
                super.onProgress(progress, max);
                double pro = ((double) progress * 100 / max);
                BigDecimal b = new BigDecimal(pro);
                pro = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                view.updateProgress(message, pro);
            }
        });
    }

    /**
     * Sets status 2, refreshes, saves, and then still passes the bean to MessageSender.
     */
    public void markSendFailed( MessageBean message) {
        message.setStatus(2);
        view.dispatchEvent("refresh", "");
        MessageFactory.saveMessage(message);
        MessageSender.send(message);
    }

    public void sendFile(final String senderId, final String targetId, File file, int fileType) {
        // A file of any fileType is built through createVoiceMessage, with its local path as
        // content.
        final MessageBean message = MessageFactory.createVoiceMessage(senderId, userName, senderRole, targetId, file.getPath(), fileType, 0);
        MessageFactory.saveMessage(message);

        message.setToken(token);
        view.dispatchEvent("addMessage", message);
        HttpClient.getInstance().uploadOctetStream(file.getPath(), new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
            }

            @Override
            public void onSuccessOnMain(String jsonStr) {
                super.onSuccessOnMain(jsonStr);
                // A local Gson with the same settings as the field; it shadows the field inside
                // this callback.
                Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                FileRequest fileRequest = gson.fromJson(jsonStr, FileRequest.class);
                view.dispatchEvent("uploadSuccess", message);

                // The server URL is in the content only while MessageSender.send runs; the local
                // path is put back afterwards, so the bean keeps pointing at the file on disk.
                String localUrl = message.getMsg_content().getContent();
                message.getMsg_content().setContent(fileRequest.getData().getImageUrl());
                MessageSender.send(message);
                message.getMsg_content().setContent(localUrl);
            }

            @Override
            public void onError(String code, String body) {

            }

            @Override
            public void onErrorOnMain(String code, String body) {
                super.onErrorOnMain(code, body);
                view.dispatchEvent("uploadFail", message);
            }
        });


    }

    public void resendFile(final MessageBean message) {
        message.setStatus(0);
        message.setToken(token);
        MessageFactory.saveMessage(message);
        view.dispatchEvent("refresh", "");
        // The content is read as a local file path, which holds because sendFile restores the
        // local path after each send.
        File file = new File(message.getMsg_content().getContent());
        // Same callback flow as sendFile: swap in the server URL, send, restore the local path.
        HttpClient.getInstance().uploadOctetStream(file.getPath(), new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

            }

            @Override
            public void onSuccessOnMain(String jsonStr) {
                super.onSuccessOnMain(jsonStr);
                Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                FileRequest fileRequest = gson.fromJson(jsonStr, FileRequest.class);
                view.dispatchEvent("uploadSuccess", message);

                String localUrl = message.getMsg_content().getContent();
                message.getMsg_content().setContent(fileRequest.getData().getImageUrl());
                MessageSender.send(message);
                message.getMsg_content().setContent(localUrl);
            }

            @Override
            public void onError(String code, String body) {

            }

            @Override
            public void onErrorOnMain(String code, String body) {
                super.onErrorOnMain(code, body);
                view.dispatchEvent("uploadFail", message);
            }
        });
    }

    /**
     * Same steps as markSendFailed, applied to a file message.
     */
    public void markFileSendFailed( MessageBean message) {
        message.setStatus(2);
        view.dispatchEvent("refresh", "");
        MessageFactory.saveMessage(message);
        MessageSender.send(message);
    }

    /**
     * Forwards skip and pageSize unchanged to requestChatRecords.
     */
    public void loadHistory(int skip, int pageSize, String senderId, String receiverId, String firstMsgId) {
        requestChatRecords(senderId, receiverId, skip, pageSize);
    }

    /**
     * The skip sent to the server is the count of list entries that came from either party and
     * carry status 4, the status requestChatRecords gives to loaded records.
     */
    public void loadMoreMessages(int skip, int pageSize, String senderId, String receiverId, List<MessageBean> list) {
        int curListLength = 0;
        for (int i = 0; i < list.size(); i++) {
            // Example: 25 entries, 20 loaded from the server with status 4 and 5 sent locally with
            // another status, gives skip 20, so locally added messages do not shift the paging
            // offset.
            if (list.get(i).getSender_id().equals(senderId) || list.get(i).getSender_id().equals(receiverId)) {
                if (list.get(i).getStatus() == 4) {
                    curListLength++;
                }
            }
        }
        requestChatRecords(senderId, receiverId, curListLength, pageSize);
    }


    /**
     * A questionnaire that reaches the chat is stored locally, with msg_content_local as
     * MessageFactory writes it, so that WebJsBridge.updateQuestionStatus can find it.
     */
    public void saveQuestion(MessageBean message) {
        // Only beans whose msg_type is exactly "question" are stored; a null type is skipped
        // because equals is called on the constant.
        if ("question".equals(message.getMsg_type())) {
            message.setMsg_content_local(gson.toJson(message.getMsg_content()));
            MessageFactory.saveMessage(message);
        }
    }

    /**
     * Only forwards the id to the view as a "cancel" event; nothing is stored or sent.
     */
    public void cancelMessage(String msgId) {
        view.dispatchEvent("cancel", msgId);
    }


    public void requestChatRecords(final String senderId, final String receiverId, final int skip, final int pageSize) {
        String url = "https://chat.clinic.example/mongoapi/chatRecord/getChatMessage";
        // Request body: sender_id, receiver_id, skip and page_size; if a put fails, the stack
        // trace is printed and the request still goes out with the fields put so far.
        JSONObject data = new JSONObject();
        try {
            data.put("sender_id", senderId);
            data.put("receiver_id", receiverId);
            data.put("skip", skip);
            data.put("page_size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance().postJsonChecked(url, data.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

            }

            @Override
            public void onSuccessOnMain(String jsonStr) {
                // Each record is given status 4 and the token before the view sees it, so
                // loadMoreMessages can later count it.
                MessageList messageList = gson.fromJson(jsonStr, MessageList.class);
                List<MessageBean> data = messageList.getData();
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setStatus(4);
                    data.get(i).setToken(token);
                    saveQuestion(data.get(i));
                }
                view.dispatchEvent("addAll", data);
                // Only the first page (skip 0) scrolls to the newest message and reports the id of
                // the last record to the view; older pages are just added.
                if (skip == 0) {
                    view.dispatchEvent("scrollToLast", "");
                    if (data.size() > 0) {
                        view.dispatchEvent("lastMsgId", data.get(data.size() - 1).getMsg_id());
                    }
                }
            }

            @Override
            public void onError(String code, String body) {

            }

        });
    }

    /**
     * Looks up messages by id for the pair of accounts; results go to the view as "addNew" instead
     * of "addAll".
     */
    public void fetchMessageById(String msgId, final String senderId, final String receiverId) {
        String url = "https://chat.clinic.example/mongoapi/chatRecord/findMessageByMsgId";

        try {
            // Building the body and posting both sit inside the try, so a failed put skips the
            // request entirely.
            JSONObject data = new JSONObject();
            data.put("msg_id", msgId);
            data.put("sender_id", senderId);
            data.put("receiver_id", receiverId);
            DebugLog.log("findMessageByMsgId", data.toString());
            HttpClient.getInstance().postJsonChecked(url, data.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String jsonStr) {

                }

                @Override
                public void onSuccessOnMain(String jsonStr) {
                    super.onSuccessOnMain(jsonStr);
                    MessageList messageList = gson.fromJson(jsonStr, MessageList.class);
                    List<MessageBean> data = messageList.getData();
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setStatus(4);
                        data.get(i).setToken(token);
                        saveQuestion(data.get(i));
                    }
                    view.dispatchEvent("addNew", data);
                    // Unlike requestChatRecords, the last id is reported whenever any record came
                    // back, with no skip condition.
                    if (data.size() > 0) {
                        view.dispatchEvent("lastMsgId", data.get(data.size() - 1).getMsg_id());
                    }
                }

                @Override
                public void onError(String code, String body) {

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Set once in the constructor and used by every send, upload and history callback.
     */
    private ChatView view;

    /**
     * Receives all results from ChatSender: dispatchEvent carries string-named events such as
     * "addMessage", "uploadSuccess", "uploadFail", "refresh", "addAll", "addNew", "scrollToLast",
     * "lastMsgId" and "cancel", and updateProgress gets upload percentages from 0 to 100 with two
     * decimals.
     */
    public interface ChatView {
        void dispatchEvent(String eventType, Object message);

        void updateProgress(MessageBean messageBean, double progress);

    }

}
