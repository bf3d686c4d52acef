package app.com.kk_patient.bean;

/**
 * Wrapper holding one SomeAuth in data, null until set.
 */
public class SomeAuthBean {
    private SomeAuth data;

    public SomeAuth getData() {
        return data;
    }

    public void setData(SomeAuth data) {
        this.data = data;
    }

}
