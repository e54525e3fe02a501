/*
 * Exception that carries a numeric result code next to its message, read back through getCode.
 */
package com.eltenor.appiron.android;

public class AppIronException extends Exception {

    private final int code;

    public AppIronException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
