package com.obratix.android.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private boolean loggedInWith(long uid, String token, long expireIn) {
        UserParcelable u = new UserParcelable();
        u.uid_long = uid;
        u.access_token = token;
        u.expire_in = expireIn;
        new UserLoader(ctx).saveUser(u);
        return UserHelper.getInstance().checkIsLogined(ctx);
    }

    @Test
    public void expiredOrIncompleteSessionIsNotLoggedIn() {
        long later = System.currentTimeMillis() + 60000L;
        assertTrue(loggedInWith(42L, "tok", later));
        assertFalse(loggedInWith(42L, "tok", System.currentTimeMillis() - 1L));
        assertFalse(loggedInWith(42L, "", later));
        assertFalse(loggedInWith(0L, "tok", later));
    }
}
