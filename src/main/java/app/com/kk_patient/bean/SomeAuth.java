package app.com.kk_patient.bean;

/**
 * SomeAuthBean 的 data，没有调用方读取它的字段
 */
public class SomeAuth {
}
