/*
 * Read-only folder entry; its id, name and count have no setters, so only parsing sets them.
 */
package app.com.kk_patient.bean;

/**
 * 病历图片文件夹，num 为其中的图片数
 */
public class DirData {
    private String id;
    private String fileName;
    private int num;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public int getNum() {
        return num;
    }
}
