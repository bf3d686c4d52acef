/*
 * Write-only request body: it has setters but no getters, so its fields are read only when it is
 * serialized.
 */
package app.com.kk_patient.bean.net;

/**
 * 查询版本的请求体
 */
public class FindAppVersionBean {
    private String appId;
    private String clientType;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
