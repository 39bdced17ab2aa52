package com.tinify;

/**
 * Exception.create's type for a client failure (HTTP 4xx).
 */
public class ClientException extends Exception {
    public ClientException(String message, String error, int code) {
        super(message, error, code);
    }
}
