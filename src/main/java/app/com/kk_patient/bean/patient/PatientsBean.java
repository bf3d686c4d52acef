/*
 * Wraps one PatientsData under a data field, null until setData is called.
 */
package app.com.kk_patient.bean.patient;

public class PatientsBean {

    private PatientsData data;

    public PatientsData getData() {
        return data;
    }

    public void setData(PatientsData data) {
        this.data = data;
    }
}
