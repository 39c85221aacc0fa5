package com.obratix.android;

/**
 * Error texts for the SDK's own result codes. The texts hold no spaces or JSON punctuation,
 * since some callers put them into unquoted JSON.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case 2001:
                return "SystemError";
            case 2002:
                return "NotLoggedIn";
            case 3001:
                return "LogoutFailed";
            case 3002:
                return "UserNotLoggedIn";
            case 7004:
                return "PayResultUnknown";
            case 7005:
                return "PayUidNotSame";
            case 8001:
                return "ZoneNotNotified";
            case -10001:
                return "ResponseNotJsonObject";
            case -10002:
                return "EmptyResponse";
            case -100099:
                return "BadOrderResponse";
            default:
                return "UnknownError_" + code;
        }
    }
}
