/*
 * Holds the four identifiers the caller supplies before collection starts: merchant, server, app
 * and user. dCInit passes it to ModelEncoder.checkParams and, if that finds nothing missing,
 * copies it into DataUpModel. Each field is tagged NeedField with priority 2.
 */
package com.obratix.android.dc.domain.model;

import com.obratix.android.dc.domain.interfaces.NeedField;

import java.io.Serializable;

public class DataParamsModel implements Serializable {

	@NeedField(priority = 2)
	private String merchant_id;

	@NeedField(priority = 2)
	private String server_id;

	@NeedField(priority = 2)
	private String app_id;

	@NeedField(priority = 2)
	private String uid;
	/**
	 * Every field starts as null until its setter is called.
	 */
	public DataParamsModel() { }


	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}


}
