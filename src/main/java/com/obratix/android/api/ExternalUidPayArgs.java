package com.obratix.android.api;

/**
 * Arguments of one "pay" report that carries external_uid (ExternalUidPayReporter).
 */
class ExternalUidPayArgs extends PayArgsBase {

    String externalUid;
}
