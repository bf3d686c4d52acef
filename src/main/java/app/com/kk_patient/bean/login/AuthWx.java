package app.com.kk_patient.bean.login;

/**
 * 绑定手机号后的授权结果，与 AuthResponse 同为授权登录的返回，调用方只读 code
 */
public class AuthWx extends AuthResponse {
}
