/*
 * Read-only patient details for chat: photo, username, name, phone and a list of relation ids, all
 * set by parsing. getRelaIds returns the stored list itself, not a copy.
 */
package app.com.kk_patient.bean.patient;

import java.util.List;

/**
 * 聊天用的患者信息，relaIds 为关系id列表
 */
public class PatientData {
    private String patPhoto;
    private String username;
    private String patName;
    private String patPhone;
    private List<String> relaIds;

    public String getPatPhoto() {
        return patPhoto;
    }

    public String getUsername() {
        return username;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatPhone() {
        return patPhone;
    }

    public List<String> getRelaIds() {
        return relaIds;
    }
}
