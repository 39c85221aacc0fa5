/*
 * Carries an account screen's outcome back to its caller and to the server. A screen runs its
 * server call through background, which hands the value or exception to a Done on the UI thread.
 * The screen then builds a result string with json, login, failed or cancelled, sends a login or
 * register report through report, and saves the session with saveUser or saveTourist. deliver
 * stores the string under the caller's pid before waking any thread waiting on that pid's lock, so
 * a woken waiter finds the result already there.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.DynamicLoader;
import com.obratix.android.ErrorMessages;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.SignedInUser;
import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the account screens share: ending a blocking launch through ActivityLauncher's
 * pidResults/pidLocks, the result JSON, the "login" and "reg" reports, saving a signed-in user and
 * running a server call off the UI thread.
 */
final class ScreenResults {

    /**
     * The work run on the worker thread; any Exception it throws becomes the error handed to Done.
     */
    interface Call<T> {
        T run() throws Exception;
    }

    /**
     * Called once per background call; a call that returns null without throwing arrives as a null
     * value and a null error, which the screens treat as failure.
     */
    interface Done<T> {
        /** On the UI thread: the value, or null and the error. */
        void done(T value, Exception error);
    }

    private ScreenResults() {
    }

    /** Stores the result for the waiting caller and wakes it. */
    @SuppressWarnings("unchecked")
    static void deliver(int callingPid, String result) {
        ActivityLauncher.pidResults.put(callingPid, result);
        // With no lock registered for the pid, the result still stays in pidResults and no thread
        // is woken.
        Object lock = ActivityLauncher.pidLocks.get(callingPid);
        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    static <T> void background(final Activity activity, final Call<T> call, final Done<T> done) {
        // A new thread per call that nothing cancels, so Done still runs after the screen has
        // ended; the screens guard against that with their own ended/done flags.
        new Thread() {
            @Override
            public void run() {
                T value = null;
                Exception error = null;
                try {
                    value = call.run();
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                    error = e;
                }
                final T v = value;
                final Exception err = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done.done(v, err);
                    }
                });
            }
        }.start();
    }

    /**
     * keyValues must alternate String keys and values, e.g. json("result", -2) gives
     * {"result":-2}. org.json's put removes a key whose value is null, so login(..., null) yields
     * no refresh_token entry. A JSONException is logged and the pairs put before it are kept.
     */
    static String json(Object... keyValues) {
        JSONObject jo = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                jo.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return jo.toString();
    }

    static String cancelled(Context context) {
        // Always result -1 with error_code 6001 and the obratix_cancelled string as the message.
        return json("result", -1, "error_code", 6001, "error_msg",
                context.getString(AppContextHolder.string.obratix_cancelled));
    }

    /** The server's code and message, else 2001. */
    static String failed(Exception error) {
        return json("result", -1, "error_code", code(error), "error_msg", message(error));
    }

    static int code(Exception error) {
        // A null error, from a call that returned null, is not an ObraTixExceptionCode either, so
        // it also maps to 2001.
        return error instanceof ObraTixExceptionCode ? ((ObraTixExceptionCode) error).mCode : 2001;
    }

    static String message(Exception error) {
        return error instanceof ObraTixExceptionCode ? ((ObraTixExceptionCode) error).getErrorMessage()
                : ErrorMessages.getMessage(2001);
    }

    /** Sends the "login" (else "reg") report of one call: res 0, or res 1 with the code and message of failed(). */
    static void report(Context context, boolean login, String uid, Exception error) {
        CollectApi collectApi = new CollectApi(context, uid);
        // Success sends res 0, code 0 and an empty message; any error sends res 1 with code() and
        // message(), e.g. 2001 for an IOException.
        int res = error == null ? 0 : 1;
        int code = error == null ? 0 : code(error);
        String message = error == null ? "" : message(error);
        if (login) {
            collectApi.reportLogin(res, code, message);
        } else {
            collectApi.reportRegister(res, code, message);
        }
    }

    static String login(String uid, String nickname, String accessToken, long expireTimes, String refreshToken) {
        return json("result", 1, "uid", uid, "nickname", nickname, "access_token", accessToken,
                "expire_times", expireTimes, "refresh_token", refreshToken);
    }

    static String login(SignedInUser user) {
        return login(String.valueOf(user.uid_long), user.nickname, user.access_token, user.expire_in,
                user.refresh_token);
    }

    /** Saves the signed-in account; the tourist is signed out. */
    static UserParcelable saveUser(Context context, ObraTixAuth auth, String username) {
        UserParcelable user = fromAuth(new UserParcelable(), auth);
        user.username = username;
        // Only the account copies the two h5_paid_download flags; saveTourist does not set them.
        user.h5_paid_download = auth.h5_paid_download;
        user.h5_paid_download_sameSign = auth.h5_paid_download_sameSign;
        new UserLoader(context).saveUser(user);
        // The account is written first, then the tourist signed out, and SdkConfig.token is
        // switched last, so later calls carry the new account's token.
        DynamicLoader.userHelper.loginoutTourist(context);
        SdkConfig.token = user.access_token;
        return user;
    }

    /** Saves the signed-in tourist; the account is signed out. */
    static TouristUserParceable saveTourist(Context context, ObraTixAuth auth) {
        TouristUserParceable tourist = fromAuth(new TouristUserParceable(), auth);
        new TouristUserLoader(context).saveUser(tourist);
        DynamicLoader.userHelper.loginoutUser(context);
        SdkConfig.token = tourist.access_token;
        return tourist;
    }

    /** The session and profile of auth, signed in now. */
    private static <T extends SignedInUser> T fromAuth(T user, ObraTixAuth auth) {
        // Fills the same fields on either user type and stamps last_login_time with the device
        // clock; a numeric string that fails to parse becomes 0 through toLong.
        user.uid_long = toLong(auth.mMid);
        user.nickname = auth.mUName;
        user.access_token = auth.mAccessKey;
        user.expire_in = toLong(auth.mExpires);
        user.long_expire_in = toLong(auth.mLongExpires);
        user.last_login_time = System.currentTimeMillis();
        user.avatar = auth.mAvatar;
        user.s_avatar = auth.mBig_Avatar;
        user.activation = String.valueOf(auth.mActivate);
        user.realname_verified = auth.realname_verified;
        return user;
    }

    static long toLong(String value) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for text such as
            // "12a", so both give 0L instead of an error.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
