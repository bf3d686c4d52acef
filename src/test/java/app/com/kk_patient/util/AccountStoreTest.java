/*
 * Writes a token straight into the "loginMessage" preferences, then watches util.AccountDao see
 * one account and CookieUtil.AccountDao's clear() remove it.
 */
package app.com.kk_patient.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    /** Sign-out clears CookieUtil.AccountDao; auto-login checks util.AccountDao: one store. */
    @Test
    public void signOutClearEmptiesTheStoreAutoLoginChecks() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The token alone is enough for queryAll to report one account, as the next assertion
        // expects.
        ctx.getSharedPreferences("loginMessage", Context.MODE_PRIVATE).edit().putString("token", "t1").commit();
        assertEquals(1, new AccountDao(ctx).queryAll().size());
        new CookieUtil.AccountDao(ctx).clear();
        assertEquals(0, new AccountDao(ctx).queryAll().size());
    }
}
