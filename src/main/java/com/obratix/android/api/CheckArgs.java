package com.obratix.android.api;

/**
 * Arguments of one "check" report (CheckReporter).
 */
class CheckArgs {

    CollectApi collectApi;
    String res;
    String localCheck;
    String serverCheck;
    String method;
    String content;
}
