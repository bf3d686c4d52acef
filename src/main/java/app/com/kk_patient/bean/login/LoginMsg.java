/*
 * Read-only login result holding id, username, token and display name as strings, set only by
 * parsing since there are no setters.
 */
package app.com.kk_patient.bean.login;

/**
 * 登录信息
 */
public class LoginMsg {
    private String id;
    private String username;
    private String token;
    private String name;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }
}
