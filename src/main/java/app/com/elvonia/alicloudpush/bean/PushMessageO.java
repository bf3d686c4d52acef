package app.com.elvonia.alicloudpush.bean;

/**
 * 通知点击时带来的附加参数（extraMap）。extraMap 的值都是字符串，
 * 所以 param 在这里是字符串（页面路由，如 {name:'xxx'}），而不是 PushMessage 的 ParamBean。
 */
public class PushMessageO {

    /**
     * There are no setters; every field stays null unless whatever builds the object fills it.
     */
    private String type;
    private String patientId;
    private String param;

    public String getType() {
        return type;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getParam() {
        return param;
    }
}
