/*
 * Holds one image record (two string ids, an order number, a URL and a status code) and lets
 * Android pass it between components through a Parcel. writeToParcel writes the five fields in a
 * fixed sequence, and the Parcel constructor reads them back in that same sequence. CREATOR is the
 * hook the framework calls to rebuild single instances and arrays.
 */
package app.com.kk_patient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable {
    private String caselogId;

    private String id;

    private int imgOrder;

    private String imgUrl;

    private int status;

    public String getCaselogId() {
        return caselogId;
    }

    public void setCaselogId(String caselogId) {
        this.caselogId = caselogId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getImgOrder() {
        return imgOrder;
    }

    public void setImgOrder(int imgOrder) {
        this.imgOrder = imgOrder;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; changing one side
        // alone shifts every later value into the wrong field.
        dest.writeString(this.caselogId);
        dest.writeString(this.id);
        dest.writeInt(this.imgOrder);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.status);
    }

    public ImageData() {
    }

    /**
     * Reads string, string, int, string, int, mirroring writeToParcel exactly.
     */
    protected ImageData(Parcel in) {
        this.caselogId = in.readString();
        this.id = in.readString();
        this.imgOrder = in.readInt();
        this.imgUrl = in.readString();
        this.status = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR when unparceling; newArray supplies
     * typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
