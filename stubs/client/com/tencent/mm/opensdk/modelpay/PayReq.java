/*
 * Stand-in for the WeChat Open SDK's PayReq, which a host app would bring with the WeChat SDK.
 */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
