/*
 * Wraps a single AdviceData under the data field, exposed through a plain getter and setter.
 */
package app.com.kk_patient.bean;

public class AdviceBean {
    private AdviceData data;

    public AdviceData getData() {
        return data;
    }

    public void setData(AdviceData data) {
        this.data = data;
    }
}
