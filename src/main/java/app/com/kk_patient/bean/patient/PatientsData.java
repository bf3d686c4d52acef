/*
 * Read-only holder of the patient list parsed from list.
 */
package app.com.kk_patient.bean.patient;

import java.util.List;

/**
 * 患者列表
 */
public class PatientsData {
    private List<Patient> list;

    public List<Patient> getList() {
        return list;
    }
}
