/*
 * Wraps one Check under data, with a plain getter and setter.
 */
package app.com.kk_patient.bean;

public class CheckData {
    private Check data;

    public Check getData() {
        return data;
    }

    public void setData(Check data) {
        this.data = data;
    }
}
