/*
 * Serves as the runtime exception for the Tinify client. Its static create method maps an HTTP
 * status code to a more specific subtype. The message it builds carries the status code and error
 * string. The nested Data class holds a message and an error string pair.
 */
package com.tinify;

public class Exception extends RuntimeException {
    public Exception() {
        super();
    }

    public Exception(String message) {
        super(message);
    }

    public Exception(String message, Throwable cause) {super(message, cause); }

    public Exception(Throwable cause) {
        super(cause);
    }

    /**
     * Plain holder for a message and an error string; its getters are final and its setters can
     * change either field.
     */
    public static class Data {
        private String message;
        private String error;

        public void setMessage(String message) {
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }

        public void setError(String error) {
            this.error = error;
        }

        public final String getError() {
            return error;
        }
    }

    public Exception(String message, String error, int code) {
        // With message "Failed", error "Err" and code 400, the text becomes "Failed (HTTP
        // 400/Err)".
        super(message + " (HTTP " + code + "/" + error + ")");
    }

    // Maps an HTTP status code to the matching exception subtype.
    public static Exception create(String message, String error, int code) {
        // 401 and 429 are checked before the 4xx range, so they become AccountException rather
        // than ClientException. 404 gives ClientException, 503 gives ServerException, and 302
        // falls through to the base type.
        if (code == 401 || code == 429) {
            return new AccountException(message, error, code);
        } else if (code >= 400 && code <= 499) {
            return new ClientException(message, error, code);
        } else if (code >= 500 && code <= 599) {
            return new ServerException(message, error, code);
        } else {
            return new Exception(message, error, code);
        }
    }
}
