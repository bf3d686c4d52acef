/*
 * Mutable grid cell: unlike the parsed beans it has setters for the text, the alive flag and the
 * badge count, so cells can be built and updated in code.
 */
package app.com.kk_patient.bean;

/**
 * 我的页面的格子：文字、是否可用、角标
 */
public class TextWithImg {
    private String txt;
    private boolean alive;
    private int badge;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
