package app.com.kk_patient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存的登录账号：登录成功后 token 与 H5 cookie 存在 "loginMessage" 中，
 * 这里只是它们的读取/清除入口，有 token 即视为有一个已保存的账号。
 */
public class AccountDao {

    private SharedPreferences prefs;

    public AccountDao(Context context) {
        prefs = context.getSharedPreferences("loginMessage", Context.MODE_PRIVATE);
    }

    /**
     * 返回已保存的登录 token，没有登录过时为空列表
     */
    public List<String> queryAll() {
        // The list holds at most one token. An empty string counts as not logged in.
        List<String> accounts = new ArrayList<>();
        String token = prefs.getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            accounts.add(token);
        }
        return accounts;
    }

    /**
     * 删除保存的登录 token 和 cookie
     */
    public void clear() {
        // commit writes synchronously, so the token and cookie are gone when this returns.
        prefs.edit().remove("token").remove("cookie").commit();
    }
}
