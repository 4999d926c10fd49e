/*
 * Carries a message only; as a plain Exception it must be caught or declared by callers.
 */
package ru.ixralor.centro.exception;

/**
 * Checked exception for a request the server refused as unauthorised (HTTP 401 or 403).
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(final String s) {
        super(s);
    }
}
