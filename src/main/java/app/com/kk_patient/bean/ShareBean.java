/*
 * Read-only share request with a title, a description, a link and a numeric type, set only by
 * parsing since there are no setters.
 */
package app.com.kk_patient.bean;

/**
 * H5 分享参数，type 1 = 分享给医生
 */
public class ShareBean {
    private String title;
    private String desc;
    private String link;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }
}
