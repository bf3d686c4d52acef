package app.com.kk_patient.bean;

/**
 * Wrapper holding one StayStatus in data, null until set.
 */
public class StayStatusBean {
    private StayStatus data;

    public StayStatus getData() {
        return data;
    }

    public void setData(StayStatus data) {
        this.data = data;
    }

}
