/*
 * Checked exception that carries a backend status code and message; BackendResponse.getData throws
 * it for any non-zero status, and callers compare getBackendStatus() with the ERROR_ constants.
 */
package com.jalbetor.io;

public class BackendException extends Throwable {
    /**
     * Private, unlike the other codes, so code outside this class cannot compare against it by
     * name.
     */
    private static final int ERROR_INVALID_APPLICATION = 1001;
    public static final int ERROR_ALREADY_USER = 1002;
    public static final int ERROR_USER_NO_MATCH = 1003;
    public static final int ERROR_UNKOWN_USER = 1006;
    public static final int ERROR_USER_LINKED = 1031;
    public static final int ERROR_FAILED_TO_AUTHORIZE = 1013;
    public static final int ERROR_USER_VERIFICATION_NEEDED = 1090;
    public static final int ERROR_RESET_PASSWORD = 1083;
    public static final int ERROR_USER_DOMAIN_LOCKED = 1084;
    public static final int ERROR_FAILED_TO_VALIDATE_AUTHORIZATION = 1020;

    int mStatus;
    String mMessage;

    /**
     * The message is kept only in mMessage and is not passed to Throwable, so getMessage() returns
     * null; read getBackendMessage() instead.
     */
    public BackendException(int status, String message) {
        mStatus = status;
        mMessage = message;
    }

    public int getBackendStatus() {
        return mStatus;
    }
    public String getBackendMessage() {
        return mMessage;
    }
}
