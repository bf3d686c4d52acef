/*
 * Read-only request entry with the applicant's name, a description and a creation time stored as a
 * long.
 */
package app.com.kk_patient.bean;

/**
 * 代班申请
 */
public class StayMessage {
    private String applyName;
    private String applyDesc;
    private long createtime;

    public String getApplyName() {
        return applyName;
    }

    public String getApplyDesc() {
        return applyDesc;
    }

    public long getCreatetime() {
        return createtime;
    }
}
