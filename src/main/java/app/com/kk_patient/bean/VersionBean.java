/*
 * Holds version update details on top of BaseBean: an upgrade count, a force flag, a release time
 * as a long, and text fields for the version number, notes, explanation and package path. All
 * accessors store and return values as given.
 */
package app.com.kk_patient.bean;

public class VersionBean extends BaseBean {
    private int upNum;//升级数量
    /**
     * Kept as an int rather than a boolean, so callers compare it against a number to decide.
     */
    private int isfupdate;//是否强制升级
    private long releaseTime;//发布时间
    private String updateremanks;//版本更新提示
    private String versionFiles;//安装包路径
    /**
     * Stored as a String, so comparing versions needs parsing; compared as text, "1.10" sorts
     * before "1.9" because '1' is less than '9'.
     */
    private String versionNum;//版本号
    private String versionExplain;//版本说明

    public int getUpNum() {
        return upNum;
    }

    public void setUpNum(int upNum) {
        this.upNum = upNum;
    }

    public int getIsfupdate() {
        return isfupdate;
    }

    public void setIsfupdate(int isfupdate) {
        this.isfupdate = isfupdate;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getUpdateremanks() {
        return updateremanks;
    }

    public void setUpdateremanks(String updateremanks) {
        this.updateremanks = updateremanks;
    }

    public String getVersionFiles() {
        return versionFiles;
    }

    public void setVersionFiles(String versionFiles) {
        this.versionFiles = versionFiles;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getVersionExplain() {
        return versionExplain;
    }

    public void setVersionExplain(String versionExplain) {
        this.versionExplain = versionExplain;
    }
}
