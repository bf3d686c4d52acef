/*
 * Read-only wrapper around one AuthData object parsed from data.
 */
package app.com.kk_patient.bean;

/**
 * 权限列表 {data:AuthData}
 */
public class AuthBean {
    private AuthData data;

    public AuthData getData() {
        return data;
    }
}
