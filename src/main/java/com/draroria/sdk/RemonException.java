package com.draroria.sdk;

/**
 * Error raised by the SDK: a category, a numeric code and a readable description.
 */
public class RemonException extends Exception {
    private final RemonError remonError;
    private final int errorCode;

    public RemonException(RemonError remonError, int errorCode, String description) {
        super(description);
        this.remonError = remonError;
        this.errorCode = errorCode;
    }

    public RemonException(Throwable cause, RemonError remonError, int errorCode, String description) {
        super(description, cause);
        this.remonError = remonError;
        this.errorCode = errorCode;
    }

    public RemonError getRemonError() {
        return remonError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return getMessage();
    }

    /**
     * One line for the error log, e.g. "wsError(4241): Websocket has disconnected".
     */
    public String getRemonErrorLog() {
        String log = remonError + "(" + errorCode + "): " + getMessage();
        if (getCause() != null) {
            log += " / " + getCause();
        }
        return log;
    }
}
