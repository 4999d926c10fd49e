/*
 * Extends IOException, so an IOException handler also catches it; it carries a message only, with
 * no status field.
 */
package ru.ixralor.centro.exception;

import java.io.IOException;

/**
 * Thrown when the server answers with an HTTP status other than 2xx (401 and 403 excepted).
 */
public class TransportException extends IOException {

    public TransportException(final String s) {
        super(s);
    }
}
