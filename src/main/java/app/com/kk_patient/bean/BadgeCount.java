/*
 * Read-only count; it is an int, so a missing value reads as 0.
 */
package app.com.kk_patient.bean;

/**
 * 未处理数量 {data:int}
 */
public class BadgeCount {
    private int data;

    public int getData() {
        return data;
    }
}
