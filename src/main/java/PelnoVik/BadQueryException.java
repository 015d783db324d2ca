package PelnoVik;

/**
 * 잘못된 쿼리가 들어 왔을때
 *
 */
@SuppressWarnings("serial")
public class BadQueryException extends baseException {
	/**
	 * Constructing this prints the message to stdout via the base class.
	 */
	public BadQueryException(String msg) {
		super(msg);
	}
}
//END class
