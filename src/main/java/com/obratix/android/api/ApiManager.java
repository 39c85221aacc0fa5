package com.obratix.android.api;

import android.app.Activity;

import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.buvid.BuvidProvider;
import com.obratix.android.model.SdkConfig;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK start-up on the server side: the shared HTTP client, the device id, the init config from the
 * server (retry interval and pay query delay into ApiConfig) and the channel.
 */
public class ApiManager {

    private static final ApiManager instance = new ApiManager();

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return instance;
    }

    /** Builds the one HTTP client of the api package. */
    public void init(Activity activity) {
        HttpManager.client();
    }

    /** Makes the device id every server call sends. */
    public void setup(Activity activity) {
        BuvidProvider.get(activity);
    }

    /** Fetches the init config named configKey and applies it to ApiConfig. */
    public void init(Activity activity, String configKey) throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = ObraTixApi.params(activity);
        params.put("config_key", ObraTixApi.str(configKey));
        String response = ObraTixApi.post(ObraTixApi.INIT, params);
        try {
            JSONObject jo = ObraTixAuth.checkIsJSONObject(response);
            ObraTixAuth.checkJSONResponse(jo);
            ApiConfig config = ApiConfig.getInstance();
            config.setRetryInterval(jo.optLong("retry_interval", config.getRetryInterval()));
            config.setPayQueryDelay(jo.optLong("pay_query_delay", config.getPayQueryDelay()));
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /** Takes the channel from the host app's distributor.txt asset, when it has one. */
    public void loadChannel(Activity activity) {
        SdkConfig.channel = SdkConfig.getChannel(activity);
    }
}
