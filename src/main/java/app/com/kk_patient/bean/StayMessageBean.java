package app.com.kk_patient.bean;

import java.util.List;

/**
 * Wrapper holding a list of StayMessage in data; the setter keeps the given list reference.
 */
public class StayMessageBean {
    private List<StayMessage> data;

    public List<StayMessage> getData() {
        return data;
    }

    public void setData(List<StayMessage> data) {
        this.data = data;
    }
}
