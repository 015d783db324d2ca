package PelnoVik;

/**
 * 예외 클래스의 기반 클래스
 *
 */
@SuppressWarnings("serial")
public class baseException extends Exception {
	public baseException(String msg) {
		super(msg);
		// ErrorLog runs during super construction, so subclass overrides see uninitialised
		// subclass fields.
		ErrorLog(msg);
		System.out.println(msg);
	}
	// 하위 클래스에서 재정의할 수 있는 로깅 훅 (기본 동작 없음)
	protected void ErrorLog(String msg) {
	}
}
//END
