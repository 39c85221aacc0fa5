package com.obratix.android.model;

/**
 * A signed-in tourist (guest): the session and profile of SignedInUser.
 */
public class TouristUserParceable extends SignedInUser {
}
