/*
 * Read-only holder for the patient details sent with an advice preview from the web page. name
 * picks the kind of preview, and the patient's name, age, gender, disease, other disease and
 * relation id are all kept as strings, the age included.
 */
package app.com.kk_patient.bean;

/**
 * H5 预览医嘱传来的参数，name 为 LongPreview 或 TempPreview
 */
public class AdviceViewMessage {
    private String name;
    private String patName;
    private String patAge;
    private String patGender;
    private String disease;
    private String otherDis;
    private String relaId;

    public String getName() {
        return name;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatAge() {
        return patAge;
    }

    public String getPatGender() {
        return patGender;
    }

    public String getDisease() {
        return disease;
    }

    public String getOtherDis() {
        return otherDis;
    }

    public String getRelaId() {
        return relaId;
    }
}
