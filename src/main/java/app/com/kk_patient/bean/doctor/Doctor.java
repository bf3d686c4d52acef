/*
 * Holds one doctor record as mutable fields with plain getters and setters, and implements
 * Android's Parcelable so the record can be flattened into a Parcel and rebuilt, for example when
 * it is passed between components in an Intent. writeToParcel writes every field one after
 * another, the Parcel constructor reads them back in that same sequence, and CREATOR is the hook
 * the platform calls to run that constructor. A Parcel stores no field names, so the matching
 * write and read sequences are the only thing that ties each value to its field.
 */
package app.com.kk_patient.bean.doctor;

import android.os.Parcel;
import android.os.Parcelable;

public class Doctor implements Parcelable {


    /**
     * Kept as a boolean in memory but sent through the Parcel as a single byte, because the write
     * and read below encode it as 1 or 0.
     */
    private boolean aide;
    private String aideName;
    private String createrid;
    /**
     * A long, as are drRestTime, drWorkTime and updatetime; each is written with writeLong and
     * must be read with readLong, or every later field is read from the wrong position.
     */
    private long createtime;
    private String drCert;
    private String drCertNo;
    private String drDepartment;
    /**
     * An int with no range check; an unset value stays 0, and it travels through the Parcel as
     * writeInt and readInt.
     */
    private int drGender;
    private String drHospital;
    private String drName;
    private String nickname;
    private String drNo;
    private String drPhone;
    private String drPhoto;
    private String drRank;
    private long drRestTime;
    private String drResume;
    private String drScope;
    private long drWorkTime;
    private String id;
    private String idCard;
    private String phyQuaCert;
    private String roleName;
    private String updaterid;
    private long updatetime;
    private String username;

    public boolean isAide() {
        return aide;
    }

    public void setAide(boolean aide) {
        this.aide = aide;
    }

    public String getAideName() {
        return aideName;
    }

    public void setAideName(String aideName) {
        this.aideName = aideName;
    }

    public String getCreaterid() {
        return createrid;
    }

    public void setCreaterid(String createrid) {
        this.createrid = createrid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getDrCert() {
        return drCert;
    }

    public void setDrCert(String drCert) {
        this.drCert = drCert;
    }

    public String getDrCertNo() {
        return drCertNo;
    }

    public void setDrCertNo(String drCertNo) {
        this.drCertNo = drCertNo;
    }

    public String getDrDepartment() {
        return drDepartment;
    }

    public void setDrDepartment(String drDepartment) {
        this.drDepartment = drDepartment;
    }

    public int getDrGender() {
        return drGender;
    }

    public void setDrGender(int drGender) {
        this.drGender = drGender;
    }

    public String getDrHospital() {
        return drHospital;
    }

    public void setDrHospital(String drHospital) {
        this.drHospital = drHospital;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDrNo() {
        return drNo;
    }

    public void setDrNo(String drNo) {
        this.drNo = drNo;
    }

    public String getDrPhone() {
        return drPhone;
    }

    public void setDrPhone(String drPhone) {
        this.drPhone = drPhone;
    }

    public String getDrPhoto() {
        return drPhoto;
    }

    public void setDrPhoto(String drPhoto) {
        this.drPhoto = drPhoto;
    }

    public String getDrRank() {
        return drRank;
    }

    public void setDrRank(String drRank) {
        this.drRank = drRank;
    }

    public long getDrRestTime() {
        return drRestTime;
    }

    public void setDrRestTime(long drRestTime) {
        this.drRestTime = drRestTime;
    }

    public String getDrResume() {
        return drResume;
    }

    public void setDrResume(String drResume) {
        this.drResume = drResume;
    }

    public String getDrScope() {
        return drScope;
    }

    public void setDrScope(String drScope) {
        this.drScope = drScope;
    }

    public long getDrWorkTime() {
        return drWorkTime;
    }

    public void setDrWorkTime(long drWorkTime) {
        this.drWorkTime = drWorkTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhyQuaCert() {
        return phyQuaCert;
    }

    public void setPhyQuaCert(String phyQuaCert) {
        this.phyQuaCert = phyQuaCert;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getUpdaterid() {
        return updaterid;
    }

    public void setUpdaterid(String updaterid) {
        this.updaterid = updaterid;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor, so the Parcel carries no special
     * objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor mirrors line for line.
     * Adding, removing or reordering a field here without the same change there shifts every later
     * value into the wrong field. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes true as byte 1 and false as byte 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.aide ? (byte) 1 : (byte) 0);
        // writeString accepts null and readString gives null back for it, so unset string fields
        // round-trip as null.
        dest.writeString(this.aideName);
        dest.writeString(this.createrid);
        dest.writeLong(this.createtime);
        dest.writeString(this.drCert);
        dest.writeString(this.drCertNo);
        dest.writeString(this.drDepartment);
        dest.writeInt(this.drGender);
        dest.writeString(this.drHospital);
        dest.writeString(this.drName);
        dest.writeString(this.nickname);
        dest.writeString(this.drNo);
        dest.writeString(this.drPhone);
        dest.writeString(this.drPhoto);
        dest.writeString(this.drRank);
        dest.writeLong(this.drRestTime);
        dest.writeString(this.drResume);
        dest.writeString(this.drScope);
        dest.writeLong(this.drWorkTime);
        dest.writeString(this.id);
        dest.writeString(this.idCard);
        dest.writeString(this.phyQuaCert);
        dest.writeString(this.roleName);
        dest.writeString(this.updaterid);
        dest.writeLong(this.updatetime);
        dest.writeString(this.username);
    }

    /**
     * Leaves every field at its Java default: strings null, numbers 0 and aide false.
     */
    public Doctor() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: a byte, two strings, a long, and
     * so on. A mismatch in either method does not fail; it silently corrupts the rest of the
     * record.
     */
    protected Doctor(Parcel in) {
        this.aide = in.readByte() != 0;
        this.aideName = in.readString();
        this.createrid = in.readString();
        this.createtime = in.readLong();
        this.drCert = in.readString();
        this.drCertNo = in.readString();
        this.drDepartment = in.readString();
        this.drGender = in.readInt();
        this.drHospital = in.readString();
        this.drName = in.readString();
        this.nickname = in.readString();
        this.drNo = in.readString();
        this.drPhone = in.readString();
        this.drPhoto = in.readString();
        this.drRank = in.readString();
        this.drRestTime = in.readLong();
        this.drResume = in.readString();
        this.drScope = in.readString();
        this.drWorkTime = in.readLong();
        this.id = in.readString();
        this.idCard = in.readString();
        this.phyQuaCert = in.readString();
        this.roleName = in.readString();
        this.updaterid = in.readString();
        this.updatetime = in.readLong();
        // username is last in both sequences, so a new field appended after it in both methods
        // leaves the positions of all existing fields unchanged.
        this.username = in.readString();
    }

    /**
     * Android rebuilds Parcelable objects through a public static final field named CREATOR; this
     * one routes to the Parcel constructor above.
     */
    public static final Parcelable.Creator<Doctor> CREATOR = new Parcelable.Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel source) {
            return new Doctor(source);
        }

        // Returns an array of the requested size with every slot null; the caller fills it.
        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };
}
