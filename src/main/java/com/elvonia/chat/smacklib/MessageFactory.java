/*
 * Builds outgoing chat message beans and stores them in the local database. createMessage fills
 * the header fields that every message shares: ids, timestamp, status and sender details. The
 * text, image and voice builders call it, set a type tag and attach a Message content object. The
 * text and image builders also keep a JSON copy of that content, made with the shared Gson
 * instance. saveMessage writes a bean through the session that DbManager holds, so DbManager.init
 * must have run first.
 */
package com.elvonia.chat.smacklib;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvonia.chat.smacklib.storage.DbManager;
import com.elvonia.lqqq.smacklib.bean.Message;
import com.elvonia.lqqq.smacklib.bean.MessageBean;

/**
 * 创建消息Bean工厂类
 */

public class MessageFactory {

    /**
     * Writes unset fields as explicit nulls and leaves characters such as < > & unescaped, so URLs
     * and text keep their exact form in the JSON copy.
     */
    private static Gson gson=new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static Context context;

    public static MessageBean createMessage(String senderId, String senderName, int senderType, String receiverId,int status) {

        MessageBean message = new MessageBean();
        message.setSender_id(senderId);
        message.setReceiver_id(receiverId);
        // The id joins the sender id, the current millis and the receiver id, so sender "a", time
        // 1234 and receiver "b" give "a1234b". The clock is read again on the next line, so the
        // two values can differ by a millisecond.
        message.setMsg_id(senderId + System.currentTimeMillis() + receiverId);
        message.setSend_timestamp(System.currentTimeMillis());
        message.setStatus(status);
        // The username field takes the sender id, and the display name takes senderName.
        message.setSend_message_username(senderId);
        message.setSend_message_name(senderName);
        message.setSend_message_type(senderType);
        return message;
    }

    public static MessageBean createTextMessage(String senderId, String senderName, int senderType, String receiverId, String msg,int status) {
        MessageBean message = createMessage(senderId, senderName, senderType, receiverId,status);
        message.setMsg_type("text");
        Message messageContent = new Message();
        messageContent.setContent(msg);
        message.setMsg_content(messageContent);
        // The JSON snapshot is taken after the content is set, so any later change to
        // messageContent does not reach this string.
        message.setMsg_content_local(gson.toJson(messageContent));

        return message;


    }

    public static MessageBean createImageMessage(String senderId, String senderName, int senderType, String receiverId, String imgUrl,int status) {
        MessageBean message = createMessage(senderId, senderName, senderType, receiverId,status);
        message.setMsg_type("image");
        Message messageContent = new Message();
        messageContent.setContent(imgUrl);
        // All three image fields start out holding the same imgUrl.
        messageContent.setLocalImg(imgUrl);
        messageContent.setImgAbbUrl(imgUrl);
        message.setMsg_content(messageContent);
        message.setMsg_content_local(gson.toJson(messageContent));
        return message;
    }

    public static MessageBean createVoiceMessage(String senderId, String senderName, int senderType, String receiverId, String voiceUrl, int duration,int status) {
        MessageBean message = createMessage(senderId, senderName, senderType, receiverId,status);
        message.setMsg_type("voice");
        Message messageContent = new Message();
        messageContent.setContent(voiceUrl);
        // Unlike the text and image builders, this one stores no JSON copy in msg_content_local.
        messageContent.setDuration(duration);
        message.setMsg_content(messageContent);
        return message;
    }




    /**
     * 保存消息到本地数据库，msg_id 唯一，同一条消息再次保存时覆盖旧记录
     */
    public static void saveMessage(MessageBean messageBean){
        // getDaoSession returns null until DbManager.init has run, and in that case this line
        // throws a NullPointerException.
        DbManager.getDaoSession().getMessageBeanDao().insertOrReplace(messageBean);
    }




}
