/*
 * Read-only wrapper around one AuthResponse parsed from data.
 */
package app.com.kk_patient.bean.login;

/**
 * 授权登录返回 {data:AuthResponse}
 */
public class AuthResponseBean {
    private AuthResponse data;

    public AuthResponse getData() {
        return data;
    }
}
