package PelnoVik;

/**
 * 파싱 관련 예외 클래스
 */
@SuppressWarnings("serial")
public class ParserException extends baseException {
	/**
	 * Constructing this prints the message to stdout via the base class.
	 */
	public ParserException(String msg) {
		super(msg);
	}
}
///END
