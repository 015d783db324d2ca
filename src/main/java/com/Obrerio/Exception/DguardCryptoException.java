/*
 * Checked exception holding just a message string, with no wrapped cause.
 */
package com.Obrerio.Exception;

@SuppressWarnings("serial")
public class DguardCryptoException extends Exception {

	public DguardCryptoException(String msg) {
		super(msg);
	}
}
