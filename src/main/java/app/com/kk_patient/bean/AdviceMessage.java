/*
 * Holds one advice entry: the identities at its begin and end, order content and type, several
 * long stamps, status, observation, dosing and examination details. It is a flat Parcelable, so
 * lists of entries can travel inside AdviceData and AdviceTempData. writeToParcel writes 28
 * values, mixing 19 strings, 5 longs and 4 ints, and the Parcel constructor reads them back in
 * exactly that sequence.
 */
package app.com.kk_patient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All fields are mutable through setters, and nothing checks that the begin and end identifiers or
 * times agree with each other.
 */
public class AdviceMessage implements Parcelable {
    private String id;
    private String beginDrId;
    private String beginDrName;
    private String endDrId;
    private String endDrName;
    private String beginPatId;
    private String beginPatName;
    /**
     * The long fields default to 0 when never set, and 0 is what gets parcelled; the code has no
     * separate marker for an absent value.
     */
    private long startPatTime;
    private long endPatTime;
    private String endPatId;
    private String endStopPatName;
    private String orderContent;
    /**
     * Stored as a raw int; no values of orderType are checked or named here.
     */
    private int orderType;
    private String patGender;
    private String patName;
    private String patPhone;
    private String relaId;
    private long startTime;
    private long endTime;
    /**
     * status, observeCycle and examinationValue are plain ints with default 0, so a missing value
     * and a real zero look the same.
     */
    private int status;
    private int observeCycle;
    private String observeValue;
    /**
     * dusage and dosage are separate fields whose names differ by one letter, so calling the wrong
     * getter still compiles.
     */
    private String dusage;//用法
    private String dosage;//用量
    private int examinationValue;
    private String examinationUnit;
    private String medicineFrequency;//使用频度
    /**
     * Held as a long and parcelled with writeLong as the very last value.
     */
    private long uploadInspectReportData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBeginDrId() {
        return beginDrId;
    }

    public void setBeginDrId(String beginDrId) {
        this.beginDrId = beginDrId;
    }

    public String getBeginDrName() {
        return beginDrName;
    }

    public void setBeginDrName(String beginDrName) {
        this.beginDrName = beginDrName;
    }

    public String getEndDrId() {
        return endDrId;
    }

    public void setEndDrId(String endDrId) {
        this.endDrId = endDrId;
    }

    public String getEndDrName() {
        return endDrName;
    }

    public void setEndDrName(String endDrName) {
        this.endDrName = endDrName;
    }

    public String getBeginPatId() {
        return beginPatId;
    }

    public void setBeginPatId(String beginPatId) {
        this.beginPatId = beginPatId;
    }

    public String getBeginPatName() {
        return beginPatName;
    }

    public void setBeginPatName(String beginPatName) {
        this.beginPatName = beginPatName;
    }

    public long getStartPatTime() {
        return startPatTime;
    }

    public void setStartPatTime(long startPatTime) {
        this.startPatTime = startPatTime;
    }

    public long getEndPatTime() {
        return endPatTime;
    }

    public void setEndPatTime(long endPatTime) {
        this.endPatTime = endPatTime;
    }

    public String getEndPatId() {
        return endPatId;
    }

    public void setEndPatId(String endPatId) {
        this.endPatId = endPatId;
    }

    public String getEndStopPatName() {
        return endStopPatName;
    }

    public void setEndStopPatName(String endStopPatName) {
        this.endStopPatName = endStopPatName;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getPatGender() {
        return patGender;
    }

    public void setPatGender(String patGender) {
        this.patGender = patGender;
    }

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public String getPatPhone() {
        return patPhone;
    }

    public void setPatPhone(String patPhone) {
        this.patPhone = patPhone;
    }

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getObserveCycle() {
        return observeCycle;
    }

    public void setObserveCycle(int observeCycle) {
        this.observeCycle = observeCycle;
    }

    public String getObserveValue() {
        return observeValue;
    }

    public void setObserveValue(String observeValue) {
        this.observeValue = observeValue;
    }

    public String getDusage() {
        return dusage;
    }

    public void setDusage(String dusage) {
        this.dusage = dusage;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public int getExaminationValue() {
        return examinationValue;
    }

    public void setExaminationValue(int examinationValue) {
        this.examinationValue = examinationValue;
    }

    public String getExaminationUnit() {
        return examinationUnit;
    }

    public void setExaminationUnit(String examinationUnit) {
        this.examinationUnit = examinationUnit;
    }

    public String getMedicineFrequency() {
        return medicineFrequency;
    }

    public void setMedicineFrequency(String medicineFrequency) {
        this.medicineFrequency = medicineFrequency;
    }

    public long getUploadInspectReportData() {
        return uploadInspectReportData;
    }

    public void setUploadInspectReportData(long uploadInspectReportData) {
        this.uploadInspectReportData = uploadInspectReportData;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as a typed primitive or string, and this order is the wire format. For
     * example, if endPatTime were written before startPatTime here but read after it, the two
     * longs would swap silently. Inserting a String before them would make readLong consume the
     * wrong bytes and misalign everything after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.beginDrId);
        dest.writeString(this.beginDrName);
        dest.writeString(this.endDrId);
        dest.writeString(this.endDrName);
        dest.writeString(this.beginPatId);
        dest.writeString(this.beginPatName);
        // A type change on any line here must be mirrored by the matching read call in the
        // constructor, or every later read shifts.
        dest.writeLong(this.startPatTime);
        dest.writeLong(this.endPatTime);
        dest.writeString(this.endPatId);
        dest.writeString(this.endStopPatName);
        dest.writeString(this.orderContent);
        dest.writeInt(this.orderType);
        dest.writeString(this.patGender);
        dest.writeString(this.patName);
        dest.writeString(this.patPhone);
        dest.writeString(this.relaId);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        // status and then observeCycle are read back in this order; swapping either side would
        // exchange their values without any error.
        dest.writeInt(this.status);
        dest.writeInt(this.observeCycle);
        dest.writeString(this.observeValue);
        dest.writeString(this.dusage);
        dest.writeString(this.dosage);
        dest.writeInt(this.examinationValue);
        dest.writeString(this.examinationUnit);
        dest.writeString(this.medicineFrequency);
        // This is the last value written, so the reader must also end with readLong for this
        // field.
        dest.writeLong(this.uploadInspectReportData);
    }

    /**
     * The no-arg constructor leaves every String null and every number 0; fields are then filled
     * through the setters.
     */
    public AdviceMessage() {
    }

    /**
     * Rebuilds an entry from a Parcel positioned at the first value written by writeToParcel. It
     * consumes exactly the 28 values that were written and leaves the parcel just after them,
     * which lets a typed list read the next entry.
     */
    protected AdviceMessage(Parcel in) {
        this.id = in.readString();
        this.beginDrId = in.readString();
        this.beginDrName = in.readString();
        this.endDrId = in.readString();
        this.endDrName = in.readString();
        this.beginPatId = in.readString();
        this.beginPatName = in.readString();
        // These readLong calls pair with the writeLong calls for startPatTime and endPatTime.
        this.startPatTime = in.readLong();
        this.endPatTime = in.readLong();
        this.endPatId = in.readString();
        this.endStopPatName = in.readString();
        this.orderContent = in.readString();
        this.orderType = in.readInt();
        this.patGender = in.readString();
        this.patName = in.readString();
        this.patPhone = in.readString();
        this.relaId = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.status = in.readInt();
        this.observeCycle = in.readInt();
        this.observeValue = in.readString();
        this.dusage = in.readString();
        this.dosage = in.readString();
        this.examinationValue = in.readInt();
        this.examinationUnit = in.readString();
        // Null strings survive the round trip, because writeString(null) is read back as null.
        this.medicineFrequency = in.readString();
        this.uploadInspectReportData = in.readLong();
    }

    /**
     * The creator that createTypedArrayList in AdviceData and AdviceTempData uses to rebuild each
     * list element.
     */
    public static final Parcelable.Creator<AdviceMessage> CREATOR = new Parcelable.Creator<AdviceMessage>() {
        @Override
        public AdviceMessage createFromParcel(Parcel source) {
            return new AdviceMessage(source);
        }

        @Override
        public AdviceMessage[] newArray(int size) {
            // Allocates an array of the given size with every slot null.
            return new AdviceMessage[size];
        }
    };
}
