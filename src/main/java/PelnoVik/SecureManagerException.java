package PelnoVik;

/**
 * Manager 클래스 관련 Exception
 *
 */
@SuppressWarnings("serial")
public class SecureManagerException extends baseException {
	/**
	 * Constructing this prints the message to stdout via the base class.
	 */
	public SecureManagerException(String msg) {
		super(msg);
	}
}
///END
