package app.com.kk_patient.bean;

/**
 * Wrapper holding one SysNotice in data, null until set.
 */
public class SysNoticeData {
    private SysNotice data;

    public SysNotice getData() {
        return data;
    }

    public void setData(SysNotice data) {
        this.data = data;
    }

}
