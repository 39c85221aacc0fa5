package com.obratix.android.api;

/**
 * Arguments of one "login" report (LoginReporter).
 */
class LoginArgs {

    CollectApi collectApi;
    int res;
    int code;
    String message;
}
