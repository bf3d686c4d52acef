/*
 * Collects a patient's details as mutable fields with plain getters and setters: name, gender, age
 * and disease as text, several image strings, and a list of UploadImageData. Nothing checks or
 * converts the values.
 */
package app.com.kk_patient.bean.login;

import app.com.kk_patient.bean.UploadImageData;

import java.util.List;

/**
 * 病人信息
 */
public class CompletePerMsg {


    private String patName;
    private String patGender;
    /**
     * Age and gender are Strings here, unlike the int patAge and patGender in Patient, so moving
     * values between the two needs parsing or formatting.
     */
    private String patAge;
    private String disName;
    /**
     * Each image string has an Abb counterpart; the two are set separately, and nothing keeps a
     * pair in step.
     */
    private String outHosImg;
    private String outHosImgAbb;
    private String outpatientImg;
    private String outpatientImgAbb;
    /**
     * The setter stores the caller's list itself and the getter returns that same list, so later
     * changes to it show through here; it is null until set.
     */
    private List<UploadImageData> patientDiseaseImgs;

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public String getPatGender() {
        return patGender;
    }

    public void setPatGender(String patGender) {
        this.patGender = patGender;
    }

    public String getPatAge() {
        return patAge;
    }

    public void setPatAge(String patAge) {
        this.patAge = patAge;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public String getOutHosImg() {
        return outHosImg;
    }

    public void setOutHosImg(String outHosImg) {
        this.outHosImg = outHosImg;
    }

    public String getOutHosImgAbb() {
        return outHosImgAbb;
    }

    public void setOutHosImgAbb(String outHosImgAbb) {
        this.outHosImgAbb = outHosImgAbb;
    }

    public String getOutpatientImg() {
        return outpatientImg;
    }

    public void setOutpatientImg(String outpatientImg) {
        this.outpatientImg = outpatientImg;
    }

    public String getOutpatientImgAbb() {
        return outpatientImgAbb;
    }

    public void setOutpatientImgAbb(String outpatientImgAbb) {
        this.outpatientImgAbb = outpatientImgAbb;
    }

    public List<UploadImageData> getPatientDiseaseImgs() {
        return patientDiseaseImgs;
    }

    public void setPatientDiseaseImgs(List<UploadImageData> patientDiseaseImgs) {
        this.patientDiseaseImgs = patientDiseaseImgs;
    }


}
