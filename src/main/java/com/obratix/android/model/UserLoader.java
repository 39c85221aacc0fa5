package com.obratix.android.model;

import android.content.Context;

/**
 * The signed-in account saved in the SDK's prefs.
 */
public class UserLoader extends SavedUserLoader<UserParcelable> {

    public UserLoader(Context context) {
        super(context, "obratix_user");
    }

    @Override
    UserParcelable newUser() {
        return new UserParcelable();
    }
}
