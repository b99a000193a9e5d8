// STAND-IN for the ChengZi attribution SDK (com.chengzi.api), which is not available here. Only the
// members the app calls exist; they are written from the app's calls, not from the real SDK.
package com.chengzi.api.model;

/** Why an attribution request failed. */
public class Error {
    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message='" + message + "'}";
    }
}
