/*
 * Holds one advice record with its identifiers, a count, a type and a list of AdviceMessage
 * entries, and can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order, because Parcel data
 * carries no field names.
 */
package app.com.kk_patient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdviceData implements Parcelable {
    private String id;
    private String relaId;
    /**
     * Stored as given; nothing here ties total to the size of longList.
     */
    private int total;
    private String adviceNo;
    private String adviceType;
    private List<AdviceMessage> longList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getAdviceNo() {
        return adviceNo;
    }

    public void setAdviceNo(String adviceNo) {
        this.adviceNo = adviceNo;
    }

    public String getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }

    public List<AdviceMessage> getLongList() {
        return longList;
    }

    public void setLongList(List<AdviceMessage> longList) {
        this.longList = longList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.relaId);
        dest.writeInt(this.total);
        dest.writeString(this.adviceNo);
        dest.writeString(this.adviceType);
        // A null longList is written as a marker, so createTypedArrayList gives back null rather
        // than an empty list.
        dest.writeTypedList(this.longList);
    }

    public AdviceData() {
    }

    protected AdviceData(Parcel in) {
        this.id = in.readString();
        this.relaId = in.readString();
        this.total = in.readInt();
        this.adviceNo = in.readString();
        this.adviceType = in.readString();
        // Read last because writeToParcel writes the list last; each element is rebuilt through
        // AdviceMessage.CREATOR.
        this.longList = in.createTypedArrayList(AdviceMessage.CREATOR);
    }

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AdviceData> CREATOR = new Parcelable.Creator<AdviceData>() {
        @Override
        public AdviceData createFromParcel(Parcel source) {
            return new AdviceData(source);
        }

        @Override
        public AdviceData[] newArray(int size) {
            return new AdviceData[size];
        }
    };
}
