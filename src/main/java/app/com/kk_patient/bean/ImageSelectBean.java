/*
 * A local image entry that can be passed between components as a Parcelable, carrying its path and
 * its selection flag.
 */
package app.com.kk_patient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选图时的一张本地图片：url 为本地路径，selected 为是否选中
 */
public class ImageSelectBean implements Parcelable {
    private String url;
    private boolean selected;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序须与 ImageSelectBean(Parcel) 的读取顺序一致
        dest.writeString(this.url);
        // The flag travels as one byte, 1 or 0, and the reading constructor turns any nonzero byte
        // back into true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public ImageSelectBean() {
    }

    protected ImageSelectBean(Parcel in) {
        this.url = in.readString();
        this.selected = in.readByte() != 0;
    }

    /**
     * Required by Parcelable; the system uses it to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<ImageSelectBean> CREATOR = new Parcelable.Creator<ImageSelectBean>() {
        @Override
        public ImageSelectBean createFromParcel(Parcel source) {
            return new ImageSelectBean(source);
        }

        @Override
        public ImageSelectBean[] newArray(int size) {
            return new ImageSelectBean[size];
        }
    };
}
