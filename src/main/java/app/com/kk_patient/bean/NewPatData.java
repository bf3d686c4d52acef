/*
 * Wrapper holding a list of NewPat in data; the setter keeps the given list reference.
 */
package app.com.kk_patient.bean;

import java.util.List;

public class NewPatData {
    private List<NewPat> data;

    public List<NewPat> getData() {
        return data;
    }

    public void setData(List<NewPat> data) {
        this.data = data;
    }
}
