/*
 * Wraps a list of DirData under data; the list is null until it is set.
 */
package app.com.kk_patient.bean;

import java.util.List;

public class DirListBean {
    private List<DirData> data;

    public List<DirData> getData() {
        return data;
    }

    public void setData(List<DirData> data) {
        this.data = data;
    }
}
