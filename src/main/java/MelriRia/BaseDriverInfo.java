/*
 * Holds database connection details as protected strings that subclasses may set, leaving
 * DivideUrl and getDriver abstract for each driver type. The getters return the fields unchanged,
 * and toString joins most of them into a single line.
 */
package MelriRia;

import PelnoVik.SecureDriverException;

import java.sql.Driver;

/**
 * 기존의 JDBC 드라이버 및 데이터베이스 정보를 저장하는 기반 클래스
 *
 */
public abstract class BaseDriverInfo implements DriverInfo {
	protected String _dbip;
	protected String _dbname;
	protected String _dbport;
	protected String _dburl;
	protected String _dbuser;
	protected String _dbsecid;
	protected String _dbsecpwd;
	
	/**
	 * Every field starts as an empty string, so the getters return "" rather than null until a
	 * subclass assigns a value.
	 */
	public BaseDriverInfo() {
		_dbip = "";
		_dbname = "";
		_dbport = "";
		_dburl = "";
		_dbuser = "";
		_dbsecid = "";
		_dbsecpwd = "";
	}
	
	@Override
	abstract public void DivideUrl(String url) throws SecureDriverException;

	/**
	 * 데이터베이스의 IP주소 반환
	 */
	@Override
	public String getDataBaseIP() {
		return _dbip;
	}
	
	/**
	 * 데이터베이스 이름 반환
	 */
	@Override
	public String getDataBaseName() {
		return _dbname;
	}
	/**
	 * 데이터베이스의 Port 반환 
	 */
	@Override
	public String getDataBasePort() {
		return _dbport;
	}
	/**
	 * 데이터베이스의 사용자 계정 반환
	 */
	@Override
	public String getDataBaseUser() {
		return _dbuser;
	}
	
	/**
	 * 각각의 JDBC Driver 객체 반환
	 */
	@Override
	abstract public Driver getDriver();
	
	@Override
	public String getSecurePwd() {

		return _dbsecpwd;
	}
	@Override
	public String getSecureId() {

		return _dbsecid;
	}
	@Override
	public String getDataBaseURL() {
		return _dburl;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" *DataBaseName : ").append(_dbname);
		sb.append(" *DataBaseUser : ").append(_dbuser);
		sb.append(" *DataBaseIP : ").append(_dbip);
		sb.append(" *DataBaseURL : ").append(_dburl);
		// The secure password and port are left out of this text; only the secure id is shown.
		sb.append(" *Secure id : ").append(_dbsecid);
		return sb.toString();
	}
}
//END
