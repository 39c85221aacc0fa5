package com.obratix.android.model;

/**
 * One order-status query: the pay_status read (null on failure) and the error code and message.
 */
public class QueryResult {

    public String status;
    public String code;
    public String message;

    public QueryResult(String status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }
}
