package com.obratix.android.api;

/**
 * Arguments of one "error_log" report (ErrorLogReporter).
 */
class ErrorLogArgs {

    CollectApi collectApi;
    String errorLog;
}
