package app.com.kk_patient.bean;

/**
 * StayStatusBean 的 data，没有调用方读取它的字段
 */
public class StayStatus {
}
