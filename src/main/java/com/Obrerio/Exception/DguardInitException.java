/*
 * Checked exception made from a message alone, with no cause kept.
 */
package com.Obrerio.Exception;

@SuppressWarnings("serial")
public class DguardInitException extends Exception {

	public DguardInitException(String msg) {
		super(msg);
	}
}
