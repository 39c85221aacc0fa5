/*
 * Reports a role creation as a GET. reportCreateRole writes actionname "create_role", role_id and
 * code into outer.collectApi.params. It then appends the whole map to the URL with a trailing "&"
 * and sends it through HttpManager.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class CreateRoleReporter extends RequestTask {

    final CreateRoleArgs outer;

    CreateRoleReporter(CreateRoleArgs outer) {
        this.outer = outer;
    }

    public Void reportCreateRole(String url) {
        Uri.Builder uriBuilder = Uri.parse(url)
                .buildUpon();
        outer.collectApi.params.put("actionname", "create_role");
        // roleId is stored as it is. code, by contrast, falls back to "" when null or empty.
        outer.collectApi.params.put("role_id", outer.roleId);
        outer.collectApi.params.put("code", TextUtils.isEmpty(outer.code) ? "" : outer.code);
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        String webCreateRoleUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webCreateRoleUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        // The response is dropped, and the method returns null.
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportCreateRole(url);
    }

}
