package app.com.kk_patient.bean.patient;

/**
 * 患者信息返回 {data:PatData}，即 PatBean
 */
public class PatientBean extends PatBean {
}
