package com.obratix.android.api;

/**
 * Arguments of one "create_role" report (CreateRoleReporter).
 */
class CreateRoleArgs {

    CollectApi collectApi;
    String roleId;
    String code;
}
