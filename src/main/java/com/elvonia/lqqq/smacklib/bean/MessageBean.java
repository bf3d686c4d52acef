/*
 * Represents one chat message record carrying sender and receiver ids, a timestamp, status numbers
 * and a nested Message body, and serves two persistence paths. For Android Parcels, writeToParcel
 * and the protected Parcel constructor move all seventeen fields in one shared order, with the
 * nested Message written through its own Parcelable implementation. For SQLite, MessageBeanDao
 * fills instances through the thirteen-argument constructor or the setters. That path never
 * touches token, msg_content, sender_name or loadingProgress, so those values survive a Parcel
 * round trip but not a database read.
 */
package com.elvonia.lqqq.smacklib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageBean implements Parcelable{
    /**
     * Boxed Long so null can mean a row not yet inserted; MessageBeanDao treats this as the
     * primary key and stores the generated row id here after insert.
     */
    private Long _id;

    private String token;

    private String msg_type;

    private String receiptType;

    private int question_status;

    /**
     * Nested message body; it is parcelled but has no database column, so it is null on entities
     * built by MessageBeanDao.
     */
    private Message msg_content;

    private String msg_content_local;

    private String msg_id;

    private String sender_id;

    private String receiver_id;

    private long send_timestamp;

    private int send_message_type;

    private String send_message_name;

    private String send_message_username;

    private String sender_name;

    private int status;

    /**
     * Kept only in memory and in Parcels; MessageBeanDao has no column for it.
     */
    private double loadingProgress;

    /**
     * Leaves every reference field null and every number at zero, for callers that fill the object
     * through the setters.
     */
    public MessageBean() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public int getQuestion_status() {
        return question_status;
    }

    public void setQuestion_status(int question_status) {
        this.question_status = question_status;
    }

    public Message getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(Message msg_content) {
        this.msg_content = msg_content;
    }

    public String getMsg_content_local() {
        return msg_content_local;
    }

    public void setMsg_content_local(String msg_content_local) {
        this.msg_content_local = msg_content_local;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public long getSend_timestamp() {
        return send_timestamp;
    }

    public void setSend_timestamp(long send_timestamp) {
        this.send_timestamp = send_timestamp;
    }

    public int getSend_message_type() {
        return send_message_type;
    }

    public void setSend_message_type(int send_message_type) {
        this.send_message_type = send_message_type;
    }

    public String getSend_message_name() {
        return send_message_name;
    }

    public void setSend_message_name(String send_message_name) {
        this.send_message_name = send_message_name;
    }

    public String getSend_message_username() {
        return send_message_username;
    }

    public void setSend_message_username(String send_message_username) {
        this.send_message_username = send_message_username;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLoadingProgress() {
        return loadingProgress;
    }

    public void setLoadingProgress(double loadingProgress) {
        this.loadingProgress = loadingProgress;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeLong lets a null _id survive the round trip because it
        // records a type tag before the value. The matching readValue needs the Long class loader
        // to resolve it.
        dest.writeValue(this._id);
        dest.writeString(this.token);
        dest.writeString(this.msg_type);
        dest.writeString(this.receiptType);
        dest.writeInt(this.question_status);
        // Writes the nested Message together with its class name, so readParcelable can rebuild it
        // through Message.CREATOR; a null msg_content comes back as null.
        dest.writeParcelable(this.msg_content, flags);
        dest.writeString(this.msg_content_local);
        dest.writeString(this.msg_id);
        dest.writeString(this.sender_id);
        dest.writeString(this.receiver_id);
        dest.writeLong(this.send_timestamp);
        dest.writeInt(this.send_message_type);
        dest.writeString(this.send_message_name);
        dest.writeString(this.send_message_username);
        dest.writeString(this.sender_name);
        dest.writeInt(this.status);
        dest.writeDouble(this.loadingProgress);
    }

    protected MessageBean(Parcel in) {
        // Must read in the exact order writeToParcel wrote. Moving or inserting one line shifts
        // every following value; for example, reading msg_type before token would swap the two
        // strings.
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this.token = in.readString();
        this.msg_type = in.readString();
        this.receiptType = in.readString();
        this.question_status = in.readInt();
        this.msg_content = in.readParcelable(Message.class.getClassLoader());
        this.msg_content_local = in.readString();
        this.msg_id = in.readString();
        this.sender_id = in.readString();
        this.receiver_id = in.readString();
        this.send_timestamp = in.readLong();
        this.send_message_type = in.readInt();
        this.send_message_name = in.readString();
        this.send_message_username = in.readString();
        this.sender_name = in.readString();
        this.status = in.readInt();
        this.loadingProgress = in.readDouble();
    }

    /**
     * Takes exactly the thirteen values MessageBeanDao stores, in its column order from _id to
     * status. token, msg_content, sender_name and loadingProgress keep their defaults of null or
     * 0.0.
     */
    public MessageBean(Long _id, String msg_type, String receiptType,
            int question_status, String msg_content_local, String msg_id, String sender_id,
            String receiver_id, long send_timestamp, int send_message_type, String send_message_name, String send_message_username,
            int status) {
        this._id = _id;
        this.msg_type = msg_type;
        this.receiptType = receiptType;
        this.question_status = question_status;
        this.msg_content_local = msg_content_local;
        this.msg_id = msg_id;
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.send_timestamp = send_timestamp;
        this.send_message_type = send_message_type;
        this.send_message_name = send_message_name;
        this.send_message_username = send_message_username;
        this.status = status;
    }

    public static class State {
        public State() {
        }
    }

    /**
     * Android uses this to rebuild MessageBean objects from a Parcel.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            return new MessageBean(source);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
