/*
 * Holds one applicant record as flat fields: applyNote, checked, the dr-prefixed certificate,
 * hospital, department, province and rank strings, gender, idCard, name and phyQuaCert. Each field
 * has a plain getter and setter. Nothing validates or converts values; setters store whatever they
 * receive, including null.
 */
package app.com.kk_patient.bean;

public class Check {
    private String applyNote;
    /**
     * An int that defaults to 0; this class defines no codes for checked.
     */
    private int checked;
    private String drCert;
    private String drCertNo;
    private String drDepartment;
    private String drHospital;
    private String drProvince;
    private String drRank;
    /**
     * gender is an int here, while AdviceMessage keeps patGender as a String, so values cannot be
     * copied between them without conversion.
     */
    private int gender;
    /**
     * Stored as a plain String with no masking or format check.
     */
    private String idCard;
    private String name;
    private String phyQuaCert;

    public String getApplyNote() {
        return applyNote;
    }

    public void setApplyNote(String applyNote) {
        this.applyNote = applyNote;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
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

    public String getDrHospital() {
        return drHospital;
    }

    public void setDrHospital(String drHospital) {
        this.drHospital = drHospital;
    }

    public String getDrProvince() {
        return drProvince;
    }

    public void setDrProvince(String drProvince) {
        this.drProvince = drProvince;
    }

    public String getDrRank() {
        return drRank;
    }

    public void setDrRank(String drRank) {
        this.drRank = drRank;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhyQuaCert() {
        return phyQuaCert;
    }

    public void setPhyQuaCert(String phyQuaCert) {
        this.phyQuaCert = phyQuaCert;
    }
}
