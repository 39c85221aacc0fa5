package com.obratix.android.api;

/**
 * Arguments of one "anti" report (AntiAddictionReporter).
 */
class AntiAddictionArgs {

    CollectApi collectApi;
    String code;
    String message;
}
