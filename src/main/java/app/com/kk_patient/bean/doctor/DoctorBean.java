/*
 * Wraps one Doctor in a data field, null until setData runs.
 */
package app.com.kk_patient.bean.doctor;

public class DoctorBean {


    private Doctor data;

    public Doctor getData() {
        return data;
    }

    public void setData(Doctor data) {
        this.data = data;
    }
}
