package MelriRia;

import PelnoVik.SecureDriverException;

import java.sql.Driver;

import oracle.jdbc.driver.OracleDriver;

/**
 * 
 *  DB서버 정보 Class
 *  기존 표준 형식의 접속 문자열을 Replace해 공통된 접속 문자열 생성.
 *  driver : 해당 oracle jdbc 드라이버 정보를 가진다.
 *
 */

public class OracleDriverInfo extends BaseDriverInfo {

	public OracleDriverInfo() {

	}
	/*
	 *  기존 접속 문자열에서 포트번호, IP, DB명, 보안강도(보안 IP 소켓) 등 추출
	 */
	// URL : jdbc:dguard:thin:@<ip>:1521:testdb:p
	// Key :    0:     1:   2:   3:   4:     5:6
	// RAC 환경 (IP가 숫자로 시작하지 않는 경우)
	// URL : jdbc:dguard:thin:@(DESCRIPTION=...):testdb:p
	@Override
	public void DivideUrl(String url) throws SecureDriverException
	{
		String[] splitUrl = url.split(":");
		int keyNum = splitUrl.length;
		_dbip = splitUrl[3].substring(1); //ip 문자열에서 @꼬리표 제거
		// Treated as RAC when the first character after '@' is not a digit. For example, "1.x"
		// counts as an IP, while "(D" counts as a descriptor.
		boolean rac_bool = isStringInt(_dbip.substring(0, 1)) == true ? false:true;
		if(!rac_bool)
		{
			System.out.println("[OracleDriverInfo.DivideUrl()] URL is No RAC!");
			_dbport = splitUrl[4];
			_dbname = splitUrl[5].toUpperCase(); // db 이름 대문자로 변경
			_dbsecid = splitUrl[6];
			// This drops the trailing ":secid" part and replaces characters 5 to 10 ("dguard")
			// with "oracle". For example, jdbc:dguard:thin:@h:1521:testdb:p becomes
			// jdbc:oracle:thin:@h:1521:testdb.
			_dburl = new StringBuilder(url.substring(0,url.lastIndexOf(":"))).replace(5,11, "oracle").toString();
	    }
		else
		{
			// 최종 접속 Hidden 접속 문자열 생성
			// RAC 환경임을 알림
			System.out.println("[OracleDriverInfo.DivideUrl()] URL is RAC!");
			_dbport = "1521"; // RAC 환경은 기본 포트 사용
			_dbname = splitUrl[4].toUpperCase(); // db 이름 대문자로 변경
			_dbsecid = splitUrl[5];
			String tmp_rac_url = url.substring(0,url.lastIndexOf(":"));
			// This removes both ":secid" and ":dbname", leaving
			// jdbc:oracle:thin:@(DESCRIPTION=...).
			_dburl = new StringBuilder(url.substring(0,tmp_rac_url.lastIndexOf(":"))).replace(5,11, "oracle").toString();

		}

	}
	
	/*
	 * 실제 DBMS Driver 생성을 위해 필요한 Oracle Driver 가져오기.  
	 */
	
	@Override
	public Driver getDriver() {
		Driver driver=null;

			driver = new OracleDriver();
		return driver;

	} 
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("OracleDriverInfo - ");
		sb.append(super.toString());
		return sb.toString();
	}

	/*
	 * RAC 환경 체크하기 위한 String -> Int 형변환 검사 함수(형변환 실패시 숫자 아닌 것으로 판단)
	 */
	private boolean isStringInt(String s)
	{
		try
		{
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException ex)
		{
			return false;
		}
	}

}
