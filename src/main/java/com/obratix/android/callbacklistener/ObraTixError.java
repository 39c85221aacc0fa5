/*
 * An immutable code-and-message pair given to the game's listeners; for code 6001 and message
 * cancel, toString gives ObraTixError[6001, cancel].
 */
package com.obratix.android.callbacklistener;

/**
 * An error handed to the game: a code and its message.
 */
public class ObraTixError {

    private final int errorCode;
    private final String errorMessage;

    public ObraTixError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ObraTixError[" + errorCode + ", " + errorMessage + "]";
    }
}
