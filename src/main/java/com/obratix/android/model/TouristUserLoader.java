package com.obratix.android.model;

import android.content.Context;

/**
 * The signed-in tourist saved in the SDK's prefs.
 */
public class TouristUserLoader extends SavedUserLoader<TouristUserParceable> {

    public TouristUserLoader(Context context) {
        super(context, "obratix_tourist_user");
    }

    @Override
    TouristUserParceable newUser() {
        return new TouristUserParceable();
    }
}
