/*
 * Extends IOException, so a catch of IOException also takes it; the two-argument constructor keeps
 * the low-level failure as the cause.
 */
package ru.ixralor.centro.exception;

import java.io.IOException;

/**
 * Thrown when the server cannot be reached at all: no network, unknown host, refused connection or timeout.
 */
public class InternetConnectionException extends IOException {

    public InternetConnectionException(final String s) {
        super(s);
    }

    public InternetConnectionException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
