package com.draroria.sdk;

/**
 * Error raised by the SDK: a category, a numeric code and a readable description.
 */
public class RemonException extends Exception {
    private final RemonError remonError;
    private final int errorCode;
    private final String description;

    public RemonException(RemonError remonError, int errorCode, String description) {
        super(description);
        this.remonError = remonError;
        this.errorCode = errorCode;
        this.description = description;
    }

    public RemonException(Throwable cause, RemonError remonError, int errorCode, String description) {
        super(description, cause);
        this.remonError = remonError;
        this.errorCode = errorCode;
        this.description = description;
    }

    public RemonError getRemonError() {
        return remonError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * One line for the error log, e.g. "wsError(4241): Websocket has disconnected".
     */
    public String getRemonErrorLog() {
        String log = remonError + "(" + errorCode + "): " + description;
        if (getCause() != null) {
            log += " / " + getCause();
        }
        return log;
    }
}
