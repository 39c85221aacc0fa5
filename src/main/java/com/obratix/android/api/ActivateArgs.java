package com.obratix.android.api;

/**
 * Arguments of one "activate" report (ActivateReporter).
 */
class ActivateArgs {

    CollectApi collectApi;
    String code;
}
