package com.obratix.android.api;

import com.obratix.android.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failed server call: the server's non-zero code with its messages, or a local parse failure.
 */
public class ObraTixExceptionCode extends Exception {

    /** Code given when the answer could not be parsed as JSON. */
    public static final int CODE_JSON = -10000;

    public int mCode;
    public String mServerMessage;
    public String mErrorMessage;

    public ObraTixExceptionCode(int code) {
        this(code, null, ErrorMessages.getMessage(code), null, null);
    }

    public ObraTixExceptionCode(JSONException e) {
        this(CODE_JSON, null, e == null ? null : e.getMessage(), null, null);
        if (e != null) {
            initCause(e);
        }
    }

    public ObraTixExceptionCode(int code, String serverMessage, String message, JSONObject json) {
        this(code, serverMessage, message, json, null);
    }

    /** json and backupServer are not kept: nothing reads them. */
    public ObraTixExceptionCode(int code, String serverMessage, String message, JSONObject json,
            String backupServer) {
        super(message);
        this.mCode = code;
        this.mServerMessage = serverMessage;
        this.mErrorMessage = message;
    }

    /** The message for the user: the server's message, else its server message, else the code's text. */
    public String getErrorMessage() {
        if (mErrorMessage != null && mErrorMessage.length() > 0) {
            return mErrorMessage;
        }
        if (mServerMessage != null && mServerMessage.length() > 0) {
            return mServerMessage;
        }
        return ErrorMessages.getMessage(mCode);
    }

    @Override
    public String getMessage() {
        return getErrorMessage();
    }
}
