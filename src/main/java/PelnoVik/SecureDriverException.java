package PelnoVik;

/**
 * 기존의 JDBC Driver의 변조 적용이 실패 한 경우 던져주는 예외 클래스
 *
 */
@SuppressWarnings("serial")
public class SecureDriverException extends baseException {
	/**
	 * Defaults the message to "Do not matched driver" when none is given.
	 */
	public SecureDriverException() {
		super("Do not matched driver");
	}
	public SecureDriverException(String msg) {
		super(msg);
	}
}
///END
