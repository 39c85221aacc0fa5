package com.obratix.android.api;

import android.content.Context;

import java.util.Map;

/**
 * A cached report resent as it is (RawUrlReporter): its context and complete params.
 */
class RawUrlArgs {

    Context context;
    Map<String, String> params;
}
