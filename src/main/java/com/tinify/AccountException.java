package com.tinify;

/**
 * Exception.create's type for an account failure (HTTP 401 or 429).
 */
public class AccountException extends Exception {
    public AccountException(String message, String error, int code) {
        super(message, error, code);
    }
}
