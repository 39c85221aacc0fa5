/*
 * Turns server JSON replies for sign-in, account, order, captcha, coupon, notice and key requests
 * into fields on a session object or into returned values. Nearly every parser starts with
 * checkIsJSONObject, then either calls checkJSONResponse or switches on "code" itself, so a
 * failure surfaces as an ObraTixExceptionCode before any field is read. Instance parsers write
 * into this object, and several of them share parseExpires, which sets both mExpires and
 * mLongExpires. The merge helpers rebuild a session from cached user records. writeToParcel and
 * the Parcel constructor must keep one identical field order.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obratix.android.model.ActionCallback;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.Country;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RsaKey;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.CountryCache;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SignUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one signed-in session as parsed from server JSON, and is passed between components as a
 * Parcelable. Most parse methods fill fields on this instance. Any non-zero "code" is turned into
 * a ObraTixExceptionCode.
 */
public class ObraTixAuth implements Parcelable {

  /**
   * Defaults to 0 and is set only from the my-info reply, the user cache or another session.
   */
  public int realname_verified = 0;
  /**
   * -1 means the server sent no value; every parser that reads it also falls back to -1.
   */
  public int h5_paid_download = -1;
  public String mMid;
  public String mAccessKey;
  /**
   * Holds the shortened expiry computed by parseExpires; the raw server value goes to
   * mLongExpires.
   */
  public String mExpires;
  public String mUName;
  public String mAvatar;
  public String mBig_Avatar;
  public boolean mActivate;
  /**
   * Filled by any of the three RSA parsers, holding the public key with its PEM header and footer
   * removed.
   */
  public RsaKey mRsa;
  public Coupon mCoupon;
  public Notice mNotice;
  public String need_captch;
  public int tour_limit_status;
  public String tour_limit_message;
  /**
   * Both methods hand off to the protected Parcel constructor, so reading stays in one place.
   */
  public static final Creator CREATOR = new Creator() {

    @Override public Object createFromParcel(Parcel parcel) {
      return new ObraTixAuth(parcel);
    }

    @Override public Object[] newArray(int size) {
      return new ObraTixAuth[size];
    }
  };
  /**
   * -1 means no signature arrived, 1 means the server signature equals the locally computed one,
   * and 0 means they differ.
   */
  public int h5_paid_download_sameSign = -1;
  /**
   * The raw "expires" string, or the 30-day default that parseExpires computes when the key is
   * absent.
   */
  public String mLongExpires;


  public ObraTixAuth() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
   * place without the other shifts every later value.
   */
  protected ObraTixAuth(Parcel in) {
    mMid = in.readString();
    need_captch = in.readString();
    mAccessKey = in.readString();
    mExpires = in.readString();
    mLongExpires = in.readString();
    mUName = in.readString();
    mAvatar = in.readString();
    mBig_Avatar = in.readString();
    mActivate = in.readByte() != 0;
    // Nested Parcelables need their own class loader to be rebuilt; a null written on the other
    // side reads back as null.
    mRsa = in.readParcelable(RsaKey.class.getClassLoader());
    mCoupon = in.readParcelable(Coupon.class.getClassLoader());
    mNotice = in.readParcelable(Notice.class.getClassLoader());
    h5_paid_download = in.readInt();
    h5_paid_download_sameSign = in.readInt();
    tour_limit_status = in.readInt();
    tour_limit_message = in.readString();
    realname_verified = in.readInt();
  }

  /**
   * Throws when the text is empty, is not an object, or has a code other than 0; a missing code
   * counts as -1 and also throws.
   */
  public static void parseVoidResponse(String response) throws ObraTixExceptionCode {
    try {
      JSONObject json = checkIsJSONObject(response);
      checkJSONResponse(json);
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Never returns false; failure is reported only through the exception.
   */
  public static boolean parseBooleanResponse(String response) throws ObraTixExceptionCode {
    try {
      JSONObject json = checkIsJSONObject(response);
      checkJSONResponse(json);
      return true;
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Does not check "code". It returns paypal_status, or 1 when absent, so {"code":-3} yields 1.
   */
  public static int parseVerifyOrderResponse(String response) throws ObraTixExceptionCode {

    try {
      JSONObject json = checkIsJSONObject(response);
      return json.optInt("paypal_status", 1);
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Codes 0 and 500001 both count as a sign-in; 500001 marks the account as not activated. Code
   * -500 also carries backup_server for the caller. A missing code becomes -1 and falls into the
   * throwing default branch.
   */
  public void parseLoginResponse(String response, Context cxt) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      String message;
      String serverMessage;
      String backupServer;
      int code = jo.optInt("code", -1);
      switch (code) {
        case -500:
          serverMessage = jo.optString("server_message");
          message = jo.optString("message", "invalid response");
          backupServer = jo.optString("backup_server", null);
          throw new ObraTixExceptionCode(code, serverMessage, message, jo, backupServer);
        case 0:
        case 500001:
          this.need_captch = jo.optString("need_captch");
          this.mMid = jo.optString("uid");
          this.mAccessKey = jo.optString("access_key");
          // parseExpires also writes mLongExpires as a side effect.
          this.mExpires = this.parseExpires(jo, cxt);
          String timeStamp = jo.optString("timestamp", "");
          String requestId = jo.optString("requestId", "");
          this.h5_paid_download = jo.optInt("h5_paid_download", -1);
          // Reset first so a check result from an earlier reply cannot survive into this one.
          this.h5_paid_download_sameSign = -1;
          String h5_paid_download_sign = jo.optString("h5_paid_download_sign", "");
          // Rebuilds the four signed values and compares the SignUtils2 output with the server
          // signature. The parsed int is used, so an absent h5_paid_download enters the map as
          // "-1".
          if (!TextUtils.isEmpty(h5_paid_download_sign)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("requestId", requestId);
            params.put("uid", mMid);
            params.put("timestamp", timeStamp);
            params.put("h5_paid_download", String.valueOf(h5_paid_download));
            this.h5_paid_download_sameSign =
                TextUtils.equals(h5_paid_download_sign, SignUtils2.sign(params)) ? 1 : 0;
          }
          // False only for 500001; code 0 leaves the account marked active.
          this.mActivate = (code != 500001);
          break;
        default:
          serverMessage = jo.optString("server_message");
          message = jo.optString("message", "invalid response");
          throw new ObraTixExceptionCode(code, serverMessage, message, jo);
      }
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Treats a non-empty rsa_key as success and does not test "code" first. When the key is missing,
   * the thrown code falls back to -662 if the reply has no code.
   */
  public void parseLoginRSATimeOut(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      String publicKey = jo.optString("rsa_key");
      if (TextUtils.isEmpty(publicKey)) {
        int code = jo.optInt("code", -662);
        String serverMessage = jo.optString("server_message");
        String message = jo.optString("message", "invalid response");
        throw new ObraTixExceptionCode(code, serverMessage, message, jo);
      }

      RsaKey rsaKey = new RsaKey();
      // Strips the PEM header and footer, then trims only the outer whitespace; line breaks inside
      // the key body stay.
      publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "")
          .replace("-----END PUBLIC KEY-----", "")
          .trim();
      rsaKey.publicKey = publicKey;
      rsaKey.hash = jo.optString("hash");
      // optInt gives 0 when timestamp is absent or not numeric.
      rsaKey.timestamp = jo.optInt("timestamp");
      this.mRsa = rsaKey;
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Reads need_captch without checking "code"; returns an empty string when the key is absent.
   */
  public String parseLoginFail(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      return jo.optString("need_captch");
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Like the status parser below, this skips the code check and returns "" when the key is absent.
   */
  public String parseLoginMinorMessage(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      return jo.optString("limit_alert_message");
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * The status comes back as a string, even when the server sends it as a number.
   */
  public String parseLoginMinorstatus(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      return jo.optString("limit_alert_status");
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Unlike parseLoginResponse, this writes uid, access_key and expiry before checking "code". A
   * failing reply therefore still overwrites those fields and runs parseExpires. There is no
   * special -500 branch, so no backup server is passed on.
   */
  public void parseTouristLoginResponse(String response, Context cxt) throws ObraTixExceptionCode {
    try {
      JSONObject jo = checkIsJSONObject(response);
      String serverMessage;
      String message;
      this.mMid = jo.optString("uid");
      this.mAccessKey = jo.optString("access_key");
      this.mExpires = this.parseExpires(jo, cxt);
      int code = jo.optInt("code", -1);
      switch (code) {
        case 0:
        case 500001:
          this.mActivate = (code != 500001);
          break;
        default:
          serverMessage = jo.optString("server_message");
          message = jo.optString("message", "invalid response");
          throw new ObraTixExceptionCode(code, serverMessage, message, jo);
      }
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Returns now plus two thirds of the time left, so the session counts as expired early. Example:
   * now=1,000,000 and expires=4,000,000 gives a remaining 3,000,000, two thirds is 2,000,000, and
   * the result is 3,000,000. Without "expires" the default is now plus 2,592,000,000 (30 days in
   * ms), giving now plus 1,728,000,000.
   */
  public String parseExpires(JSONObject jo, Context cxt) {
    long now = ApiConfig.currentTime();
    String expires = jo.optString("expires", String.valueOf(now + 30L * 24L * 60L * 60L * 1000L));
    // A non-numeric "expires" raises NumberFormatException, which the callers' JSONException
    // handlers do not catch.
    long defExpires = (2 * (Long.parseLong(expires) - now) / 3) + now;
    this.mLongExpires = expires;
    // A negative result is only reported through CollectApi; the value is still returned and
    // stored.
    if (defExpires < 0) {
      CollectApi collect = new CollectApi(cxt);
      collect.reportCheck("1", System.currentTimeMillis() + "", expires, "", "expires_91001");
    }

    return String.valueOf(defExpires);
  }

  /**
   * Code -500 is thrown with backup_server. Any other code must pass checkJSONResponse and must
   * then carry a non-empty rsa_key.
   */
  public void parseRSAResponse(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      String message;
      String serverMessage;
      String backupServer;
      int code = jo.optInt("code", -1);

      switch (code) {
        case -500:
          serverMessage = jo.optString("server_message");
          message = jo.optString("message", "invalid response");
          backupServer = jo.optString("backup_server", null);
          throw new ObraTixExceptionCode(code, serverMessage, message, jo, backupServer);
        default:
          checkJSONResponse(jo);
          String publicKey = jo.optString("rsa_key");
          if (TextUtils.isEmpty(publicKey)) {
            serverMessage = jo.optString("server_message");
            message = jo.optString("message", "invalid response");
            // Reaching here means checkJSONResponse passed, so the thrown code is 0 and the
            // message fields describe the missing key.
            throw new ObraTixExceptionCode(code, serverMessage, message, jo);
          }
          RsaKey rsaKey = new RsaKey();
          publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "")
              .replace("-----END PUBLIC KEY-----", "")
              .trim();
          rsaKey.publicKey = publicKey;
          rsaKey.hash = jo.optString("hash");
          rsaKey.timestamp = jo.optInt("timestamp");
          this.mRsa = rsaKey;
      }
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Fills profile fields and runs the same signature check as parseLoginResponse; only -500 gets
   * backup-server handling before the common code check.
   */
  public void parseMyInfoResponse(String response) throws ObraTixExceptionCode {
    try {
      JSONObject jo = checkIsJSONObject(response);
      String backupServer;
      String message;
      String serverMessage;
      int code = jo.optInt("code", -1);
      switch (code) {
        case -500:
          serverMessage = jo.optString("server_message");
          message = jo.optString("message", "invalid response");
          backupServer = jo.optString("backup_server", null);
          throw new ObraTixExceptionCode(code, serverMessage, message, jo, backupServer);
        default:
          checkJSONResponse(jo);
          this.mMid = jo.optString("uid");
          // Falls back to the uid when the reply has no uname.
          this.mUName = jo.optString("uname", this.mMid);
          this.mAvatar = jo.optString("face");
          this.mBig_Avatar = jo.optString("s_face");
          // A missing is_bind counts as 1, so the account is treated as active; any other value
          // marks it inactive.
          this.mActivate = (1 == jo.optInt("is_bind", 1));
          this.tour_limit_status = jo.optInt("tour_limit_status", 0);
          this.tour_limit_message = jo.optString("tour_limit_message");
          this.realname_verified = jo.optInt("realname_verified", 0);
          String timeStamp = jo.optString("timestamp", "");
          String requestId = jo.optString("requestId", "");
          this.h5_paid_download = jo.optInt("h5_paid_download", -1);
          this.h5_paid_download_sameSign = -1;
          String h5_paid_download_sign = jo.optString("h5_paid_download_sign", "");
          if (!TextUtils.isEmpty(h5_paid_download_sign)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("requestId", requestId);
            params.put("uid", mMid);
            params.put("timestamp", timeStamp);
            params.put("h5_paid_download", String.valueOf(h5_paid_download));
            this.h5_paid_download_sameSign =
                TextUtils.equals(h5_paid_download_sign, SignUtils2.sign(params)) ? 1 : 0;
          }
      }
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * mActivate becomes true only after the reply passes the code-0 check.
   */
  public void parseActivateResponse(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      this.mActivate = true;
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Returns a four-element array in a fixed order: cashier URL, order number, wx_appid and
   * requestId. Callers read it by position, and missing keys give empty strings. Code 800011 is
   * thrown with backup_server.
   */
  public String[] parseBuildOrderResponse(String response) throws ObraTixExceptionCode {

    String message;
    String serverMessage;
    String backupServer;
    try {

      JSONObject jo = checkIsJSONObject(response);
      String url;
      String order;
      int code = jo.optInt("code", -1);
      switch (code) {
        case  800011:
          serverMessage = jo.optString("server_message");
          message = jo.optString("message", "invalid response");
          backupServer = jo.optString("backup_server", null);
          throw new ObraTixExceptionCode(code, serverMessage, message, jo, backupServer);
        default:
          checkJSONResponse(jo);
          url = jo.optString("cashier_url");
          order = jo.optString("order_no");
          String wxAppid = jo.optString("wx_appid");
          // Starts as an empty string so the array never holds null in its last slot.
          String requestId = "";
          try {
            requestId = jo.optString("requestId");
          } catch (Throwable e) {
          }
          return new String[]{url, order, wxAppid, requestId};
      }
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * A malformed JSON body maps to the fixed code -100099 instead of wrapping the parse error.
   * Empty or non-object text still gets -10002 or -10001 from checkIsJSONObject.
   */
  public String parseQueryOrderResponse(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      return jo.optString("pay_status");
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(-100099);
    }
  }

  /**
   * Changes only the access key and the two expiry fields; uid and profile fields keep their
   * values. A missing access_key stores "".
   */
  public void parseRefreshTokenResponse(String response, Context cxt) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      this.mAccessKey = jo.optString("access_key", "");
      this.mExpires = this.parseExpires(jo, cxt);
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Applies the same 0/500001 success rule as sign-in, but has no -500 branch and no signature
   * check.
   */
  public void parseRenewResponse(String response, Context cxt) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      String message;
      String serverMessage;
      int code = jo.optInt("code", -1);
      switch (code) {

        case 0:
        case 500001:
          this.mActivate = (code != 500001);
          this.mMid = jo.optString("uid");
          this.mAccessKey = jo.optString("access_key");
          this.mExpires = this.parseExpires(jo, cxt);
          break;
        default:
          serverMessage = jo.optString("server_message");
          message = jo.optString("message", "invalid response");
          throw new ObraTixExceptionCode(code, serverMessage, message, jo);
      }
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * getString throws when uid is missing, and that error is wrapped. A non-numeric uid raises
   * NumberFormatException from Long.parseLong. The cached user is loaded, its uid_long updated and
   * saved back, then the uid string is returned.
   */
  public String parseRegisterResponse(Context cxt, String response) throws ObraTixExceptionCode {
    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      String uid = jo.getString("uid");

      UserParcelable user = new UserLoader(cxt).loadUser();
      user.uid_long = Long.parseLong(uid);
      new UserLoader(cxt).saveUser(user);
      return uid;
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * "countryList" holds a JSON string, so it is parsed a second time. Each entry must have id,
   * cname and country_id, or the whole call throws and the cache stays as it was.
   */
  public void parseGetCountry(Context cxt, String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      String countryListJson = jo.getString("countryList");
      JSONObject jObj = new JSONObject(countryListJson);
      JSONArray ja = jObj.getJSONArray("list");
      List<Country> countries = new ArrayList<Country>();

      for (int i = 0; i < ja.length(); i++) {
        JSONObject country = ja.getJSONObject(i);
        int id = country.getInt("id");
        String cname = country.getString("cname");
        int country_code = country.getInt("country_id");
        countries.add(new Country(id, cname, country_code));
      }
      // The list is never null here. The size check means an empty server list keeps the previous
      // cached countries instead of clearing them.
      if (countries != null && countries.size() > 0) {
        CountryCache.countries.clear();
        CountryCache.countries.addAll(countries);
      }
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Code errors still throw from checkJSONResponse, but malformed JSON or any missing required key
   * returns null. Null also comes back when has_coupon is not 1 or coupon_no is empty. coupon_no
   * is read with getString even when has_coupon is 0, so its absence also yields null.
   */
  public static Coupon parseGetCouponResponse(Context cxt, String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      int has_coupon = jo.getInt("has_coupon");
      String couponNo = jo.getString("coupon_no");
      if (has_coupon == 1 && !TextUtils.isEmpty(couponNo)) {
        String title = jo.getString("title");
        String item_name = jo.getString("item_name");
        String item_desc = jo.getString("item_desc");
        int couponStatus = jo.getInt("coupon_status");
        String usedBeginTime = jo.getString("used_begin_time");
        String usedEndTime = jo.getString("used_end_time");
        return new Coupon(couponNo, title, item_name, item_desc, couponStatus, usedBeginTime,
            usedEndTime);
      }

      return null;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Only validates the reply; success means no exception.
   */
  public static void parseVerifyCouponResponse(Context cxt, String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /* 获取公告服务*/
  public static Notice parseGetNoticeResponse(Context cxt, String response) throws ObraTixExceptionCode {

    // After the check, code is always 0. open_login defaults to 1 when absent; the other fields
    // default to 0, "" or 0L.
    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      int code = jo.optInt("code");
      String message = jo.optString("message");
      int open_login = jo.optInt("open_login", 1);
      int has_notice = jo.optInt("has_notice");
      String title = jo.optString("title");
      int type = jo.optInt("type");
      String image_url = jo.optString("image_url");
      String content = jo.optString("content");
      long start_time = jo.optLong("start_time");
      long end_time = jo.optLong("end_time");

      return new Notice(code, message, open_login, has_notice, title, type, image_url, content,
          start_time, end_time);
    } catch (JSONException e) {
      LogUtils.printExceptionStackTrace(e);
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Every captcha field is optional and falls back to 0 or ""; code is 0 once the check passes.
   */
  public static CaptchaInfo parseGetStartCaptchResponse(Context cxt, String response) throws ObraTixExceptionCode {

    try {

      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);

      int code = jo.optInt("code");
      String message = jo.optString("message");
      int captcha_type = jo.optInt("captcha_type");
      String image_token = jo.optString("image_token");
      String url = jo.optString("url");
      String challenge = jo.optString("challenge");
      String gt_user_id = jo.optString("gt_user_id");
      String gs = jo.optString("gs");
      String gt = jo.optString("gt");

      return new CaptchaInfo(code, message, captcha_type, image_token, url, challenge, gt_user_id,
          gs, gt);
    } catch (JSONException e) {
      LogUtils.printExceptionStackTrace(e);
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Reads the five callback fields from the top level of the reply, with 0 or "" for absent keys.
   */
  public static ActionCallback parseCheckBiliFreeDataUserResponse(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      String ip = jo.optString("ip");
      String pip = jo.optString("pip");
      int flag = jo.optInt("flag");
      int product = jo.optInt("product");
      String mCode = jo.optString("mCode");

      return new ActionCallback(ip, pip, flag, product, mCode);
    } catch (JSONException e) {
      LogUtils.printExceptionStackTrace(e);
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Reads the same fields plus target_url from the nested "data" object. Without it, an
   * ActionCallback from the no-argument constructor is returned.
   */
  public static ActionCallback parseGetFreeUrlResponse(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      JSONObject data = jo.optJSONObject("data");
      if (data != null) {
        String ip = data.optString("ip");
        String pip = data.optString("pip");
        int flag = data.optInt("flag");
        int product = data.optInt("product");
        String mCode = data.optString("mCode");
        String target_url = data.optString("target_url");
        return new ActionCallback(ip, pip, flag, product, mCode, target_url);
      } else {
        return new ActionCallback();
      }
    } catch (JSONException e) {
      LogUtils.printExceptionStackTrace(e);
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Returns is_adult, or 1 when the key is absent.
   */
  public static int parsePayConditionResponse(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);

      return jo.optInt("is_adult", 1);
    } catch (JSONException e) {
      LogUtils.printExceptionStackTrace(e);
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Reads the key from "publickey" rather than "rsa_key" and has no -500 handling. Code is read
   * before the check, so an empty key throws with code 0.
   */
  public void parseNewRSAResponse(String response) throws ObraTixExceptionCode {
    try {

      JSONObject jo = checkIsJSONObject(response);
      String message;
      String serverMessage;
      int code = jo.optInt("code", -1);

      checkJSONResponse(jo);
      String publicKey = jo.optString("publickey");
      if (TextUtils.isEmpty(publicKey)) {
        serverMessage = jo.optString("server_message");
        message = jo.optString("message", "invalid response");
        throw new ObraTixExceptionCode(code, serverMessage, message, jo);
      }
      RsaKey rsaKey = new RsaKey();
      publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "")
          .replace("-----END PUBLIC KEY-----", "")
          .trim();
      rsaKey.publicKey = publicKey;
      rsaKey.hash = jo.optString("hash");
      rsaKey.timestamp = jo.optInt("timestamp");
      this.mRsa = rsaKey;
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Always resets name and both avatars to built-in defaults first, then copies each non-empty
   * string from auth. The int fields are copied even when zero. With a null auth only the defaults
   * apply. Expiry, activation and key fields are never touched.
   */
  public void mergeMyInfo(ObraTixAuth auth) {
    this.mUName = "↖(^ω^)↗";
    this.mAvatar = "http://static.avatars.example/game-mobile-sdk/userinfo/webcome_head_default.png";
    this.mBig_Avatar = "http://static.avatars.example/game-mobile-sdk/userinfo/webcome_head_default.png";
    if (auth != null) {
      if (!TextUtils.isEmpty(auth.mUName)) {
        this.mUName = auth.mUName;
      }
      if (!TextUtils.isEmpty(auth.mAvatar)) {
        this.mAvatar = auth.mAvatar;
      }
      if (!TextUtils.isEmpty(auth.mBig_Avatar)) {
        this.mBig_Avatar = auth.mBig_Avatar;
      }
      if (!TextUtils.isEmpty(auth.mAccessKey)) {
        this.mAccessKey = auth.mAccessKey;
      }
      if (!TextUtils.isEmpty(auth.mMid)) {
        this.mMid = auth.mMid;
      }
      if (!TextUtils.isEmpty(auth.need_captch)) {
        this.need_captch = auth.need_captch;
      }
      if (!TextUtils.isEmpty(auth.tour_limit_message)) {
        this.tour_limit_message = auth.tour_limit_message;
      }

      this.tour_limit_status = auth.tour_limit_status;
      this.realname_verified = auth.realname_verified;
      this.h5_paid_download = auth.h5_paid_download;
      this.h5_paid_download_sameSign = auth.h5_paid_download_sameSign;
    }
  }

  /**
   * Takes the display name from nickname. A null activation is set to "true" on the passed user
   * object itself, so the cache record is changed too. Boolean.valueOf yields true only for
   * "true", in any case.
   */
  public static ObraTixAuth mergeMyUserinfoCache(UserParcelable user) {
    ObraTixAuth sdkAuth = new ObraTixAuth();
    sdkAuth.mMid = String.valueOf(user.uid_long);
    sdkAuth.mAccessKey = user.access_token;
    sdkAuth.mExpires = String.valueOf(user.expire_in);
    sdkAuth.mLongExpires = String.valueOf(user.long_expire_in);
    sdkAuth.mUName = user.nickname;
    sdkAuth.mAvatar = user.avatar;
    sdkAuth.mBig_Avatar = user.s_avatar;
    if (user.activation == null) {
      user.activation = "true";
    }
    sdkAuth.mActivate = Boolean.valueOf(user.activation);
    sdkAuth.realname_verified = user.realname_verified;
    sdkAuth.h5_paid_download = user.h5_paid_download;
    sdkAuth.h5_paid_download_sameSign = user.h5_paid_download_sameSign;
    return sdkAuth;
  }

  /**
   * Same as mergeMyUserinfoCache except the display name comes from username instead of nickname.
   */
  public static ObraTixAuth mergeMyUserinfoCacheWithUser(UserParcelable user) {
    ObraTixAuth sdkAuth = new ObraTixAuth();
    sdkAuth.mMid = String.valueOf(user.uid_long);
    sdkAuth.mAccessKey = user.access_token;
    sdkAuth.mExpires = String.valueOf(user.expire_in);
    sdkAuth.mLongExpires = String.valueOf(user.long_expire_in);
    sdkAuth.mUName = user.username;
    sdkAuth.mAvatar = user.avatar;
    sdkAuth.mBig_Avatar = user.s_avatar;
    if (user.activation == null) {
      user.activation = "true";
    }
    sdkAuth.mActivate = Boolean.valueOf(user.activation);
    sdkAuth.realname_verified = user.realname_verified;
    sdkAuth.h5_paid_download = user.h5_paid_download;
    sdkAuth.h5_paid_download_sameSign = user.h5_paid_download_sameSign;
    return sdkAuth;
  }

  /**
   * Copies no real-name or h5 fields, so those keep their defaults of 0, -1 and -1.
   */
  public static ObraTixAuth mergeTouristUserinfoCacheWithUser(TouristUserParceable user) {
    ObraTixAuth sdkAuth = new ObraTixAuth();
    sdkAuth.mMid = String.valueOf(user.uid_long);
    sdkAuth.mAccessKey = user.access_token;
    sdkAuth.mExpires = String.valueOf(user.expire_in);
    sdkAuth.mLongExpires = String.valueOf(user.long_expire_in);
    sdkAuth.mUName = user.nickname;
    sdkAuth.mAvatar = user.avatar;
    sdkAuth.mBig_Avatar = user.s_avatar;
    if (user.activation == null) {
      user.activation = "true";
    }
    sdkAuth.mActivate = Boolean.valueOf(user.activation);
    return sdkAuth;
  }

  /**
   * Only code 0 passes; a missing code reads as -1 and is thrown along with the server and user
   * messages.
   */
  public static void checkJSONResponse(JSONObject jo) throws ObraTixExceptionCode {

    String serverMessage;
    String message;
    int code = jo.optInt("code", -1);
    switch (code) {

      case 0:
        break;
      default:
        serverMessage = jo.optString("server_message");
        message = jo.optString("message", "invalid response");
        throw new ObraTixExceptionCode(code, serverMessage, message, jo);
    }
  }

  /**
   * Returns the "key" value after the code check, or "" when it is absent.
   */
  public static String parseResponse4Water(String response) throws ObraTixExceptionCode {

    try {
      JSONObject jo = checkIsJSONObject(response);
      checkJSONResponse(jo);
      return jo.optString("key");
    } catch (JSONException e) {
      throw new ObraTixExceptionCode(e);
    }
  }

  /**
   * Null or empty text gives -10002. JSONTokener reads only the first value, so arrays, strings,
   * numbers and JSON null give -10001. Malformed text throws JSONException for the caller to wrap,
   * and text after the first value is not checked.
   */
  public static JSONObject checkIsJSONObject(String response) throws ObraTixExceptionCode, JSONException {

    if (TextUtils.isEmpty(response)) {
      throw new ObraTixExceptionCode(-10002);
    } else {
      Object o = (new JSONTokener(response)).nextValue();

      if (o != null && o instanceof JSONObject) {
        return ((JSONObject) o);
      } else {
        throw new ObraTixExceptionCode(-10001);
      }
    }
  }

  /**
   * Leaves out mLongExpires, realname_verified and both h5 fields.
   */
  @Override public String toString() {
    return "ObraTixAuth [mMid=" + mMid + ", mAccessKey=" + mAccessKey + ", mExpires=" + mExpires
        + ", mUName=" + mUName + ", mAvatar=" + mAvatar + ", mBig_Avatar=" + mBig_Avatar
        + ", mActivate=" + mActivate + ", mRsa=" + mRsa + ", mCoupon=" + mCoupon + ", mNotice="
        + mNotice + ", need_captch" + need_captch + ", tour_limit_status" + tour_limit_status
        + ", tour_limit_message" + tour_limit_message + "]";
  }

  /**
   * No file descriptors are written, so no content flags are reported.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Field order must match the Parcel constructor exactly; the boolean is stored as a single byte
   * of 1 or 0.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mMid);
    dest.writeString(need_captch);
    dest.writeString(mAccessKey);
    dest.writeString(mExpires);
    dest.writeString(mLongExpires);
    dest.writeString(mUName);
    dest.writeString(mAvatar);
    dest.writeString(mBig_Avatar);
    dest.writeByte(mActivate ? (byte) 1 : (byte) 0);
    dest.writeParcelable(mRsa, flags);
    dest.writeParcelable(mCoupon, flags);
    dest.writeParcelable(mNotice, flags);
    dest.writeInt(h5_paid_download);
    dest.writeInt(h5_paid_download_sameSign);
    dest.writeInt(tour_limit_status);
    dest.writeString(tour_limit_message);
    dest.writeInt(realname_verified);
  }

  /**
   * Matches the literal key read by the -500 and 800011 branches when building the exception.
   */
  public static final String BACKUP_SERVER = "backup_server";
}
