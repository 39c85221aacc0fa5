/*
 * Gathers device and environment details for the report record. handleDevice fills every field in
 * one pass from the connectivity service, a device JSON reader, the display and the package
 * manager. The collector then copies them into DataUpModel. Each lookup has its own fallback, so a
 * missing value becomes a fixed code or placeholder rather than an error. The exception is the
 * device ID, which is used as returned.
 */
package com.obratix.android.dc.domain.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obratix.android.dc.utils.DeviceIdReader;
import com.obratix.android.dc.utils.DeviceJsonReader;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

public class DeviceInfoModel {
    private int platform;
    private int net;
    private int operators;
    private String model;
    private String pf_ver;
    private String udid;
    private String dp;
    private String idfa = "0";
    private String ver;

    public int getPlatform() {
        return this.platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getNet() {
        return this.net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public int getOperators() {
        return this.operators;
    }

    public void setOperators(int operators) {
        this.operators = operators;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPf_ver() {
        return this.pf_ver;
    }

    public void setPf_ver(String pf_ver) {
        this.pf_ver = pf_ver;
    }

    public String getUdid() {
        return this.udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getDp() {
        return this.dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String getIdfa() {
        return this.idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getVer() {
        return this.ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Each of the three JSON-based readers builds its own DeviceJsonReader, so one call creates
     * three readers.
     */
    public void handleDevice(Activity context) {
        this.platform = 3;
        this.net = getNetworkType(context);
        this.operators = getOperatorType(context);
        this.model = readModelName(context);
        this.pf_ver = readPfVer(context);
        // All whitespace is removed from the device ID; for example "ab c\n" becomes "abc".
        this.udid = DeviceIdReader.getDeviceId(context).replaceAll("\\s*|\t|\r|\n", "");
        this.dp = getDisplaySize(context);
        this.ver = readVersionName(context);
        this.idfa = "0";
    }

    /**
     * Returns width*height in pixels, for example "1080*1920", or "none * none" if the window
     * lookup throws.
     */
    private String getDisplaySize(Activity activity) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return "none * none";
        }
    }

    // 1: 2G (GPRS), 2: EDGE, 3: 3G/4G, 4: wifi, 5: other or offline
    private int getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Kept as a digit string and parsed at the end; starting at "5" covers a null or
        // disconnected network. Only digit literals are ever assigned, so parseInt cannot fail.
        String net = "5";
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // Only mobile and wifi are mapped. Any other type stays 5, even when connected.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // GPRS and EDGE get their own codes. CDMA and unlisted subtypes fall to 5.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            net = "1";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            net = "2";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            net = "3";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            net = "5";
                            break;
                        default:
                            net = "5";
                            break;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    net = "4";
                    break;
            }
        }
        return Integer.parseInt(net);
    }

    /**
     * Reads the ProvidersName entry from the device JSON. A missing key, or a null object whose
     * getString throws, is caught and leaves "UNKNOWN". Three known provider names map to 1, 2 and
     * 3, and any other value stays 5.
     */
    private int getOperatorType(Context context) {
        int operatorType = 5;
        JSONObject jsonObject = new DeviceJsonReader(context).getDeviceJson();
        String providerName = "UNKNOWN";
        try {
            providerName = jsonObject.getString("ProvidersName");
        } catch (Exception e) {
        }
        if (!providerName.equals("UNKNOWN")) {
            if (providerName.equals("CHINA_MOBILE")) {
                operatorType = 1;
            } else if (providerName.equals("CHINA_UNICOM")) {
                operatorType = 2;
            } else if (providerName.equals("CHINA_TELCOM")) {
                operatorType = 3;
            }
        }
        return operatorType;
    }

    /**
     * Reads the "model" entry and falls back to "other_android" when the key is absent or the read
     * throws.
     */
    private String readModelName(Context context) {
        String pfModel = "other_android";
        JSONObject jsonObject = new DeviceJsonReader(context).getDeviceJson();
        try {
            pfModel = jsonObject.getString("model");
        } catch (Exception e) {
        }
        return pfModel;
    }

    /**
     * Reads the "release" entry and falls back to "other_pf_ver" in the same way.
     */
    private String readPfVer(Context context) {
        String pfVer = "other_pf_ver";
        JSONObject jsonObject = new DeviceJsonReader(context).getDeviceJson();
        try {
            pfVer = jsonObject.getString("release");
        } catch (Exception e) {
        }
        return pfVer;
    }

    /**
     * Returns "" when the package lookup fails.
     */
    private String readVersionName(Context context) {
        String versionName = "";
        PackageManager manager = context.getPackageManager();
        try {
            // Flag 0 requests no extra package data, only the basic PackageInfo that holds
            // versionName.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return versionName;
    }
}
