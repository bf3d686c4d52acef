package app.com.kk_patient.bean;

import java.util.List;

/**
 * Wrapper holding a list of WorkNotice in data; the setter keeps the given list reference.
 */
public class WorkNoticeData {

    private List<WorkNotice> data;

    public List<WorkNotice> getData() {
        return data;
    }

    public void setData(List<WorkNotice> data) {
        this.data = data;
    }
}
