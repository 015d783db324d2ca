/*
 * Checked exception whose only content is the message passed in.
 */
package com.Obrerio.Exception;

@SuppressWarnings("serial")
public class DguardLoginException extends Exception {

	public DguardLoginException(String msg) {
		super(msg);
	}
}
