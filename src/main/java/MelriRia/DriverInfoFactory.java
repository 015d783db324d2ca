/*
 * Keeps one process-wide factory whose database type and DriverInfo are fixed by the string passed
 * to the first getInstance call.
 */
package MelriRia;

public class DriverInfoFactory {
	private static volatile DriverInfoFactory _factory = null;
	private DatabaseType _type = DatabaseType.NONE;
	private static Object syncRoot = new Object();
	private DriverInfo _di = null;

	private DriverInfoFactory() {

	}
	/**
	 * Matching ignores case; db2 or an unrecognised string leaves _di null, and a null string
	 * throws NullPointerException.
	 */
	private DriverInfoFactory(String dbType) {
		if (dbType.equalsIgnoreCase("oracle"))  {
			this._type = DatabaseType.ORACLE;
			_di = new OracleDriverInfo(); 
		}		
		else if(dbType.equalsIgnoreCase("mssql")) {
			this._type = DatabaseType.MSSQL;
			_di = new SqlDriverInfo();
		}
		else if (dbType.equalsIgnoreCase("db2"))  {
			this._type = DatabaseType.DB2;
			/* DB2용 DriverInfo 없음 */
		}
	}

	/**
	 * Later calls ignore their argument: getInstance("oracle") then getInstance("mssql") both
	 * return the Oracle factory.
	 */
	public static DriverInfoFactory getInstance(String _dbtype)	{
		synchronized (syncRoot)	{
			if(_factory==null) {
				_factory = new DriverInfoFactory(_dbtype);
			}

		}
		return _factory;
	}
	
	/**
	 * Returns the same shared object every time, or null.
	 */
	public DriverInfo createDriverInfo()	{
		return this._di;
	}
}
