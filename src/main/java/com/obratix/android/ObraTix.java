/*
 * Singleton SDK entry point through which a game runs account, payment, role, zone and logging
 * requests. initialize builds the one instance; its private constructor loads the dynamic SDK and
 * device state, fills the static SdkConfig fields and starts an asynchronous init. Most request
 * methods start a new thread, get a JSON string from a fresh ActivityLauncher and map it onto the
 * listener. Result 1 goes to onSuccess with a Bundle, any other result goes to onFailed with the
 * server's error_code and error_msg, and empty or unparsable text goes to onError with 2001.
 * notifyZone writes SdkConfig.zoneId, and pay reads it, so pay reports 8001 until a zone has been
 * set.
 */
package com.obratix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.CollectApi2;
import com.obratix.android.api.CreateRoleRetryTask;
import com.obratix.android.buvid.BuvidInitializer;
import com.obratix.android.buvid.BuvidProvider;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dynamic.IBSGameSdk;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.helper.LoadingHelper;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.ActivityHolder;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.DeviceEnv;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PrefsUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request runs on a new thread, and the listener callbacks fire on that thread. Each thread
 * keeps its own result.
 */
public class ObraTix implements IBSGameSdk {

	/**
	 * The Activity given at construction; every launcher, dialog, loader and prefs call in this
	 * class uses it.
	 */
	Activity activity;
	/**
	 * Bound to the activity's main looper so showNetworkDialog can build its dialog on the UI
	 * thread from a background thread.
	 */
	private Handler mainHandler;
	/**
	 * Set once by initialize and never cleared here, so getInstance returns null until initialize
	 * has run.
	 */
	private static ObraTix instance;
	/**
	 * Guarded by freeUrlLock; once true, getFreeUrl skips checkConfig for the rest of the process,
	 * across all callers.
	 */
	private static boolean freeDataChecked = false;
	private static Object freeUrlLock = new Object();
	/**
	 * Called by login when the server answers result -2; it can stay null, and login checks for
	 * that.
	 */
	public ExitCallbackListener mExitListener;

	public static ObraTix getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the instance; later calls return it unchanged and ignore every
	 * argument, including both listeners. The application context is stored before the constructor
	 * runs so that code run during construction can reach it.
	 */
	public static ObraTix initialize(boolean isDebug, Activity activity, String appId, String gameId,
									   String channelId, String pkgId, InitCallbackListener initListener,
									   ExitCallbackListener exitListener) {
		if (instance == null) {
			AppContextHolder.set(activity.getApplicationContext());
			instance = new ObraTix(isDebug, activity, appId, gameId, channelId, pkgId, initListener, exitListener);
		}

		return instance;
	}

	public Activity getContext() {
		return activity;
	}

	// 初始化
	@SuppressLint("NewApi")
	private ObraTix(boolean isDebug, final Activity activity, String appId, String gameId, String channelId, String pkgId,
					  final InitCallbackListener listener, ExitCallbackListener exitListener) {
		try {
			// A failure to load the native library is swallowed, so construction goes on without
			// it.
			System.loadLibrary("bsutils");
		} catch (Throwable t) {
		}

		// appKey is filled from gameId, not appId; pay later passes SdkConfig.appKey to
		// CollectApi.
		SdkConfig.appKey = gameId;
		ActivityHolder.set(activity);
		// The dynamic SDK must be loaded before DynamicLoader.constants is read on the next line
		// and before the request methods use DynamicLoader.utils, userHelper or authApi.
		DynamicLoader.loadDynamicSdk(activity);

		IConstant constants = DynamicLoader.constants;
		DeviceEnv.initEnv();
		BuvidInitializer.init(activity);     // Buvid 初始化
		this.activity = activity;
		this.mExitListener = exitListener;

		ActivityLauncher launcher = new ActivityLauncher(this.activity);
		launcher.loadChannelInfo();
		// Besides the caller's ids, SdkConfig gets the SDK name, versions and flag from the
		// dynamically loaded constants, so this must follow loadDynamicSdk.
		SdkConfig.init(activity, appId, gameId, channelId, pkgId, constants.getSDK_NAME(),
				constants.getSDK_Version(), constants.isBiliSDK(), constants.getVersion());
		this.mainHandler = new Handler(this.activity.getMainLooper());
		CollectApi2.activate(activity);

		// Both outcomes hide the loading view and end in the caller's onSuccess, so the game never
		// sees an init failure; only here is the listener checked for null.
		launcher.initSdk(new InitCallbackListener() {

			@Override
			public void onSuccess() {
				LoadingHelper.hide(ObraTix.this.activity);
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFailed() {
				LoadingHelper.hide(ObraTix.this.activity);
				// 初始化失败时同样走onSuccess回调
				onSuccess();
			}
		}, "initConfig");
	}

	@Override
	public void register(final CallbackListener listener) {
		// Unlike login, registration checks the network first; when offline no request is made and
		// the listener gets 2002 only after the user confirms or cancels the dialog.
		new Thread() {
			public void run() {
				boolean isNetworkConnected = DynamicLoader.utils.isConnectingToInternet(ObraTix.this.activity);
				if (isNetworkConnected) {
					ActivityLauncher launcher = new ActivityLauncher(ObraTix.this.activity);
					String resultJson = launcher.startRegister();

					if (resultJson == null || resultJson.equalsIgnoreCase("")) {
						listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
					} else {
						try {
							JSONObject resultObject = new JSONObject(resultJson);
							if (1 == resultObject.getInt("result")) {
								Bundle bundle = new Bundle();
								// The whole raw JSON goes under "result", unlike login, which
								// copies single fields into the Bundle.
								bundle.putString("result", resultJson);
								listener.onSuccess(bundle);
							} else {
								// getInt and getString throw JSONException when error_code or
								// error_msg is missing, so such a reply ends in the catch below as
								// 2001.
								listener.onFailed(new ObraTixError(resultObject.getInt("error_code"), resultObject.getString("error_msg")));
							}
						} catch (JSONException e) {
							LogUtils.printExceptionStackTrace(e);
							listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
						}
					}
				} else {
					showNetworkDialog(listener);
				}
			}
		}.start();
	}

	@Override
	public void login(final CallbackListener listener) {

		// No network check here; an offline device surfaces as whatever startNotice returns,
		// typically the empty-result 2001 path.
		new Thread() {
			public void run() {
				ActivityLauncher launcher = new ActivityLauncher(ObraTix.this.activity);
				String resultJson = launcher.startNotice();

				if (resultJson == null || resultJson.equalsIgnoreCase("")) {
					listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
				} else {
					try {
						JSONObject resultObject = new JSONObject(resultJson);

						int result = resultObject.getInt("result");
						if (1 == result) {
							Bundle bundle = new Bundle();

							bundle.putInt("result", 1);
							bundle.putString("uid", resultObject.optString("uid"));
							// Both "username" and "nickname" come from the JSON nickname field;
							// optString yields "" for any missing key instead of failing.
							bundle.putString("username", resultObject.optString("nickname"));
							bundle.putString("nickname", resultObject.optString("nickname"));
							bundle.putString("access_token", resultObject.optString("access_token"));
							bundle.putString("expire_times", resultObject.optString("expire_times"));
							bundle.putString("refresh_token", resultObject.optString("refresh_token"));
							listener.onSuccess(bundle);
						} else if (result == -2) {
							// result 为 -2 时交给游戏方的退出回调处理
							if (mExitListener != null) {
								// On this path the game's CallbackListener gets no callback; with
								// no exit listener set, the call ends silently.
								mExitListener.onExit();
							}
						} else {
							listener.onFailed(new ObraTixError(resultObject.getInt("error_code"), resultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
					}
				}
			}
		}.start();
	}

	@Override
	public void logout(final CallbackListener listener) {
		new Thread() {
			public void run() {
				ActivityLauncher launcher = new ActivityLauncher(ObraTix.this.activity);
				String resultJson = launcher.logout();

				if (resultJson == null || resultJson.equalsIgnoreCase("")) {
					listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
				} else {
					try {
						JSONObject resultObject = new JSONObject(resultJson);
						if (1 == resultObject.getInt("result")) {
							Bundle bundle = new Bundle();

							bundle.putInt("result", 1);
							// The tip text is fixed; the reply's fields beyond result are not
							// passed on.
							bundle.putString("tips", "注销成功");
							listener.onSuccess(bundle);
						} else {
							listener.onFailed(new ObraTixError(resultObject.getInt("error_code"), resultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
					}
				}
			}
		}.start();
	}

	@Override
	public void pay(final long uid, final String username, final String role, final String zoneId, final int money,
					final int gameMoney, final String outTradeNo, final String itemName, final String itemDesc, final String extensionInfo, final String notifyUrl,
					final String orderSign, final OrderCallbackListener listener) {
		// Built on the calling thread, so the startPay and not_notify_zone reports run before any
		// background thread starts.
		final CollectApi collectApi = new CollectApi(activity, SdkConfig.gameId, SdkConfig.pkgId,
				SdkConfig.appKey, String.valueOf(uid), "1", SdkConfig.version, SdkConfig.deviceToken, "3");
		//开始支付广播
		collectApi.reportPay(0, String.valueOf(money), username, role, String.valueOf(gameMoney), "", outTradeNo,
				itemName, 9999, orderSign, "startPay", "", "", "-9999");

		// 上报前判断有没有拿到zoneid
		if (TextUtils.isEmpty(SdkConfig.zoneId)) {
			// This early error is delivered synchronously on the caller's thread, and no prepay
			// request is made.
			listener.onError(outTradeNo, new ObraTixError(8001, ErrorMessages.getMessage(8001)));

			//未通知开区信息广播
			collectApi.reportPay(0, String.valueOf(money), username, role, String.valueOf(gameMoney), "", outTradeNo,
					itemName, 8001, orderSign, "not_notify_zone", "", "", "-9999");

			return;
		}

		new Thread() {
			@Override
			public void run() {
				boolean isNetworkConnected = DynamicLoader.utils.isConnectingToInternet(activity);

				if (isNetworkConnected) {
					ActivityLauncher launcher = new ActivityLauncher(ObraTix.this.activity);

					// The zoneId parameter is what is sent; SdkConfig.zoneId only gates whether
					// the request happens at all.
					String resultJson = launcher.startPrePay(uid, username, role, zoneId, money, gameMoney, outTradeNo, itemName,
							itemDesc, extensionInfo, notifyUrl, orderSign);

					if (resultJson == null || resultJson.equalsIgnoreCase("")) {
						listener.onError(outTradeNo, new ObraTixError(2001, ErrorMessages.getMessage(2001)));
					} else {
						try {
							JSONObject resultObject = new JSONObject(resultJson);
							if (1 == resultObject.getInt("result")) {
								// A success reply without bs_trade_no throws here and ends in
								// onError with 2001 instead of onSuccess.
								String orderId = resultObject.getString("bs_trade_no");

								listener.onSuccess(outTradeNo, orderId);
							} else {
								listener.onFailed(outTradeNo, new ObraTixError(resultObject.getInt("error_code"), resultObject.getString("error_msg")));
							}
						} catch (JSONException e) {
							LogUtils.printExceptionStackTrace(e);
							listener.onError(outTradeNo, new ObraTixError(2001, ErrorMessages.getMessage(2001)));
						}
					}
				} else {
					// This adapter forwards the dialog's 2002 with outTradeNo. onSuccess is never
					// called by the dialog.
					showNetworkDialog(new CallbackListener() {

						@Override
						public void onSuccess(Bundle msg) {

						}

						@Override
						public void onFailed(ObraTixError e) {
							listener.onFailed(outTradeNo, e);
						}

						@Override
						public void onError(ObraTixError e) {
							listener.onError(outTradeNo, e);
						}
					});
				}
			}

		}.start();

	}

	@Override
	public void isRealNameAuth(final CallbackListener listener) {
		new Thread() {
			public void run() {
				ActivityLauncher launcher = new ActivityLauncher(ObraTix.this.activity);
				// getBoolean below throws when isRealNameAuth is missing or not boolean-like,
				// turning a result-1 reply into onError 2001.
				String resultJson = launcher.checkRealNameAuth();

				if (resultJson == null || resultJson.equalsIgnoreCase("")) {
					listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
				} else {
					try {
						JSONObject resultObject = new JSONObject(resultJson);

						if (1 == resultObject.getInt("result")) {
							Bundle bundle = new Bundle();
							bundle.putInt("result", 1);
							bundle.putBoolean("isRealNameAuth", resultObject.getBoolean("isRealNameAuth"));
							listener.onSuccess(bundle);
						} else {
							listener.onFailed(new ObraTixError(resultObject.getInt("error_code"), resultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
					}
				}
			}
		}.start();
	}

	@Override
	public void isLogin(final CallbackListener listener) {
		new Thread() {
			public void run() {
				ActivityLauncher launcher = new ActivityLauncher(ObraTix.this.activity);
				String resultJson = launcher.checkLogin();

				if (resultJson == null || resultJson.equalsIgnoreCase("")) {
					listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
				} else {
					try {
						JSONObject resultObject = new JSONObject(resultJson);

						if (1 == resultObject.getInt("result")) {
							Bundle bundle = new Bundle();
							bundle.putInt("result", 1);
							// As with isRealNameAuth, a missing logined flag sends a result-1
							// reply to onError 2001.
							bundle.putBoolean("logined", resultObject.getBoolean("logined"));
							listener.onSuccess(bundle);
						} else {
							listener.onFailed(new ObraTixError(resultObject.getInt("error_code"), resultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
					}
				}
			}
		}.start();
	}

	@Override
	public void getUserInfo(final CallbackListener listener) {
		new Thread() {
			public void run() {
				ActivityLauncher launcher = new ActivityLauncher(ObraTix.this.activity);
				String resultJson = launcher.getUserInfo();

				if (resultJson == null || resultJson.equalsIgnoreCase("")) {
					listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
				} else {
					try {
						JSONObject resultObject = new JSONObject(resultJson);
						if (1 == resultObject.getInt("result")) {
							Bundle bundle = new Bundle();
							bundle.putInt("result", 1);
							bundle.putString("uid", resultObject.optString("uid"));
							// "username" is taken from nickname; unlike login, no separate
							// "nickname" key is put in this Bundle.
							bundle.putString("username", resultObject.optString("nickname"));
							bundle.putString("access_token", resultObject.optString("access_token"));
							bundle.putString("expire_times", resultObject.optString("expire_times"));
							bundle.putString("refresh_token", resultObject.optString("refresh_token"));
							bundle.putString("last_login_time", resultObject.optString("last_login_time"));
							bundle.putString("s_avatar", resultObject.optString("s_avatar"));
							bundle.putString("avatar", resultObject.optString("avatar"));
							listener.onSuccess(bundle);
						} else {
							listener.onFailed(new ObraTixError(resultObject.getInt("error_code"), resultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
					}
				}
			}
		}.start();
	}

	/**
	 * Nothing is returned to the caller; a registered user is preferred over a tourist, and when
	 * neither is logged in SdkConfig is left untouched, so pay keeps failing with 8001.
	 */
	public void notifyZone(final String gameId, final String serverId, final String roleId, final String zoneId) {
		new Thread() {

			public void run() {
				try {
					boolean isTouristLogined = DynamicLoader.userHelper.checkIsTouristLogined(ObraTix.this.activity);
					boolean isUserLogined = DynamicLoader.userHelper.checkIsLogined(ObraTix.this.activity);

					if (isUserLogined) {
						// SdkConfig is written before the user is loaded and the zone is reported,
						// so a failure in either still leaves the zone set for pay.
						SdkConfig.gameId = gameId;
						SdkConfig.serverId = serverId;
						SdkConfig.zoneId = zoneId;
						SdkConfig.roleId = roleId;

						UserParcelable user = new UserLoader(ObraTix.this.activity).load();

						DynamicLoader.authApi.reportZone(ObraTix.this.activity, String.valueOf(user.uid_long), user.access_token, gameId,
								serverId, roleId, zoneId);
					} else if (isTouristLogined) {
						SdkConfig.gameId = gameId;
						SdkConfig.serverId = serverId;
						SdkConfig.zoneId = zoneId;
						SdkConfig.roleId = roleId;

						TouristUserParceable touristUser = new TouristUserLoader(ObraTix.this.activity).load();

						DynamicLoader.authApi.reportZone(ObraTix.this.activity, String.valueOf(touristUser.uid_long), touristUser.access_token, gameId,
								serverId, roleId, zoneId);
					}
				} catch (ObraTixExceptionCode e) {
					// Only ObraTixExceptionCode is caught; the failure is logged and not reported
					// to anyone.
					LogUtils.printExceptionStackTrace(e);
				}
			}
		}.start();
	}

	public String sdkVersion() {
		// Reads the dynamically loaded constants, so it depends on initialize having run.
		return DynamicLoader.constants.getSDK_Version();
	}

	/**
	 * Callers run on background threads, so building the dialog is posted to mainHandler; the
	 * listener's onError then runs on the main thread.
	 */
	protected void showNetworkDialog(final CallbackListener listener) {
		// 一定要运行在主线程
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("提示");
				alert.setMessage("网络未连接，请先连接到互联网");
				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming reports 2002 and does not retry the request.
						listener.onError(new ObraTixError(2002, ErrorMessages
								.getMessage(2002)));
					}
				});
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing with back or an outside touch reports the same 2002 as the
						// button, so one of the two paths reports it.
						listener.onError(new ObraTixError(2002, ErrorMessages
								.getMessage(2002)));
					}
				});
				alert.show();
			}
		});
	}

	@Override
	public void exit(final ExitCallbackListener listener) {
		new Thread() {
			public void run() {
				ActivityLauncher launcher = new ActivityLauncher(ObraTix.this.activity);
				String resultJson = launcher.startGameExit();
				if (TextUtils.isEmpty(resultJson)) {
					return;
				}
				try {
					JSONObject resultObject = new JSONObject(resultJson);
					if (0 == resultObject.getInt("result")) {
						listener.onExit();
					}
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
		}.start();
	}

	/**
	 * Holds the listener passed to setAccountListener; each call replaces the earlier one.
	 */
	public AccountCallBackListener mAccountCallBack;

	@Override
	public void setAccountListener(AccountCallBackListener accountListener) {
		this.mAccountCallBack = accountListener;
	}

	@Override
	public void createRole(final String serverInfo, final String roleInfo) {
		new Thread() {
			public void run() {
				// Each call keeps its own flag, so the first attempt runs without the 5000 ms sleep.
				boolean createRoleRetry = false;
				String collectApiCreateRole = "collectApi_create_role";
				UserParcelable user = null;
				TouristUserParceable touristUser = null;
				boolean isUserLogined = false;
				boolean isTouristLogined = false;
				for (int retry = 0; retry < 3; ++retry) {
					// Checked before each attempt, so a success saved by another thread or the
					// retry task ends this loop early.
					if (!TextUtils.isEmpty(PrefsUtils.get(activity, collectApiCreateRole))) {
						return;
					}

					if (createRoleRetry) {
						try {
							Thread.sleep(5000L);
						} catch (Throwable tr) {
							LogUtils.printThrowableStackTrace(tr);
						}
					}

					// Stays "1" unless authApi.createRole returns normally, and is sent with the
					// broadcast report below.
					String role_status = "1"; // 成功上报完之后设置为0
					try {
						// A logged-in user is checked before a tourist; the first branch that matches
						// picks the loader.
						isTouristLogined = DynamicLoader.userHelper.checkIsTouristLogined(activity);
						isUserLogined = DynamicLoader.userHelper.checkIsLogined(activity);

						// With neither account type logged in, the thread returns at once: no
						// report, no retry task.
						if (isUserLogined) {
							user = new UserLoader(activity).load();
							DynamicLoader.authApi.createRole(ObraTix.this.activity, serverInfo, roleInfo); // 服务端上报
						} else if (isTouristLogined) {
							touristUser = new TouristUserLoader(activity).load();
							DynamicLoader.authApi.createRole(ObraTix.this.activity, serverInfo, roleInfo); // 服务端上报
						} else {
							return;
						}
						// Skipped when createRole throws, so the prefs marker is written only
						// after a successful server call.
						PrefsUtils.put(activity, collectApiCreateRole, "create_role");
						role_status = "0";
					} catch (ObraTixExceptionCode | HttpException | IOException e) {
						LogUtils.printExceptionStackTrace(e);
					}

					// The broadcast report is sent after every attempt that reached a login check,
					// so three failures give three reports with status "1".
					if (isUserLogined) {
						// user stays null when load throws, and the report then goes out with an
						// empty uid.
						CollectApi collectApi = new CollectApi(activity, null != user ? String.valueOf(user.uid_long) : "");
						collectApi.reportCreateRole(serverInfo, roleInfo, role_status);  // 上报广播
					} else if (isTouristLogined) {
						CollectApi collectApi = new CollectApi(activity, null != touristUser ? String.valueOf(touristUser.uid_long) : "");
						collectApi.reportCreateRole(serverInfo, roleInfo, role_status);  // 上报广播
					}
					// Set after the first attempt, so the sleep applies only to attempts two and
					// three: 10 seconds of waiting in total before the handoff.
					createRoleRetry = true;
				}

				// A saved marker means an attempt succeeded; the retry task is started only when
				// all three attempts failed.
				if (!TextUtils.isEmpty(PrefsUtils.get(activity, collectApiCreateRole)) ||
						null == activity) {
					return;
				}

				// 三次都上报失败，交给后台任务继续重试
				String uid = "";
				// uid follows the same user-before-tourist order as the attempts; it is empty when
				// the matching load failed.
				if (isUserLogined) {
					uid = null != user ? String.valueOf(user.uid_long) : "";
				} else if (isTouristLogined) {
					uid = null != touristUser ? String.valueOf(touristUser.uid_long) : "";
				}
				// Example: three thrown HttpExceptions leave the marker unset, so this task gets
				// serverInfo, roleInfo and the last loaded uid.
				CreateRoleRetryTask task = new CreateRoleRetryTask(activity, serverInfo, roleInfo, uid);
				task.start();
			}
		}.start();
	}

	/**
	 * Static, so it works without initialize having built an instance; it uses only the passed
	 * activity.
	 */
	public static void getFreeUrl(final Activity activity, final String targetUrl, final String osVersion, final String deviceInfo, final CallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActivityLauncher launcher = new ActivityLauncher(activity);
				// A second caller waits on the lock until the first finishes checkConfig, so
				// checkConfig runs once even with concurrent calls.
				synchronized (freeUrlLock) {
					if (!freeDataChecked) {
						launcher.checkConfig();
						freeDataChecked = true;
					}
				}
				// Runs outside the lock, so concurrent getPayUrl calls are not serialized.
				String result = launcher.getPayUrl(targetUrl, osVersion, deviceInfo);
				if (TextUtils.isEmpty(result)) {
					listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
				} else {
					try {
						JSONObject resultObj = new JSONObject(result);
						// Success depends only on the presence of "result", not its value; a reply
						// with result 0 still reaches onSuccess carrying 0.
						if (resultObj.has("result")) {
							Bundle bundle = new Bundle();
							bundle.putInt("result", resultObj.optInt("result"));
							bundle.putString("target_url", resultObj.optString("target_url"));
							listener.onSuccess(bundle);
						} else {
							listener.onFailed(new ObraTixError(resultObj.getInt("error_code"), resultObj.getString("error_msg")));
						}
					} catch (JSONException e) {
						// A reply with neither result nor error fields throws at getInt above and
						// ends here as 2001.
						listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
					}
				}
			}
		}).start();
	}

	/**
	 * 获取设备码
	 */
	public static String getSdkDeviceId(final Activity activity) {
		String sdkDeviceId;
		// The stored value is used unless it is empty or exactly "|||"; in those cases the id
		// comes from BuvidProvider.
		if (TextUtils.isEmpty(SdkConfig.sdkDeviceId) || TextUtils.equals(SdkConfig.sdkDeviceId, "|||")) {
			sdkDeviceId = BuvidProvider.get(activity).deviceId;
		} else {
			sdkDeviceId = SdkConfig.sdkDeviceId;
		}
		return sdkDeviceId;
	}

	/**
	 * 获取SDKtype类型
	 */
	public static String getSdkType() {
		// Always the fixed value "1".
		return "1";
	}

	/**
	 * 获取渠道id
	 */
	public static String getChannelId(Activity activity) {
		// Reads distributor.txt from the assets; an empty or unreadable result falls back to "1".
		String cid = SdkConfig.readAsset(activity, "distributor.txt");
		if (TextUtils.isEmpty(cid)) {
			cid = "1";
		}
		return cid;
	}


	/**
	 * 上报日志
	 */
	public void reportLog(final String eventId, final Map data) {
		// Runs off the calling thread with no callback; any Throwable, including errors in
		// building CollectApi, is only logged.
		new Thread() {
			public void run() {
				try {
					// The empty second argument is what is sent as the uid, unlike createRole,
					// which passes the logged-in user's uid.
					CollectApi collectApi = new CollectApi(ObraTix.this.activity, "");
					collectApi.reportPublic(eventId, data);
				} catch(Throwable tr) {
					LogUtils.printThrowableStackTrace(tr);
				}
			}
		}.start();
	}

}
