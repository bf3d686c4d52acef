package app.com.kk_patient.bean;

/**
 * Holds two image URL strings, imageUrl and imgAbbUrl, with plain accessors; both stay null until
 * set and are never validated.
 */
public class UploadImageData {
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
