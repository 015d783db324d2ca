/*
 * Checked exception carrying a message, with a fixed serial version of 1.
 */
package com.norlavex.cryptography.encoder;

public class DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecoderException(String msg) {
		super(msg);
	}
}
