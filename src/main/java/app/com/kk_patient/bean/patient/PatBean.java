/*
 * Wraps one PatData under a data field, null until setData runs.
 */
package app.com.kk_patient.bean.patient;

/**
 * 患者信息bean
 */
public class PatBean {

    private PatData data;

    public PatData getData() {
        return data;
    }

    public void setData(PatData data) {
        this.data = data;
    }
}
