/*
 * Wraps one LoginMsg under a data field, null until setData runs.
 */
package app.com.kk_patient.bean.login;

/**
 * 登录信息
 */
public class LoginMsgBean {

    private LoginMsg data;

    public LoginMsg getData() {
        return data;
    }

    public void setData(LoginMsg data) {
        this.data = data;
    }
}
