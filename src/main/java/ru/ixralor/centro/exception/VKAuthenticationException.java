/*
 * Checked exception that carries a message and, optionally, an underlying cause for callers to
 * throw and catch.
 */
package ru.ixralor.centro.exception;

public class VKAuthenticationException extends Exception {

	public VKAuthenticationException(final String s) {
		super(s);
	}

	public VKAuthenticationException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}
}
