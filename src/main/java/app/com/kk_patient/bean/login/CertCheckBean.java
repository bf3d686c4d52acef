/*
 * Wraps one CertCheck under a data field, which stays null until setData is called.
 */
package app.com.kk_patient.bean.login;

/**
 * 资格认证检查bean
 */
public class CertCheckBean {

    private CertCheck data;

    public CertCheck getData() {
        return data;
    }

    public void setData(CertCheck data) {
        this.data = data;
    }
}
