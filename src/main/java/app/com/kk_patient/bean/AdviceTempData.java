/*
 * Holds one advice record with identifiers, a count, a type and a tempList of AdviceMessage
 * entries, parcelled as a Parcelable. Its parcel layout matches AdviceData field for field, so
 * only the Java type and the list name tell them apart. The writer and the Parcel constructor must
 * keep the same field order.
 */
package app.com.kk_patient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdviceTempData implements Parcelable{
    private String id;
    private String relaId;
    /**
     * Independent of tempList; setting one leaves the other unchanged.
     */
    private int total;
    private String adviceNo;
    private String adviceType;
    private List<AdviceMessage> tempList;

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

    public List<AdviceMessage> getTempList() {
        return tempList;
    }

    public void setTempList(List<AdviceMessage> tempList) {
        this.tempList = tempList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the strings and the int in declaration order, then the list; a new field must be
     * added at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.relaId);
        dest.writeInt(this.total);
        dest.writeString(this.adviceNo);
        dest.writeString(this.adviceType);
        // A null tempList is sent as a marker and comes back as null, not as an empty list.
        dest.writeTypedList(this.tempList);
    }

    public AdviceTempData() {
    }

    protected AdviceTempData(Parcel in) {
        this.id = in.readString();
        this.relaId = in.readString();
        this.total = in.readInt();
        this.adviceNo = in.readString();
        this.adviceType = in.readString();
        // Elements are rebuilt with AdviceMessage.CREATOR, so AdviceMessage's own write and read
        // order governs each entry.
        this.tempList = in.createTypedArrayList(AdviceMessage.CREATOR);
    }

    public static final Parcelable.Creator<AdviceTempData> CREATOR = new Parcelable.Creator<AdviceTempData>() {
        @Override
        public AdviceTempData createFromParcel(Parcel source) {
            return new AdviceTempData(source);
        }

        @Override
        public AdviceTempData[] newArray(int size) {
            return new AdviceTempData[size];
        }
    };

}
