package com.norlavex.cryptography.encryption.exception;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>AuthenticationException</code> without detail message.
	 */
	public AuthenticationException() {
	}


	/**
	 * Constructs an instance of <code>AuthenticationException</code> with the specified detail message.
	 * @param msg the detail message.
	 */
	public AuthenticationException(String msg) {
		super(msg);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}

	/**
	 * The copy keeps the message and cause of the given exception but not its stack trace, and the
	 * given exception itself is not set as the cause.
	 */
	public AuthenticationException(AuthenticationException e) {
		super(e.getMessage(), e.getCause());
	}

}
