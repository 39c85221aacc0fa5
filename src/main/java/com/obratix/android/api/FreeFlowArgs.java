package com.obratix.android.api;

import com.obratix.android.model.ActionCallback;

/**
 * Arguments of one "free_flow" report (FreeFlowReporter); info may be null.
 */
class FreeFlowArgs {

    CollectApi collectApi;
    int code;
    String message;
    String sourceUrl;
    ActionCallback info;
}
