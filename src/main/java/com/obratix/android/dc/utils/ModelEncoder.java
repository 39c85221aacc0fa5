package com.obratix.android.dc.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.dc.domain.interfaces.NeedField;
import com.obratix.android.dc.domain.interfaces.RequestParamsField;
import com.obratix.android.dc.domain.model.DataParamsModel;
import com.obratix.android.dc.domain.model.DataUpModel;
import com.obratix.android.dc.domain.model.DeviceInfoModel;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * Checks, copies and URL-encodes the data-collect models by their annotated fields. Stateless, so
 * any thread may use it.
 */
public class ModelEncoder {

	private static final ModelEncoder instance = new ModelEncoder();

	public static ModelEncoder getInstance() {
		return instance;
	}

	/**
	 * Returns "" when every @NeedField of params is set, else the names of the missing ones.
	 */
	public String checkParams(DataParamsModel params) {
		if (params == null) {
			return "params";
		}
		StringBuilder missing = new StringBuilder();
		for (Field field : DataParamsModel.class.getDeclaredFields()) {
			if (field.getAnnotation(NeedField.class) == null) {
				continue;
			}
			Object value = read(field, params);
			if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
				if (missing.length() > 0) {
					missing.append(',');
				}
				missing.append(field.getName());
			}
		}
		return missing.toString();
	}

	/** Nothing to set up: encoding needs no context. */
	public void init(Context context) {
	}

	public void copyParams(DataUpModel dst, DataParamsModel src) {
		dst.setMerchant_id(src.getMerchant_id());
		dst.setServer_id(src.getServer_id());
		dst.setApp_id(src.getApp_id());
		dst.setUid(src.getUid());
	}

	/** Copies the device fields, which have the same names in both models. */
	public void copyDeviceInfo(DataUpModel dst, DeviceInfoModel src) {
		for (Field from : DeviceInfoModel.class.getDeclaredFields()) {
			try {
				Field to = DataUpModel.class.getDeclaredField(from.getName());
				to.setAccessible(true);
				to.set(dst, read(from, src));
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// a field DataUpModel does not carry
			}
		}
	}

	public Object getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		Bundle bundle = info.metaData;
		return bundle == null ? null : bundle.get(key);
	}

	/** The asset's text, trimmed, or null when it cannot be read. */
	public String readAssetFile(Context context, String name) {
		return SdkConfig.readAsset(context, name);
	}

	public void reportParamsError(Context context, String missing) {
		LogUtils.e("DataCollect params missing: " + missing);
	}

	/** Copies every request field but action_name from src; a null src leaves dst as it is. */
	public void fillCommon(DataUpModel dst, DataUpModel src) {
		if (src == null) {
			return;
		}
		for (Field field : DataUpModel.class.getDeclaredFields()) {
			if (field.getAnnotation(RequestParamsField.class) == null || "action_name".equals(field.getName())) {
				continue;
			}
			try {
				field.set(dst, read(field, src));
			} catch (IllegalAccessException e) {
				LogUtils.printExceptionStackTrace(e);
			}
		}
	}

	/** The enabled request fields as a query string (no leading '?'), in declaration order. */
	public String encode(DataUpModel model) {
		if (model == null) {
			return "";
		}
		StringBuilder query = new StringBuilder();
		for (Field field : DataUpModel.class.getDeclaredFields()) {
			RequestParamsField annotation = field.getAnnotation(RequestParamsField.class);
			if (annotation == null || !annotation.enabled()) {
				continue;
			}
			Object value = read(field, model);
			if (query.length() > 0) {
				query.append('&');
			}
			try {
				query.append(field.getName()).append('=')
						.append(value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				LogUtils.printExceptionStackTrace(e);
			}
		}
		return query.toString();
	}

	private static Object read(Field field, Object target) {
		try {
			field.setAccessible(true);
			return field.get(target);
		} catch (IllegalAccessException e) {
			return null;
		}
	}
}
