/*
 * Read-only wrapper around one FileData parsed from data.
 */
package app.com.kk_patient.bean;

/**
 * 单个文件上传的返回 {data:FileData}
 */
public class FileRequest {
    private FileData data;

    public FileData getData() {
        return data;
    }
}
