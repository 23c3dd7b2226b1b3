/*
 * Carries what a failed call learned: the server's code or one of the negative local constants, a
 * text, and, when ServerClient got an HTTP reply, its status and parsed JSON body. The text lives
 * in the public message field, and getMessage returns that field. As a result, withMessage and
 * setMessage change what getMessage reports after construction. The nested exceptions fix the code
 * to CODE_DEFAULT and only mark the kind of failure, except DetailException, which keeps the
 * server's code. SmsUpInfo and ErrorDetail are plain data holders, not exceptions.
 */
package com.netease.mpay.server;

import org.json.JSONObject;

/**
 * A failed server call: the server's error code and message, the HTTP status and the error body
 * when there was one. Code -1 is a local or network failure.
 */
public class ServerException extends Exception {
    /**
     * Used when the reply had no "code" of its own, and by every subclass except DetailException.
     */
    public static final int CODE_DEFAULT = -1;
    /** The login token is no longer accepted. */
    public static final int CODE_LOGIN_EXPIRED = -2;
    /** No answer from the server (no network, timeout, unreadable reply). */
    public static final int CODE_NETWORK = -3;

    protected int code;
    public String message;
    /**
     * Stays 0 until setResponseCode is called; 0 means no HTTP status was recorded.
     */
    protected int responseCode;
    protected JSONObject jsonBody;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public ServerException(String message) {
        this(CODE_DEFAULT, message);
    }

    public ServerException() {
        this(CODE_DEFAULT, null);
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The HTTP status, or def when there was no HTTP answer. */
    public int getResponseCode(int def) {
        // Example: after a timeout, responseCode is 0, so getResponseCode(-1) gives -1; after a
        // 404 it gives 404.
        return responseCode != 0 ? responseCode : def;
    }

    /**
     * Returns this, so the setter can be chained onto a new exception before it is thrown.
     */
    public ServerException setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public JSONObject getJsonBody() {
        return jsonBody;
    }

    public ServerException setJsonBody(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
        return this;
    }

    public ServerException withMessage(String message) {
        this.message = message;
        return this;
    }

    public ServerException setMessage(String message) {
        return withMessage(message);
    }

    /** An error carrying only a text shown to the user. */
    public static class MessageException extends ServerException {
        public MessageException(String message) {
            super(CODE_DEFAULT, message);
        }
    }

    public static class Message extends ServerException {
        public Message(String message) {
            super(CODE_DEFAULT, message);
        }
    }

    /** The login is no longer valid. */
    public static class LoginError extends ServerException {
        public LoginError(String message) {
            super(CODE_DEFAULT, message);
        }
    }

    /** A request parameter is missing or wrong; the text is set with withMessage. */
    public static class ParamError extends ServerException {
        public ParamError() {
            super(CODE_DEFAULT, null);
        }
    }

    /** A reply that does not hold what the request needs. */
    public static class Invalid extends ServerException {
        public Invalid() {
            super(CODE_DEFAULT, null);
        }
    }

    /** Several accounts match and the user has to pick one. */
    public static class AccountSelectionException extends ServerException {
        public AccountSelectionException() {
            super(CODE_DEFAULT, null);
        }
    }

    /** A reply whose data could not be read. */
    public static class DataException extends ServerException {
        public DataException(String message) {
            super(CODE_DEFAULT, message);
        }
    }

    /** An error with a detail text for the user (code 1340). */
    public static class DetailException extends ServerException {
        public final String detail;

        public DetailException(int code, String message, String detail) {
            super(code, message);
            this.detail = detail;
        }
    }

    /** Builds an error from its message; thrown as it is. */
    public static class Builder extends ServerException {
        public Builder() {
            super(CODE_DEFAULT, null);
        }

        /**
         * Overridden with a Builder return type, so new Builder().withMessage(m) is still a
         * Builder and can be thrown as one.
         */
        @Override
        public Builder withMessage(String message) {
            super.withMessage(message);
            return this;
        }

        @Override
        public Builder setMessage(String message) {
            return withMessage(message);
        }
    }

    /** Upstream SMS to send when the code cannot be delivered: target number and text. */
    public static class SmsUpInfo {
        public String message;
        public String number;
        public String content;
        public boolean useSimpleAlert;

    }

    /**
     * Error detail of an SMS login: the upstream-SMS data plus the code and verify token of the
     * captcha step that follows.
     */
    public static class ErrorDetail extends SmsUpInfo {
        /**
         * A text code of the captcha step, separate from the int code of the exception.
         */
        public String code;
        public String verifyToken;

    }
}
