/*
 * Read-only account entry with no setters, so every field, the numeric type included, is set only
 * by parsing.
 */
package app.com.kk_patient.bean;

/**
 * 账号信息，type 0 = 主治医生，1 = 助理
 */
public class AccountData {
    private int type;
    private String id;
    private String userName;
    private String drPhoto;

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getDrPhoto() {
        return drPhoto;
    }
}
