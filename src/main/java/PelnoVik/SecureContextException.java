/*
 * Secure context error whose message baseException prints when constructed.
 */
package PelnoVik;

@SuppressWarnings("serial")
public class SecureContextException extends baseException {
	public SecureContextException(String msg) {
		super(msg);
	}
}
///END
