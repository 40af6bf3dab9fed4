/*
 * Generic envelope for backend replies, holding a status, a message, a version and a payload;
 * getData hands out the payload only when status is zero.
 */
package com.jalbetor.io;

public class BackendResponse<T> {
    private static final int STATUS_OK = 0;
    private int status;
    private String msg;
    private String version;

    private T data;

    public int getStatus() {
        return status;
    }
    public String getMsg() {
        return msg;
    }
    public String getVersion() { return version; }

    /**
     * For status 1003 this throws BackendException(1003, msg) instead of returning data.
     */
    public T getData() throws BackendException {
        switch (getStatus()) {
            case STATUS_OK:
                return data;
            default:
                throw new BackendException(getStatus(), getMsg());
        }

    }


}
