/*
 * Holds one patient entry as mutable fields with plain getters and setters, with times as longs,
 * several ints and three boolean flags. Unlike Doctor it is not Parcelable, so it cannot be put
 * into a Parcel as it stands. Every field starts at its Java default (null, 0 or false), and
 * nothing validates what is set.
 */
package app.com.kk_patient.bean.patient;

public class Patient {
    /**
     * createtime and endDate are longs with no unit or range enforced here; an unset one reads as
     * 0.
     */
    private long createtime;
    private String disease;
    private String drPatId;
    private long endDate;
    private String id;
    /**
     * noReadNoticMessage and offLineMsg are ints that accept any value, negatives included; they
     * default to 0.
     */
    private int noReadNoticMessage;
    private int offLineMsg;
    /**
     * patAge and patGender are ints here but Strings in CompletePerMsg, so copying between the two
     * needs conversion.
     */
    private int patAge;
    private int patGender;
    private String patName;
    private String patPhone;
    private String patPhoto;
    /**
     * payStatus and paymentStatus are separate strings with independent setters; nothing keeps
     * them consistent with each other.
     */
    private String payStatus;
    private String paymentStatus;
    private String ptDsRaId;
    private String relaId;
    private String username;
    /**
     * aideName also appears on Doctor; the two are separate fields, and setting one does not
     * change the other.
     */
    private String aideName;
    /**
     * The three flags default to false, so an entry built without setting them reads as not
     * myPatient, not concern and not reply.
     */
    private boolean myPatient;
    private boolean concern;
    private boolean reply;

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getDrPatId() {
        return drPatId;
    }

    public void setDrPatId(String drPatId) {
        this.drPatId = drPatId;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNoReadNoticMessage() {
        return noReadNoticMessage;
    }

    public void setNoReadNoticMessage(int noReadNoticMessage) {
        this.noReadNoticMessage = noReadNoticMessage;
    }

    public int getOffLineMsg() {
        return offLineMsg;
    }

    public void setOffLineMsg(int offLineMsg) {
        this.offLineMsg = offLineMsg;
    }

    public int getPatAge() {
        return patAge;
    }

    public void setPatAge(int patAge) {
        this.patAge = patAge;
    }

    public int getPatGender() {
        return patGender;
    }

    public void setPatGender(int patGender) {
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

    public String getPatPhoto() {
        return patPhoto;
    }

    public void setPatPhoto(String patPhoto) {
        this.patPhoto = patPhoto;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPtDsRaId() {
        return ptDsRaId;
    }

    public void setPtDsRaId(String ptDsRaId) {
        this.ptDsRaId = ptDsRaId;
    }

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAideName() {
        return aideName;
    }

    public void setAideName(String aideName) {
        this.aideName = aideName;
    }

    public boolean isMyPatient() {
        return myPatient;
    }

    public void setMyPatient(boolean myPatient) {
        this.myPatient = myPatient;
    }

    public boolean isConcern() {
        return concern;
    }

    public void setConcern(boolean concern) {
        this.concern = concern;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }
}
