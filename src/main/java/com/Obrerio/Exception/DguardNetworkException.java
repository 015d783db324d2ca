/*
 * Checked exception built from a message string, with no cause stored.
 */
package com.Obrerio.Exception;

@SuppressWarnings("serial")
public class DguardNetworkException extends Exception {

	public DguardNetworkException(String msg) {
		super(msg);
	}
}
