/*
 * Read-only permission entry that holds a single function name.
 */
package app.com.kk_patient.bean;

/**
 * 助理权限项
 */
public class Auth {
    private String funcName;

    public String getFuncName() {
        return funcName;
    }
}
