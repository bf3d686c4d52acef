/*
 * Wraps a list of Dosage entries and parcels it as one typed list, so a whole set of options can
 * be passed as a single Parcelable.
 */
package app.com.kk_patient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DosageBean implements Parcelable {
    private List<Dosage> data;

    public List<Dosage> getData() {
        return data;
    }

    public void setData(List<Dosage> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written; a null list round-trips as null, and each element is rebuilt
        // through Dosage.CREATOR.
        dest.writeTypedList(this.data);
    }

    public DosageBean() {
    }

    protected DosageBean(Parcel in) {
        this.data = in.createTypedArrayList(Dosage.CREATOR);
    }

    public static final Parcelable.Creator<DosageBean> CREATOR = new Parcelable.Creator<DosageBean>() {
        @Override
        public DosageBean createFromParcel(Parcel source) {
            return new DosageBean(source);
        }

        @Override
        public DosageBean[] newArray(int size) {
            return new DosageBean[size];
        }
    };
}
