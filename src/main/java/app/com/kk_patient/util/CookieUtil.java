/*
 * Only nests an empty AccountDao subclass, so CookieUtil.AccountDao behaves exactly like
 * util.AccountDao.
 */
package app.com.kk_patient.util;

import android.content.Context;

/**
 * 登录 cookie 相关；账号存储与 util.AccountDao 是同一份
 */
public class CookieUtil {

    public static class AccountDao extends app.com.kk_patient.util.AccountDao {
        public AccountDao(Context context) {
            super(context);
        }
    }
}
