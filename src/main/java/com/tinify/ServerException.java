package com.tinify;

/**
 * Exception.create's type for a server failure (HTTP 5xx).
 */
public class ServerException extends Exception {
    public ServerException(String message, String error, int code) {
        super(message, error, code);
    }
}
