package com.obratix.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The settings of this SDK session: the game's ids given at init, the channel, the zone and role
 * last notified, and device values. All static; filled by init, the launchers and the activities.
 */
public final class SdkConfig {

    public static String appId = "";
    public static String gameId;
    public static String merchantId;
    public static String serverId;
    public static String key;
    public static String appKey;
    public static String pkgId;
    public static String channel;
    public static String token;
    public static String version;
    public static String sdkVersion;
    public static String zoneId;
    public static String roleId;
    public static String deviceToken;
    public static String sdkDeviceId;
    public static String deviceInfo;
    public static String wxAppId;
    public static boolean landscape;

    private SdkConfig() {
    }

    public static void init(Activity activity, String appId, String gameId, String channelId, String pkgId,
            String sdkName, String sdkVersion, boolean isBiliSdk, String version) {
        SdkConfig.appId = appId;
        SdkConfig.gameId = gameId;
        SdkConfig.channel = channelId;
        SdkConfig.pkgId = pkgId;
        SdkConfig.sdkVersion = sdkVersion;
        SdkConfig.version = version;
        SdkConfig.landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The channel named by the asset distributor.txt, else the channel given at init. */
    public static String getChannel(Activity activity) {
        String cid = readAsset(activity, "distributor.txt");
        return TextUtils.isEmpty(cid) ? channel : cid;
    }

    /** A JSON description of the device: maker, model and Android version. */
    public static String getDeviceInfo(Activity activity) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return info.toString();
    }

    /** The trimmed text of an asset of the host app, or null when it does not exist. */
    public static String readAsset(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
