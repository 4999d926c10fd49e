/*
 * Carries a message only, with no cause; callers must catch or declare it.
 */
package ru.ixralor.centro.exception;

/**
 * Checked exception for a request the service could not fulfil.
 */
public class ServiceException extends Exception {

    public ServiceException(final String s) {
        super(s);
    }
}
