/*
 * Holds two strings, imageUrl and imgAbbUrl, set and read through plain accessors; nothing here
 * checks or loads them.
 */
package app.com.kk_patient.bean;

public class FileData {

    private String imageUrl;
    private String imgAbbUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImgAbbUrl() {
        return imgAbbUrl;
    }

    public void setImgAbbUrl(String imgAbbUrl) {
        this.imgAbbUrl = imgAbbUrl;
    }
}
