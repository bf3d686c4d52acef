/*
 * Read-only authorization result: a numeric status, with code, type and userId kept as strings,
 * all set only by parsing.
 */
package app.com.kk_patient.bean.login;

/**
 * 支付宝/微信授权登录的结果，status 200 = 可登录，305 = 需绑定手机号
 */
public class AuthResponse {
    private int status;
    private String code;
    private String type;
    private String userId;

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }
}
