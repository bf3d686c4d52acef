/*
 * Read-only list of UploadImageData entries parsed from data.
 */
package app.com.kk_patient.bean;

import java.util.List;

/**
 * 多图上传的返回 {data:[UploadImageData]}
 */
public class UploadImageBean {
    private List<UploadImageData> data;

    public List<UploadImageData> getData() {
        return data;
    }
}
