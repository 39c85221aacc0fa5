package com.obratix.android.api;

/**
 * Arguments of one "webload" report (WebLoadReporter).
 */
class WebLoadArgs {

    CollectApi collectApi;
    String webType;
    String webUrl;
    int code;
    String message;
}
