/*
 * Builds the report record sent to the upload service and mirrored by the database columns. It
 * combines caller identifiers, device details, channel and session data. Fields that the collector
 * or service do not set keep the defaults given here. Helper methods regenerate the report time,
 * login and request UUIDs and move the client counter. clone produces the copies handed to the
 * service.
 */
package com.obratix.android.dc.domain.model;

import com.obratix.android.dc.domain.interfaces.RequestParamsField;

import java.util.UUID;

public class DataUpModel implements Cloneable{

	/**
	 * The only field without RequestParamsField; it pairs with the table's _id column.
	 */
	private int id;

	@RequestParamsField(enabled = true)
	private String merchant_id;

	@RequestParamsField(enabled = true)
	private String server_id;

	@RequestParamsField(enabled = true)
	private String app_id;

	@RequestParamsField(enabled = true)
	private String uid;

	@RequestParamsField(enabled = true)
	private String ver;

	@RequestParamsField(enabled = true)
	private String channel_id;

	/**
	 * dCInit sets this to 2 when the channel comes from manifest metadata, and to 1 when it falls
	 * back to the asset file or "1".
	 */
	@RequestParamsField(enabled = true)
	private int sdk_log_type = 1;

	@RequestParamsField(enabled = true)
	private String sdk_ver="1.0.6";

	/**
	 * handleDevice also sets platform to 3.
	 */
	@RequestParamsField(enabled = true)
	private int platform=3;

	@RequestParamsField(enabled = true)
	private int net;

	@RequestParamsField(enabled = true)
	private int operators;

	@RequestParamsField(enabled = true)
	private String model;

	@RequestParamsField(enabled = true)
	private String pf_ver;

	@RequestParamsField(enabled = true)
	private String udid;

	@RequestParamsField(enabled = true)
	private String dp;

	/**
	 * Matches DeviceInfoModel, which also only ever sets "0".
	 */
	@RequestParamsField(enabled = true)
	private String idfa="0";

	@RequestParamsField(enabled = true)
	private String action_name="heartbeat";

	@RequestParamsField(enabled = true)
	private String report_time;

	@RequestParamsField(enabled = true)
	private String login_uuid;

	@RequestParamsField(enabled = true)
	private String client_request_uuid;

	@RequestParamsField(enabled = true)
	private boolean real_time = true;

	/**
	 * Reset to 0 by newLogin_uuid and by appOnline when the user or server changes;
	 * clientCountIncrease adds one.
	 */
	@RequestParamsField(enabled = true)
	private long client_count =0;

	/**
	 * 1000 * 60 * 2 = 120000 milliseconds, that is two minutes.
	 */
	@RequestParamsField(enabled = true)
	private long interval_time=1000*60*2;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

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
	
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	
	public int getSdk_log_type() {
		return sdk_log_type;
	}
	public void setSdk_log_type(int sdk_log_type) {
		this.sdk_log_type = sdk_log_type;
	}
	
	public String getSdk_ver() {
		return sdk_ver;
	}
	public void setSdk_ver(String sdk_ver) {
		this.sdk_ver = sdk_ver;
	}
	
	public int getPlatform() {
		return platform;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	
	public int getNet() {
		return net;
	}
	public void setNet(int net) {
		this.net = net;
	}
	
	public int getOperators() {
		return operators;
	}
	public void setOperators(int operators) {
		this.operators = operators;
	}
	
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	
	public String getPf_ver() {
		return pf_ver;
	}
	public void setPf_ver(String pf_ver) {
		this.pf_ver = pf_ver;
	}
	
	public String getUdid() {
		return udid;
	}
	public void setUdid(String udid) {
		this.udid = udid;
	}
	
	public String getDp() {
		return dp;
	}
	public void setDp(String dp) {
		this.dp = dp;
	}
	
	public String getIdfa() {
		return idfa;
	}
	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}
	
	public String getAction_name() {
		return action_name;
	}
	public void setAction_name(String action_name) {
		this.action_name = action_name;
	}
	
	public boolean isReal_time() {
		return real_time;
	}
	
	public String getReport_time() {
		return report_time;
	}
	
	public String getLogin_uuid() {
		return login_uuid;
	}
	
	public void setReport_time(String report_time) {
		this.report_time = report_time;
	}
	
	public void setLogin_uuid(String login_uuid) {
		this.login_uuid = login_uuid;
	}
	
	/**
	 * Stores System.currentTimeMillis() as a decimal string, not as a number.
	 */
	public void newReport_time(){
		this.report_time=String.valueOf(System.currentTimeMillis());
	}
	/**
	 * Produces an upper-case 36-character random UUID and resets client_count, so a new login
	 * starts counting from 0.
	 */
	public void newLogin_uuid(){
		this.login_uuid=UUID.randomUUID().toString().toUpperCase();
		this.client_count = 0;
	}

	public String getClient_request_uuid() {
		return client_request_uuid;
	}
	
	public void setClient_request_uuid(String client_request_uuid) {
		this.client_request_uuid = client_request_uuid;
	}
	
	/**
	 * Unlike newLogin_uuid, this leaves client_count unchanged.
	 */
	public void newRequest_uuid(){
		this.client_request_uuid = UUID.randomUUID().toString().toUpperCase();
	}
	
	public void clientCountIncrease(){
		this.client_count++;
	}
	
	/**
	 * Returns the same value as isReal_time.
	 */
	public boolean getReal_time() {
		return real_time;
	}
	
	public void setReal_time(boolean real_time) {
		this.real_time = real_time;
	}
	
	public long getClient_count() {
		return client_count;
	}
	
	public void setClient_count(long client_count) {
		this.client_count = client_count;
	}

	public long getInterval_time() {
		return interval_time;
	}

	public void setInterval_time(long interval_time) {
		this.interval_time = interval_time;
	}


	/**
	 * Object.clone makes a shallow copy. Every field is a primitive or an immutable String, so the
	 * copy shares no mutable state with the original.
	 */
	@Override
	public DataUpModel clone() throws CloneNotSupportedException {
		return (DataUpModel) super.clone();
	}

	
}
