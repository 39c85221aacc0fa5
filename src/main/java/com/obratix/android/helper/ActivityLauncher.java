/*
 * Lets a calling process open SDK screens and query local login state, keyed by the pid that
 * Binder reports for the call. startRegister, startNotice, startGameExit and startPrePay fill the
 * shared bundle, launch an activity through startActivity, then block on that pid's object in
 * pidLocks until another thread notifies it, and return whatever pidResults holds for the pid.
 * logout, checkLogin, getUserInfo and checkRealNameAuth build a JSON string directly from
 * DynamicLoader.userHelper. The busy flag turns away overlapping calls to any of these eight
 * methods, while the launchers that take a pid argument reuse the same bundle and return at once.
 */
package com.obratix.android.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.activity.WelcomeActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.RetryTask;
import com.obratix.android.api.TimeHelper;
import com.obratix.android.api.ObraTixApi;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.ActionCallback;
import com.obratix.android.ErrorMessages;
import com.obratix.android.DynamicLoader;
import com.obratix.android.SdkConstants;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ActivityHolder;
import com.obratix.android.utils.PackageUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two maps are raw maps keyed by boxed pids, which is what this lint check would otherwise
 * suggest replacing with a sparse array.
 */
@SuppressLint("UseSparseArrays")
public class ActivityLauncher {
	/**
	 * The single context used to start every screen and passed to every helper and API call below.
	 */
	private Activity activity;
	/**
	 * Set at the start of the guarded methods and cleared on each exit path; a call that finds it
	 * set gets the literal "have runing" instead of a result. The pid-taking launchers, getPayUrl
	 * and checkConfig neither read nor set it.
	 */
	private boolean busy = false;
	/**
	 * Kept between calls, so keys from an earlier launch (such as request) stay in it unless
	 * overwritten. username, password and isSwitchUser are taken out once their launch has them.
	 */
	private Bundle bundle = null;
	// Per calling pid: the lock object waited on until the launched activity reports back
	public static Map pidLocks = new ConcurrentHashMap();
	// Per calling pid: the result delivered by the launched activity
	public static Map pidResults = new ConcurrentHashMap();

	public ActivityLauncher(Activity act) {
		activity = act;
	}

	/**
	 * Runs apiManager.init on a background thread. An ObraTixExceptionCode is only logged, while
	 * an HttpException or IOException starts a RetryTask.
	 */
	public void initSdk(InitCallbackListener listener, String appKey) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					DynamicLoader.apiManager.init(activity, appKey);
				} catch (ObraTixExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);
				} catch (HttpException e) {
					new RetryTask(activity).start();
				} catch (IOException e) {
					new RetryTask(activity).start();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// doInBackground returns null on every path, so the listener is told of success
				// even when init threw and only a retry was started.
				listener.onSuccess();
			}

		}.execute("");
	}

	public String startRegister() {
		if (busy) {
			return "have runing";
		}
		busy = true;
		// Outside a Binder transaction this is the current process's own pid, so local callers
		// share one lock and result slot.
		int pid = Binder.getCallingPid();
		// An existing lock is reused so the waiter here and the thread that notifies both reach
		// the same object through the map.
		if (!pidLocks.containsKey(pid)) {
			pidLocks.put(pid, Integer.valueOf(pid));
		}
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			// Failures while filling the bundle are only logged; the screen is still launched with
			// whatever keys were written.
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			this.bundle.putString("serverId", SdkConfig.serverId);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("channel", SdkConfig.channel);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "register");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		// The lock is already in pidLocks before launch, so the launched screen can find it;
		// startActivity writes CallingPid onto the bundle again.
		startActivity(activity, Login_RegActivity.class, pid, this.bundle);
		try {
			// Blocks until the launched activity notifies the lock for this pid
			synchronized (pidLocks.get(pid)) {
				// wait() releases the monitor while blocked and takes it back after a notify, so
				// the remove below runs while holding it.
				pidLocks.get(pid).wait();
				// Removing the lock means the next call for this pid puts in a fresh Integer
				// object.
				pidLocks.remove(pid);
			}
			// The entry is only read, not removed, from pidResults; an empty string is returned
			// only when the pid has no entry at all.
			Object result = pidResults.get(pid);
			if (result == null) {
				busy = false;
				return "";
			}
			busy = false;
			return result.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			busy = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Works as startRegister does, but opens NoticeActivity with intent "notice".
	 */
	public String startNotice() {
		if (busy) {
			return "have runing";
		}
		busy = true;
		int pid = Binder.getCallingPid();
		if (!pidLocks.containsKey(pid)) {
			pidLocks.put(pid, Integer.valueOf(pid));
		}
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			this.bundle.putString("serverId", SdkConfig.serverId);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("channel", SdkConfig.channel);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "notice");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		startActivity(activity, NoticeActivity.class, pid, this.bundle);
		try {
			synchronized (pidLocks.get(pid)) {
				pidLocks.get(pid).wait();
				pidLocks.remove(pid);
			}
			Object result = pidResults.get(pid);
			if (result == null) {
				busy = false;
				return "";
			}
			busy = false;
			return result.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			busy = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Logs out both the account user and the tourist user, then clears the token. Success gives
	 * result as the string "1" with a tips message; any failure gives result as the integer -1
	 * with error code 3001.
	 */
	public String logout() {
		if (busy) {
			return "have runing";
		}
		busy = true;
		String result = null;
		try {
			DynamicLoader.userHelper.loginoutUser(activity);
			DynamicLoader.userHelper.loginoutTourist(activity);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("result", "1");
			jsonObj.put("tips", "注销成功");

			result = jsonObj.toString();
			// The token is cleared only after both logout calls and the JSON building have
			// succeeded.
			SdkConfig.token = "";
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", Integer.valueOf(-1));
				jsonObj.put("error_msg", ErrorMessages.getMessage(3001));
				jsonObj.put("error_code", Integer.valueOf(3001));
				result = jsonObj.toString();
			} catch (Exception e1) {
				return e1.getMessage();
			}
		} finally {
			// Runs on every path, including the one that returns e1's message from the inner
			// catch.
			busy = false;
		}
		return result;
	}

	/**
	 * Reports result 1 in every JSON answer; logined is "true" when either the account user or the
	 * tourist user is logged in. For example, no account login but a tourist login gives
	 * {"result":1,"logined":"true"}. Any exception gives logined "false".
	 */
	public String checkLogin() {
		if (busy) {
			return "have runing";
		}
		busy = true;
		String result = null;
		try {
			JSONObject jsonObj = new JSONObject();
			boolean isLogined = DynamicLoader.userHelper
					.checkIsLogined(activity);

			boolean isTouristLogined = DynamicLoader.userHelper
					.checkIsTouristLogined(activity);
			if (isLogined) {
				jsonObj.put("result", Integer.valueOf(1));
				jsonObj.put("logined", String.valueOf(isLogined));
			} else if (isTouristLogined) {
				jsonObj.put("result", Integer.valueOf(1));
				jsonObj.put("logined", String.valueOf(isTouristLogined));
			} else {
				jsonObj.put("result", Integer.valueOf(1));
				jsonObj.put("logined", "false");
			}
			result = jsonObj.toString();
		} catch (Exception e) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", Integer.valueOf(1));
				jsonObj.put("logined", "false");
				result = jsonObj.toString();
			} catch (Exception e1) {
				return e1.getMessage();
			}
		} finally {
			busy = false;
		}
		return result;
	}

	/**
	 * The tourist user is loaded first and takes priority, the reverse of the order in checkLogin
	 * and checkRealNameAuth. A successful answer uses the string "1" for result and fills username
	 * from nickname. No login, or any exception, including one from loadUser, gives result -1 with
	 * code 3002.
	 */
	public String getUserInfo() {
		if (busy) {
			return "have runing";
		}
		busy = true;
		String result = null;
		TouristUserLoader loader = new TouristUserLoader(activity);
		try {
			TouristUserParceable touristUser = loader.loadUser();

			boolean isTourLogined = DynamicLoader.userHelper
					.checkIsTouristLogined(touristUser);

			boolean isNormalLogined = DynamicLoader.userHelper
					.checkIsLogined(activity);
			if (isTourLogined) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", "1");
				jsonObj.put("uid", touristUser.uid_long);
				jsonObj.put("username", touristUser.nickname);
				jsonObj.put("nickname", touristUser.nickname);
				jsonObj.put("access_token", touristUser.access_token);
				jsonObj.put("avatar", touristUser.avatar);
				jsonObj.put("s_avatar", touristUser.s_avatar);
				jsonObj.put("expire_times", touristUser.expire_in);
				jsonObj.put("refresh_token", touristUser.refresh_token);
				jsonObj.put("last_login_time", touristUser.last_login_time);

				result = jsonObj.toString();
			} else if (isNormalLogined) {
				// The account user is loaded only when no tourist session was found.
				UserParcelable accountUser = new UserLoader(activity).loadUser();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", "1");
				jsonObj.put("uid", accountUser.uid_long);
				jsonObj.put("username", accountUser.nickname);
				jsonObj.put("nickname", accountUser.nickname);
				jsonObj.put("access_token", accountUser.access_token);
				jsonObj.put("avatar", accountUser.avatar);
				jsonObj.put("s_avatar", accountUser.s_avatar);
				jsonObj.put("expire_times", accountUser.expire_in);
				jsonObj.put("refresh_token", accountUser.refresh_token);
				jsonObj.put("last_login_time", accountUser.last_login_time);
				result = jsonObj.toString();
			} else {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", Integer.valueOf(-1));
				jsonObj.put("error_msg", ErrorMessages.getMessage(3002));
				jsonObj.put("error_code", Integer.valueOf(3002));
				result = jsonObj.toString();
			}
		} catch (Exception e) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", Integer.valueOf(-1));
				jsonObj.put("error_msg", ErrorMessages.getMessage(3002));
				jsonObj.put("error_code", Integer.valueOf(3002));
				result = jsonObj.toString();
			} catch (Exception e1) {
				return e1.getMessage();
			}
		} finally {
			busy = false;
		}
		return result;
	}

	/**
	 * Puts only CallingPid and intent into the bundle, so config keys and any request left there
	 * by an earlier launch on this instance reach ExitActivity unchanged.
	 */
	public String startGameExit() {
		if (busy) {
			return "have runing";
		}
		busy = true;
		int pid = Binder.getCallingPid();
		if (!pidLocks.containsKey(pid)) {
			pidLocks.put(pid, Integer.valueOf(pid));
		}
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "gameout");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		startActivity(activity, ExitActivity.class, pid, this.bundle);
		try {
			synchronized (pidLocks.get(pid)) {
				pidLocks.get(pid).wait();
				pidLocks.remove(pid);
			}
			Object result = pidResults.get(pid);
			if (result == null) {
				busy = false;
				return "";
			}

			busy = false;
			return result.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			busy = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Packs the caller's order fields plus SdkConfig values and a fresh timestamp into a
	 * PayRequest, stored as a parcelable under "request", then blocks like startRegister until
	 * PrePayActivity's result is delivered.
	 */
	public String startPrePay(long uid, String username, String role, String zone_id, int money, int game_money,
							  String out_trade_no, String item_name, String item_desc, String extension_info, String notify_url, String order_sign) {
		if (busy) {
			return "have runing";
		}
		busy = true;
		int pid = Binder.getCallingPid();
		if (!pidLocks.containsKey(pid)) {
			pidLocks.put(pid, Integer.valueOf(pid));
		}
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			PayRequest request = new PayRequest();
			request.uid = uid;
			request.username = username;
			request.role = role;
			request.channel_id = SdkConfig.channel;
			request.game_id = SdkConfig.appId;
			request.game_money = game_money;
			request.merchant_id = SdkConfig.merchantId;
			request.money = money;
			request.timestamp = TimeHelper
					.getTimestamp();
			request.out_trade_no = out_trade_no;
			request.item_name = item_name;
			request.item_desc = item_desc;
			request.version = SdkConfig.version;
			request.zone_id = zone_id;
			request.extension_info = extension_info;
			request.notify_url = notify_url;
			request.order_sign = order_sign;

			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			// serverId is set from the caller's zone_id here rather than SdkConfig.serverId; later
			// launches that put serverId overwrite it again.
			this.bundle.putString("serverId", zone_id);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("channel", SdkConfig.channel);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putParcelable("request", request);
			this.bundle.putString("intent", "prePay");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		startActivity(activity, PrePayActivity.class, pid, this.bundle);
		try {
			synchronized (pidLocks.get(pid)) {
				pidLocks.get(pid).wait();
				pidLocks.remove(pid);
			}
			Object result = pidResults.get(pid);
			if (result == null) {
				busy = false;
				return "";
			}
			busy = false;
			return result.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			busy = false;
			return "localInterruptedException";
		}
	}

	/**
	 * A null extras is replaced by a new Bundle, and CallingPid is always set to the pid argument.
	 * putExtras copies the bundle's current entries into the intent, so changes made to the bundle
	 * afterwards do not reach this launch.
	 */
	public static void startActivity(Context context, Class activityClass,
			int pid, Bundle extras) {
		Intent intent = new Intent(context, activityClass);
		if (extras == null) {
			extras = new Bundle();
		}
		extras.putInt("CallingPid", pid);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * Opens TouristActivity without waiting and without the busy check. channel is stored with
	 * putSerializable here, unlike the putString used for it elsewhere.
	 */
	public void startTourist(int pid) {
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putSerializable("channel", SdkConfig.channel);
			this.bundle.putString("serverId", SdkConfig.serverId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "tourist");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		Intent intent = new Intent(activity, TouristActivity.class);
		intent.putExtras(this.bundle);
		activity.startActivity(intent);
	}

	/**
	 * Opens TouristActivity like startTourist, adding tracking and session keys: dc_action "2",
	 * dc_view, from "login", access_key, uid and uname. None of these keys are removed afterwards,
	 * so they stay in the shared bundle for later launches.
	 */
	public void startTouristLimit(int pid, String pageName, String access_key, String uid, String uname) {
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putSerializable("channel", SdkConfig.channel);
			this.bundle.putString("serverId", SdkConfig.serverId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "touristLimit");
			this.bundle.putString("dc_action", "2");
			this.bundle.putString("dc_view", pageName);
			this.bundle.putString("from", "login");
			this.bundle.putString("access_key", access_key);
			this.bundle.putString("uid", uid);
			this.bundle.putString("uname", uname);

		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		Intent intent = new Intent(activity, TouristActivity.class);
		intent.putExtras(this.bundle);
		activity.startActivity(intent);
	}

	/**
	 * Opens Login_RegActivity with intent "login" and returns at once.
	 */
	public void startLogin(int pid) {
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putString("channel", SdkConfig.channel);
			this.bundle.putString("serverId", SdkConfig.serverId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "login");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		Intent intent = new Intent(activity, Login_RegActivity.class);
		intent.putExtras(this.bundle);
		activity.startActivity(intent);
	}

	/**
	 * Sends username and password to Login_RegActivity for intent "tourist_bind".
	 */
	public void startTouristBind(int pid, String username, String password) {
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putString("channel", SdkConfig.channel);
			this.bundle.putString("serverId", SdkConfig.serverId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "tourist_bind");
			this.bundle.putString("username", username);
			this.bundle.putString("password", password);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		Intent intent = new Intent(activity, Login_RegActivity.class);
		intent.putExtras(this.bundle);
		// These keys are removed only after putExtras has copied them, so this intent keeps them
		// but later launches from the shared bundle do not.
		this.bundle.remove("username");
		this.bundle.remove("password");
		activity.startActivity(intent);
	}

	/**
	 * Uses startActivityForResult with request code 1001, so WelcomeActivity's result comes back
	 * to the held activity's onActivityResult instead of through pidResults.
	 */
	public void startWelcome(int pid) {
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putString("channel", SdkConfig.channel);
			this.bundle.putString("serverId", SdkConfig.serverId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "welcome");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtras(this.bundle);
		activity.startActivityForResult(intent, 1001);
	}

	public void startLoginSwitchUser(int pid, boolean isSwitchUser) {
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		try {
			this.bundle.putString("appId", SdkConfig.appId);
			this.bundle.putString("channel", SdkConfig.channel);
			this.bundle.putString("serverId", SdkConfig.serverId);
			this.bundle.putString("merchantId", SdkConfig.merchantId);
			this.bundle.putString("key", SdkConfig.key);
			this.bundle.putString("appKey", SdkConfig.appKey);
			this.bundle.putInt("CallingPid", pid);
			this.bundle.putString("intent", "login");
			this.bundle.putBoolean("isSwitchUser", isSwitchUser);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		Intent intent = new Intent(activity, Login_RegActivity.class);
		intent.putExtras(this.bundle);
		// Removed after copying, as in startTouristBind, so a later plain login does not inherit
		// the switch-user flag.
		this.bundle.remove("isSwitchUser");
		activity.startActivity(intent);
	}

	/**
	 * Uses only the caller's bundle; no config values, CallingPid or keys from the shared bundle
	 * are added.
	 */
	public void startPayment(Bundle bundle) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Loads channel data on a background thread, then refreshes SdkConfig.channel and deviceInfo
	 * on the main thread. The refresh runs even when loadChannel threw, because that exception is
	 * only logged.
	 */
	public void loadChannelInfo() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					DynamicLoader.apiManager.loadChannel(activity);
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				SdkConfig.channel = SdkConfig.getChannel(activity);
				SdkConfig.deviceInfo = SdkConfig.getDeviceInfo(activity);

			}
		}.execute("");
	}

	/**
	 * Account login is checked before tourist login, and the matching real-name check fills
	 * isRealNameAuth as a string. result is 1 on every path; with no login, or on an exception,
	 * isRealNameAuth is "false".
	 */
	public String checkRealNameAuth() {
		if (busy) {
			return "have runing";
		}
		busy = true;
		String result = null;
		try {
			JSONObject jsonObj = new JSONObject();
			boolean isLogined = DynamicLoader.userHelper
					.checkIsLogined(activity);

			boolean isTouristLogined = DynamicLoader.userHelper
					.checkIsTouristLogined(activity);
			if (isLogined) {
				jsonObj.put("isRealNameAuth",
						String.valueOf(DynamicLoader.userHelper.isRealNameAuth(activity)));
			} else if (isTouristLogined) {
				jsonObj.put("isRealNameAuth",
						String.valueOf(DynamicLoader.userHelper.isTourRealNameAuth(activity)));
			} else {
				jsonObj.put("isRealNameAuth", "false");
			}
			jsonObj.put("result", Integer.valueOf(1));
			result = jsonObj.toString();
		} catch (Exception e) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", Integer.valueOf(1));
				jsonObj.put("isRealNameAuth", "false");
				result = jsonObj.toString();
			} catch (Exception e1) {
				return e1.getMessage();
			}
		} finally {
			busy = false;
		}
		return result;
	}

	/**
	 * Asks the server for a pay URL in place of targetUrl and reports each outcome through
	 * CollectApi. The answer always contains target_url, and it falls back to the caller's URL
	 * when none comes back or the request throws.
	 */
	public String getPayUrl(String targetUrl, String os_version, String deviceInfo) {
		String sessionId = ActivityHolder.getSessionId();
		String encodedUrl = targetUrl;
		try {
			// The server gets the UTF-8 encoded URL; if encoding fails the raw URL is sent.
			// Fallbacks and reports below always use the raw targetUrl.
			encodedUrl = URLEncoder.encode(targetUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.printExceptionStackTrace(e);
		}
		String channel = "1";
		String version = new SdkConstants().getSDK_Version();
		// Strips whitespace from the package version: "1.2 .3\n" becomes "1.2.3". The zero-length
		// matches of \s* are replaced with an empty string and so change nothing.
		String packageVersion = PackageUtils.getPackageVersion(activity).replaceAll("\\s*|\t|\r|\n", "");

		CollectApi collectApi = new CollectApi(activity, channel, version, packageVersion);

		String result = "";
		try {
			JSONObject jsonObj = new JSONObject();
			ActionCallback actionCallback = ObraTixApi.requestPayUrl(activity, sessionId, encodedUrl, os_version, deviceInfo);
			String realTargetUrl = actionCallback.getTargetUrl();
			// An empty returned URL is treated as success with the original URL, so the caller can
			// still open the target.
			if (TextUtils.isEmpty(realTargetUrl)) {
				actionCallback.setTargetUrl(targetUrl);
				actionCallback.setResult(1);
			}
			jsonObj.put("result", actionCallback.getResult());
			jsonObj.put("target_url", actionCallback.getTargetUrl());
			// A successful exchange is reported with code 0 and the callback that holds the final
			// URL.
			collectApi.reportFreeFlow(0, "", targetUrl, actionCallback);
			result = jsonObj.toString();

		} catch (Exception e) {
			// Errors the SDK raises report their own code; any other exception reports -100 with
			// its message. In both cases the caller still gets result 1 with the original URL.
			if (e instanceof ObraTixExceptionCode) {
				ObraTixExceptionCode sdkException = (ObraTixExceptionCode) e;
				collectApi.reportFreeFlow(sdkException.mCode, sdkException.getErrorMessage(), targetUrl, null);
			} else {
				collectApi.reportFreeFlow(-100, e.getMessage(), targetUrl, null);
			}
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", 1);
				jsonObj.put("target_url", targetUrl);
				result = jsonObj.toString();
			} catch (JSONException e1) {
				return e1.getMessage();
			}
		}
		return result;

	}

	/**
	 * Runs the API's config check on the calling thread; an ObraTixExceptionCode is only logged,
	 * so the caller cannot see that it failed.
	 */
	public void checkConfig() {
		try {
			ObraTixApi.checkConfig(activity);
		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}

}
