/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.Obrerio.Exception;

@SuppressWarnings("serial")
public class DGuardPropertyException extends Exception {

	public DGuardPropertyException(String msg) {
		super(msg);
	}
}
