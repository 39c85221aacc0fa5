/*
 * Keeps one shared collector that, once initialised with caller parameters and device details,
 * binds DcUpService and hands it a copy of the assembled DataUpModel. dCInit fills dataUp and then
 * calls appOnline. appOnline either binds the service or, if already bound, restarts or re-feeds
 * it. DataCollectConnection sets and clears upService from the binding callbacks. appOffline stops
 * reporting, and appDestory unbinds and drops the shared instance.
 */
package com.obratix.android.dc;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.obratix.android.dc.domain.model.DataParamsModel;
import com.obratix.android.dc.domain.model.DataUpModel;
import com.obratix.android.dc.domain.model.DeviceInfoModel;
import com.obratix.android.dc.service.DcUpService;
import com.obratix.android.dc.service.ServiceBinder;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.dc.utils.ModelEncoder;

public class DataCollect {
	
	/**
	 * Created lazily by getInstance; appDestory sets it back to null, so the next getInstance
	 * builds a fresh collector with a new DataUpModel.
	 */
	private static DataCollect instance=null;

	/**
	 * The second null check inside the class lock stops two threads that both saw null from each
	 * constructing a collector.
	 */
	public static DataCollect getInstance() {
		if (instance == null) {
			synchronized (DataCollect.class) {
				if (instance == null) {
					instance = new DataCollect();
				}
			}
		}
		return instance;
	}
    
	
	public Activity activity;
	/**
	 * The service only ever receives clones of this model, so edits made here reach it only
	 * through a later transData call.
	 */
	DataUpModel dataUp;
	/**
	 * Set and cleared by DataCollectConnection. While it is null, appOnline binds the service
	 * instead of restarting it.
	 */
	ServiceBinder upService=null;
	private Object lock = new Object();
	
	
	/**
	 * One connection object serves both bindService and unbindService, because unbinding must pass
	 * the same instance used to bind.
	 */
	private ServiceConnection serviceConnection=new DataCollectConnection(this);
	
	
	public DataCollect(){
		dataUp=new DataUpModel();
	}

	/**
	 * If checkParams returns an empty string, the parameters are valid and dataUp is filled.
	 * Otherwise the missing names are reported and dataUp is left untouched. In both cases
	 * appOnline runs afterwards, and it does nothing while activity is still null.
	 */
	public void dCInit(Activity act,DataParamsModel params){
		try {
			synchronized (lock) {
				String missingParams = ModelEncoder.getInstance().checkParams(params);
				if(TextUtils.isEmpty(missingParams)){
					activity=act;

					ModelEncoder.getInstance().init(act);
					ModelEncoder.getInstance().copyParams(dataUp, params);
					DeviceInfoModel deviceInfo = new DeviceInfoModel();
					deviceInfo.handleDevice(act);
					ModelEncoder.getInstance().copyDeviceInfo(dataUp, deviceInfo);

					// Also resets client_count to 0, so each init starts a new count.
					dataUp.newLogin_uuid();
					
					// Exceptions from getMetaData are swallowed here, and the finally block still
					// fills channel_id. A metadata value wins and gets sdk_log_type 2. Otherwise
					// distributor.txt, then "1", is used with sdk_log_type 1.
					try {
						Object metaChannel = ModelEncoder.getInstance().getMetaData(act, "BILIGAME_CHANNELID");
						if(metaChannel!=null){
							dataUp.setChannel_id(String.valueOf(metaChannel));
							dataUp.setSdk_log_type(2);
						}
					} catch (Exception e) {
					}finally{
						// no channel in the metadata: use distributor.txt, else the default channel
						if(TextUtils.isEmpty(dataUp.getChannel_id())){
							String channelID = ModelEncoder.getInstance().readAssetFile(act,"distributor.txt");
							if(!TextUtils.isEmpty(channelID)){
								dataUp.setChannel_id(channelID);
							}else{
								dataUp.setChannel_id("1");
							}
							dataUp.setSdk_log_type(1);
						}
					}
					
				}else{
					ModelEncoder.getInstance().reportParamsError(act, missingParams);
				}
			}
			
			appOnline();
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		
	}

	/**
	 * With no binding, it binds with BIND_AUTO_CREATE and the data follows in onServiceConnected.
	 * If bound and the uid and server_id are unchanged (two nulls count as equal), the service is
	 * just started. Otherwise reporting stops, client_count goes to 0 and a fresh clone is sent.
	 */
	public void appOnline(){
		try {
			synchronized (lock) {
				if(activity!=null){
					if(upService==null){
						LogUtils.e("startService");
						Intent intent=new Intent(activity, DcUpService.class);
						activity.bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
					}else{
						DataUpModel oldDataUp = upService.getData();
						if(TextUtils.equals(dataUp.getUid(),oldDataUp.getUid())
								&&TextUtils.equals(dataUp.getServer_id(), oldDataUp.getServer_id())){
							upService.start();
						}else{
							upService.stopReporting();
							dataUp.setClient_count(0);
							try {
								upService.transData(dataUp.clone());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		
	}
	
	/**
	 * Acts only while bound, and does not take the lock.
	 */
	public void appOffline(){
		try {
			if(activity!=null&&upService!=null){
				upService.stop();
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		
	}
	
	public void appDestory(){
		try {
			if(activity!=null){
				activity.unbindService(serviceConnection);
				activity=null;
			}
			instance=null;
			upService=null;
			dataUp=null;
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}

	
	
}
