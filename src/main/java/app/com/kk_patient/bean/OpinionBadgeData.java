/*
 * Read-only unread count held as an int, so it defaults to 0.
 */
package app.com.kk_patient.bean;

/**
 * 未读反馈数 {data:int}
 */
public class OpinionBadgeData {
    private int data;

    public int getData() {
        return data;
    }
}
