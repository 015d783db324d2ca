package PelnoVik;

/**
 * 네트워크 관련 예외 클래스
 */
@SuppressWarnings("serial")
public class NetworkException extends baseException {
	/**
	 * Constructing this prints the message to stdout via the base class.
	 */
	public NetworkException(String errMsg) {
		super(errMsg);
	}
}
///END
