package com.obratix.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final UserHelper helper = UserHelper.getInstance();

    private static UserParcelable user(long uid, String token, long expireIn, int realname) {
        UserParcelable u = new UserParcelable();
        u.uid_long = uid;
        u.access_token = token;
        u.expire_in = expireIn;
        u.realname_verified = realname;
        return u;
    }

    @Test
    public void savedAccountIsLoggedInUntilLogout() {
        new UserLoader(ctx).saveUser(user(42L, "tok", System.currentTimeMillis() + 60000L, 1));

        assertTrue(helper.checkIsLogined(ctx));
        assertFalse(helper.checkIsTouristLogined(ctx));
        assertTrue(helper.isRealNameAuth(ctx));
        assertEquals("tok", new UserLoader(ctx).load().access_token);

        helper.loginoutUser(ctx);
        assertFalse(helper.checkIsLogined(ctx));
        assertFalse(helper.isRealNameAuth(ctx));
        assertNull(new UserLoader(ctx).load());
        assertEquals(0L, new UserLoader(ctx).loadUser().uid_long);
    }

    @Test
    public void expiredOrIncompleteSessionIsNotLoggedIn() {
        long later = System.currentTimeMillis() + 60000L;
        new UserLoader(ctx).saveUser(user(42L, "tok", System.currentTimeMillis() - 1L, 0));
        assertFalse(helper.checkIsLogined(ctx));
        new UserLoader(ctx).saveUser(user(42L, "", later, 0));
        assertFalse(helper.checkIsLogined(ctx));
        new UserLoader(ctx).saveUser(user(0L, "tok", later, 0));
        assertFalse(helper.checkIsLogined(ctx));
    }

    @Test
    public void touristIsKeptApartFromTheAccount() {
        new UserLoader(ctx).saveUser(user(42L, "tok", System.currentTimeMillis() + 60000L, 1));
        TouristUserParceable t = new TouristUserParceable();
        t.uid_long = 7L;
        t.access_token = "ttok";
        t.expire_in = System.currentTimeMillis() + 60000L;
        new TouristUserLoader(ctx).saveUser(t);

        assertTrue(helper.checkIsTouristLogined(ctx));
        assertTrue(helper.checkIsTouristLogined(new TouristUserLoader(ctx).loadUser()));
        assertFalse(helper.isTourRealNameAuth(ctx));

        helper.loginoutTourist(ctx);
        assertFalse(helper.checkIsTouristLogined(ctx));
        assertFalse(helper.checkIsTouristLogined(new TouristUserLoader(ctx).loadUser()));
        assertTrue(helper.checkIsLogined(ctx));
    }
}
