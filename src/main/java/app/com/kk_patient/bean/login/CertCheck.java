/*
 * Carries a qualification-check record as eight mutable fields with plain getters and setters and
 * no validation. CertCheckBean holds one of these in its data field. Strings stay null and ints
 * stay 0 until they are set.
 */
package app.com.kk_patient.bean.login;

/**
 * 资格认证对象
 */
public class CertCheck {

    private String applyNote;
    /**
     * A plain int with no range check; the class gives its values no meaning, and an unset one
     * reads as 0.
     */
    private int checked;
    private String drCertNo;
    private String drDepartment;
    private String drHospital;
    private String drProvince;
    private String drRank;
    /**
     * An int here, as drGender is in Doctor, while CompletePerMsg keeps a patient's gender as a
     * String.
     */
    private int gender;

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
}
