package PelnoVik;

/**
 * 데이터베이스 설정 관련 예외 클래스
 *
 */
@SuppressWarnings("serial")
public class SecureDBException extends baseException {
	/**
	 * Constructing this prints the message to stdout via the base class.
	 */
	public SecureDBException(String msg) {
		super(msg);
	}
}
///END
