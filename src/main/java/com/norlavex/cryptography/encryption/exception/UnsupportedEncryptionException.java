/*
 * Subtype of EncryptionException, so any handler that catches EncryptionException also catches
 * this one; each constructor forwards to the matching parent constructor, and the copy constructor
 * keeps only message and cause.
 */
package com.norlavex.cryptography.encryption.exception;

public class UnsupportedEncryptionException extends EncryptionException {

	private static final long serialVersionUID = 1L;

	public UnsupportedEncryptionException() {
		super();
	}

	public UnsupportedEncryptionException(String msg) {
		super(msg);
	}
	
	public UnsupportedEncryptionException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedEncryptionException(Throwable cause) {
		super(cause);
	}
		
	public UnsupportedEncryptionException(UnsupportedEncryptionException e) {
		super(e.getMessage(), e.getCause());
	}
}
