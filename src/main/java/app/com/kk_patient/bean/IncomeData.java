/*
 * Wrapper holding one Income in its data field, null until set.
 */
package app.com.kk_patient.bean;

public class IncomeData {
    private Income data;

    public Income getData() {
        return data;
    }

    public void setData(Income data) {
        this.data = data;
    }
}
