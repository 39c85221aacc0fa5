package com.obratix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.model.SignedInUser;
import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;

/**
 * Answers who is signed in from the saved account and the saved tourist. A session counts while
 * it has a uid and an access token whose expiry (epoch ms) is still ahead.
 */
public class UserHelper {

    private static final UserHelper INSTANCE = new UserHelper();

    private UserHelper() {
    }

    public static UserHelper getInstance() {
        return INSTANCE;
    }

    public UserHelper init(Activity activity) {
        return this;
    }

    public boolean checkIsLogined(Context context) {
        return isValid(new UserLoader(context).load());
    }

    public boolean checkIsTouristLogined(Context context) {
        return checkIsTouristLogined(new TouristUserLoader(context).load());
    }

    public boolean checkIsTouristLogined(TouristUserParceable tourist) {
        return isValid(tourist);
    }

    /** Signs the account out: its saved session is forgotten. */
    public void loginoutUser(Context context) {
        new UserLoader(context).clear();
    }

    /** Signs the tourist out: its saved session is forgotten. */
    public void loginoutTourist(Context context) {
        new TouristUserLoader(context).clear();
    }

    public boolean isRealNameAuth(Context context) {
        UserParcelable user = new UserLoader(context).load();
        return user != null && user.realname_verified == 1;
    }

    public boolean isTourRealNameAuth(Context context) {
        TouristUserParceable tourist = new TouristUserLoader(context).load();
        return tourist != null && tourist.realname_verified == 1;
    }

    private static boolean isValid(SignedInUser user) {
        return user != null && user.uid_long != 0L && !TextUtils.isEmpty(user.access_token)
                && user.expire_in > System.currentTimeMillis();
    }
}
