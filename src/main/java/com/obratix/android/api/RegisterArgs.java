package com.obratix.android.api;

/**
 * Arguments of one "reg" report (RegisterReporter).
 */
class RegisterArgs {

    CollectApi collectApi;
    int res;
    int code;
    String message;
}
