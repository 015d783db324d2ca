/*
 * Checked exception for encryption failures; each constructor passes message and cause up to
 * Exception, and the copy constructor rebuilds from another instance's message and cause, so the
 * stack trace is freshly captured.
 */
package com.norlavex.cryptography.encryption.exception;

public class EncryptionException extends Exception {
	
	private static final long serialVersionUID = 1L;
			
	public EncryptionException() {
		super();
	}

	public EncryptionException(String msg) {
		super(msg);
	}
	
	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public EncryptionException(Throwable cause) {
		super(cause);
	}
		
	public EncryptionException(EncryptionException e) {
		super(e.getMessage(), e.getCause());
	}
}
