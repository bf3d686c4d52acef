/*
 * Read-only: data has no setter, so only JSON parsing can fill it.
 */
package app.com.kk_patient.bean;

import java.util.List;

/**
 * 主治医生与助理账号列表 {data:[AccountData]}
 */
public class AccountBean {
    private List<AccountData> data;

    public List<AccountData> getData() {
        return data;
    }
}
