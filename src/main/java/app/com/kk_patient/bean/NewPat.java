/*
 * Holds summary fields for one patient entry: a creation time stored as a long, age and gender as
 * ints, and id, name and photo as strings, with plain getters and setters.
 */
package app.com.kk_patient.bean;

public class NewPat {
    private long createtime;
    private int patAge;
    /**
     * Gender is an int code, so callers must translate it before display.
     */
    private int patGender;
    private String patId;
    private String patName;
    private String patPhoto;

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getPatAge() {
        return patAge;
    }

    public void setPatAge(int patAge) {
        this.patAge = patAge;
    }

    public int getPatGender() {
        return patGender;
    }

    public void setPatGender(int patGender) {
        this.patGender = patGender;
    }

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public String getPatPhoto() {
        return patPhoto;
    }

    public void setPatPhoto(String patPhoto) {
        this.patPhoto = patPhoto;
    }
}
