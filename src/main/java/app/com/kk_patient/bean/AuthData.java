/*
 * Wraps a list of Auth under funcs; the list stays null until setFuncs is called.
 */
package app.com.kk_patient.bean;

import java.util.List;

public class AuthData {
    private List<Auth> funcs;

    public List<Auth> getFuncs() {
        return funcs;
    }

    public void setFuncs(List<Auth> funcs) {
        this.funcs = funcs;
    }
}
