/*
 * Holds the body of one chat message as plain fields and flattens it to and from an Android
 * Parcel. writeToParcel and the protected Parcel constructor form a pair: one writes nine strings
 * and one int in a fixed order, the other reads them back in that same order. CREATOR calls that
 * constructor when Android rebuilds an instance. MessageBean nests this type as its msg_content
 * field.
 */
package com.elvonia.lqqq.smacklib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天信息
 */

public class Message implements Parcelable {
    private String desc;
    private String content;
    private String title;
    /**
     * The only primitive field, so a new instance starts at 0 rather than null; it is parcelled
     * with writeInt between title and patient_id.
     */
    private int duration;
    private String template_id;
    private String template_rela_id;
    private String patient_id;      //患者id
    private String doctor_id;       //医生id
    private String imgAbbUrl;       //图片缩略图url
    private String localImg;        //发送图片图片本地路径

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getTemplate_rela_id() {
        return template_rela_id;
    }

    public void setTemplate_rela_id(String template_rela_id) {
        this.template_rela_id = template_rela_id;
    }

    public Message() {
    }

    public String getImgAbbUrl() {
        return imgAbbUrl;
    }

    public void setImgAbbUrl(String imgAbbUrl) {
        this.imgAbbUrl = imgAbbUrl;
    }

    public String getLocalImg() {
        return localImg;
    }

    public void setLocalImg(String localImg) {
        this.localImg = localImg;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so no special-content flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: patient_id and doctor_id come before template_id,
        // unlike the field declarations. Any new field must be written here and read in the
        // constructor at the same position, or every later value shifts into the wrong field.
        dest.writeString(this.desc);
        dest.writeString(this.content);
        dest.writeString(this.title);
        dest.writeInt(this.duration);
        dest.writeString(this.patient_id);
        dest.writeString(this.doctor_id);
        dest.writeString(this.template_id);
        dest.writeString(this.template_rela_id);
        dest.writeString(this.imgAbbUrl);
        dest.writeString(this.localImg);
    }

    /**
     * Reads strictly in the order writeToParcel wrote; a null written by writeString comes back as
     * null.
     */
    protected Message(Parcel in) {
        this.desc = in.readString();
        this.content = in.readString();
        this.title = in.readString();
        this.duration = in.readInt();
        this.patient_id = in.readString();
        this.doctor_id = in.readString();
        this.template_id = in.readString();
        this.template_rela_id = in.readString();
        this.imgAbbUrl = in.readString();
        this.localImg = in.readString();
    }

    /**
     * Android looks this up by name to rebuild Message objects; newArray only allocates an empty
     * array of the given size.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
