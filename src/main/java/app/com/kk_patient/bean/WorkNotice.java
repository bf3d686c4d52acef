/*
 * Row state for one workbench category. typeNo and title are fixed at construction, while message
 * and noRead have setters so the row can be updated in place. A new notice starts with a null
 * message and 0 unread.
 */
package app.com.kk_patient.bean;

/**
 * 工作台的一行：typeNo 区分类型（"10" 长期医嘱、"7" 临时医嘱 …），message 为最新内容，noRead 为未读数
 */
public class WorkNotice {
    private String typeNo;
    private String title;
    private String message;
    private int noRead;

    public WorkNotice(String typeNo, String title) {
        this.typeNo = typeNo;
        this.title = title;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }
}
