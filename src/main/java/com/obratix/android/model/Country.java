package com.obratix.android.model;

/**
 * A country the server lists for phone numbers.
 */
public class Country {

    public int id;
    public String cname;
    public int countryCode;

    public Country(int id, String cname, int countryCode) {
        this.id = id;
        this.cname = cname;
        this.countryCode = countryCode;
    }
}
