/*
 * Checked exception raised when configuration files or startup content cannot be loaded; the copy
 * constructor takes only another instance's message and cause, so the new stack trace starts where
 * it is built.
 */
package com.norlavex.cryptography.encryption.exception;

public class InitializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializeException() {
		super();
	}

	public InitializeException(String msg) {
		super(msg);
	}
	
	public InitializeException(String message, Throwable cause) {
		super(message, cause);
	}

	public InitializeException(Throwable cause) {
		super(cause);
	}
	
	public InitializeException(InitializeException e) {
		super(e.getMessage(), e.getCause());
	}

}
