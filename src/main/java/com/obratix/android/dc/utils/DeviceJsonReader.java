package com.obratix.android.dc.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

/**
 * The device facts DeviceInfoModel reads: ProvidersName, model and release. Never throws.
 */
public class DeviceJsonReader {

	private final Context context;

	public DeviceJsonReader(Context context) {
		this.context = context;
	}

	public JSONObject getDeviceJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("ProvidersName", providersName());
			json.put("model", Build.MODEL);
			json.put("release", Build.VERSION.RELEASE);
			return json;
		} catch (Exception e) {
			return null;
		}
	}

	/** From the SIM operator's MCC+MNC: the three Chinese carriers by name, else UNKNOWN. */
	private String providersName() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		if (op == null) {
			return "UNKNOWN";
		}
		switch (op) {
			case "46000": case "46002": case "46004": case "46007": case "46008":
				return "CHINA_MOBILE";
			case "46001": case "46006": case "46009":
				return "CHINA_UNICOM";
			case "46003": case "46005": case "46011":
				return "CHINA_TELCOM";
			default:
				return "UNKNOWN";
		}
	}
}
