/*
 * A plain mutable bean of four order strings: each getter returns what its setter last stored, and
 * a field never set stays null. Nothing here checks or formats the values, so the caller must fill
 * all four before handing the object on.
 */
package com.obratix.android.model;

/**
 * The order values a Heepay payment page needs.
 */
public class HeepayParams {

    private String version;
    private String agentId;
    private String agentBillId;
    private String agentBillTime;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentBillId() {
        return agentBillId;
    }

    public void setAgentBillId(String agentBillId) {
        this.agentBillId = agentBillId;
    }

    public String getAgentBillTime() {
        return agentBillTime;
    }

    public void setAgentBillTime(String agentBillTime) {
        this.agentBillTime = agentBillTime;
    }
}
