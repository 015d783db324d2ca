package MelriRia;

import PelnoVik.SecureDriverException;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Driver;

public class SqlDriverInfo extends BaseDriverInfo{

	public SqlDriverInfo() {
		super();
	}

	@Override
	public void DivideUrl(String dburl) throws SecureDriverException {
		String[] device = dburl.split(";");

		if (device.length == 3) {

			/*00. Divide url*/
			String[] ip = device[0].split(":");
			_dbip = ip[2].replaceAll("//", ""); // ip
			_dbport = ip[3]; // port

			/*01. Divide db Info*/
			setDbInfos(device[1]);

			/*02. secDbId*/	
			_dbsecid = device[2]; // sec id

		} else if (device.length == 4 || device.length == 5) {

			/*00. Divide url*/
			String[] ip = device[0].split(":");
			_dbip = ip[2].replaceAll("//", ""); // ip
			_dbport = ip[3]; // port

			/*01. Divide db Info*/
			setDbInfos(device[1]); // _dbname
			setDbInfos(device[2]); // _dbuser
			setDbInfos(device[3]); // password

			/*02. secDbId*/	
			// dbid should be located at the last part of device using secure_dbid
			_dbsecid = device[device.length - 1]; // sec id
		}

		// Drops the final ';'-separated part (the secure id) and replaces the first six characters
		// with "jdbc".
		this._dburl =new StringBuilder( dburl.substring(0, dburl.lastIndexOf(";")) ).replace(0, 6, "jdbc").toString();
	}

	// Call through the dbUrl, to get the parameter
	private void setDbInfos( final String secdburl ) {

		String setting_dbarr[] = secdburl.split("=");


		if ( setting_dbarr[0].equalsIgnoreCase("databaseName") )
		{
			_dbname = setting_dbarr[1].trim().toUpperCase();
		} 
		else if ( setting_dbarr[0].equalsIgnoreCase("user") )
		{
			_dbuser = setting_dbarr[1].trim().toUpperCase();
		}
		else if ( setting_dbarr[0].equalsIgnoreCase("password") )
		{
		}
	}

	@Override
	public Driver getDriver() {
		return new SQLServerDriver();
	}

}
