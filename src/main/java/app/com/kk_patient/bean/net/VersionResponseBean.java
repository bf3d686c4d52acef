/*
 * Read-only wrapper around one VersionBean parsed from data.
 */
package app.com.kk_patient.bean.net;

import app.com.kk_patient.bean.VersionBean;

/**
 * 版本信息返回 {data:VersionBean}
 */
public class VersionResponseBean {
    private VersionBean data;

    public VersionBean getData() {
        return data;
    }
}
