package com.obratix.android.model;

/**
 * The server's answer about free data traffic: the user's addresses, flag and product, and the
 * URL to use instead of the requested one.
 */
public class ActionCallback {

    private String ip;
    private String pip;
    private int flag;
    private int product;
    private String targetUrl;
    private int result;

    public ActionCallback() {
    }

    public ActionCallback(String ip, String pip, int flag, int product, String mCode) {
        this(ip, pip, flag, product, mCode, null);
    }

    /** mCode is not kept: nothing reads it. */
    public ActionCallback(String ip, String pip, int flag, int product, String mCode, String targetUrl) {
        this.ip = ip;
        this.pip = pip;
        this.flag = flag;
        this.product = product;
        this.targetUrl = targetUrl;
    }

    public String getIp() {
        return ip;
    }

    public String getPip() {
        return pip;
    }

    public int getFlag() {
        return flag;
    }

    public int getProduct() {
        return product;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
