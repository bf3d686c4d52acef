package app.com.kk_patient.bean.net;

/**
 * 接口返回的外层 {code, message, data}，code 为 200 时成功
 */
public class BaseResponseBean {
    /**
     * code is a String, so success checks compare against "200", not the int 200.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
