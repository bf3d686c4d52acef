/*
 * Read-only wrapper for a response whose data is a single string.
 */
package app.com.kk_patient.bean;

/**
 * 只带一个字符串的返回 {data:String}
 */
public class DataString {
    private String data;

    public String getData() {
        return data;
    }
}
