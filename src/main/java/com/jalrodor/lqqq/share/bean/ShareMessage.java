/*
 * Carries share content between Android components as a Parcelable. Setters cover the first six
 * fields, while imageUrl, imagePath, voiceUrl and imageUrls only have getters, so outside a parcel
 * they keep their defaults. writeToParcel and the Parcel constructor handle all ten fields in the
 * same order, and CREATOR is what Android uses to rebuild an instance.
 */
package com.jalrodor.lqqq.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享内容：标题、描述、类型（"url" 网页）、网页地址、缩略图资源 id、微信场景（0 好友，1 朋友圈），
 * 以及 QQ 分享用的图片、本地图片路径、音频地址和图片列表。
 * Parcel 读写顺序必须一致。
 */
public class ShareMessage implements Parcelable {

    private String title;
    private String description;
    private String type;
    private String webPageUrl;
    private int imageId;
    private int scene;
    private String imageUrl;
    private String imagePath;
    private String voiceUrl;
    /**
     * Starts empty; getImageUrls returns this list itself, so callers add URLs through it.
     */
    private List<String> imageUrls = new ArrayList<>();

    public ShareMessage() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Reads must follow the write order exactly; swapping two string reads would silently put
     * values in the wrong fields, and a string/int mismatch shifts every field after it.
     */
    protected ShareMessage(Parcel in) {
        title = in.readString();
        description = in.readString();
        type = in.readString();
        webPageUrl = in.readString();
        imageId = in.readInt();
        scene = in.readInt();
        imageUrl = in.readString();
        imagePath = in.readString();
        voiceUrl = in.readString();
        // A list written as null comes back as null here, not as an empty list.
        imageUrls = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(webPageUrl);
        // The two ints sit between strings; the constructor reads them at the same position.
        dest.writeInt(imageId);
        dest.writeInt(scene);
        dest.writeString(imageUrl);
        dest.writeString(imagePath);
        dest.writeString(voiceUrl);
        dest.writeStringList(imageUrls);
    }

    @Override
    public int describeContents() {
        // The content holds no file descriptors.
        return 0;
    }

    public static final Creator<ShareMessage> CREATOR = new Creator<ShareMessage>() {
        @Override
        public ShareMessage createFromParcel(Parcel in) {
            return new ShareMessage(in);
        }

        @Override
        public ShareMessage[] newArray(int size) {
            // Used by Parcel when it reads arrays of ShareMessage.
            return new ShareMessage[size];
        }
    };
}
