/*
 * Wraps one AdviceTempData under data, exposed through a getter and setter.
 */
package app.com.kk_patient.bean;

public class AdviceTempBean {
    private AdviceTempData data;

    public AdviceTempData getData() {
        return data;
    }

    public void setData(AdviceTempData data) {
        this.data = data;
    }
}
