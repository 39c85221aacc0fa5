package com.obratix.android.api;

import java.util.Map;

/**
 * Arguments of one report under a caller-chosen actionname (PublicEventReporter).
 */
class PublicEventArgs {

    CollectApi collectApi;
    String actionName;
    Map<String, Object> extras;
}
