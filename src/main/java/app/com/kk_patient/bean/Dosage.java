/*
 * Holds one dosage option as an int id plus the b_id_key and b_id_value strings, parcelled as an
 * int followed by two strings.
 */
package app.com.kk_patient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Dosage implements Parcelable{
    private int id;
    private String b_id_key;
    private String b_id_value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getB_id_key() {
        return b_id_key;
    }

    public void setB_id_key(String b_id_key) {
        this.b_id_key = b_id_key;
    }

    public String getB_id_value() {
        return b_id_value;
    }

    public void setB_id_value(String b_id_value) {
        this.b_id_value = b_id_value;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order int, string, string must match the Parcel constructor; any change in order or type
     * here misreads every value that follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.b_id_key);
        dest.writeString(this.b_id_value);
    }

    public Dosage() {
    }

    /**
     * Reads id, b_id_key and b_id_value in the order they were written; a null string comes back
     * as null.
     */
    protected Dosage(Parcel in) {
        this.id = in.readInt();
        this.b_id_key = in.readString();
        this.b_id_value = in.readString();
    }

    /**
     * Lets DosageBean rebuild each list element through createTypedArrayList.
     */
    public static final Parcelable.Creator<Dosage> CREATOR = new Parcelable.Creator<Dosage>() {
        @Override
        public Dosage createFromParcel(Parcel source) {
            return new Dosage(source);
        }

        @Override
        public Dosage[] newArray(int size) {
            return new Dosage[size];
        }
    };
}
