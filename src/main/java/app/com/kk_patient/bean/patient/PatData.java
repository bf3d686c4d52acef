package app.com.kk_patient.bean.patient;

/**
 * PatBean 的 data，即 PatientData
 */
public class PatData extends PatientData {
}
