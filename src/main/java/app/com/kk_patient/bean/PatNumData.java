package app.com.kk_patient.bean;

/**
 * Wrapper holding one PatNum in data, null until set.
 */
public class PatNumData {
    private PatNum data;

    public PatNum getData() {
        return data;
    }

    public void setData(PatNum data) {
        this.data = data;
    }
}
