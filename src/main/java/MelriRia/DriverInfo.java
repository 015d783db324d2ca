package MelriRia;

import PelnoVik.SecureDriverException;

import java.sql.Driver;

/**
 * 
 * DriverInfo : 데이터베이스 서버 정보를 가진다.
 *
 */

public interface DriverInfo {
	/*
	 * Connection 객체 생성 시, 설정한 접속(Connect) 문자열을 Split하여
	 * 표준 접속 형태로 반환 함수
	 * Oracle/Sqlserver 각각의 접속 문자열 형식에 따라 분리
	 */

	public void DivideUrl(String url) throws SecureDriverException;
	/*
	 * 표준 접속화 형태 맞추기 위해 정제된 문자열 지시자들을 반환하는 함수들
	 */

	public String getDataBaseURL();
	/**
	 * The Oracle implementation returns this name upper-cased.
	 */
	public String getDataBaseName();
	public String getDataBaseUser();
	public String getDataBaseIP();
	/**
	 * Returned as a string; for an Oracle RAC descriptor URL this is always "1521" rather than a
	 * value parsed from the URL.
	 */
	public String getDataBasePort();

	/*
	 * 실제 DB로부터 ID 받아오기 위해 DBMS 보안 ID 지시자 반환 함수
	 */
	public String getSecureId();

	/*
	 * 실제 DB로부터 비밀번호 받아오기 위해 DBMS 보안 비밀번호 지시자 반환 함수
	 */
	public String getSecurePwd();

	/*
	 * 지정된 URL을 통해 DB로 접속가져오기 위한 각 DBMS별 Jdbc Driver 생성
	 */
	public Driver getDriver();

}
