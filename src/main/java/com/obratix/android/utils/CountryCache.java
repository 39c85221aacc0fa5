package com.obratix.android.utils;

import com.obratix.android.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * The last country list the server sent.
 */
public final class CountryCache {

    public static final List<Country> countries = new ArrayList<Country>();

    private CountryCache() {
    }
}
