/*
 * Lists the database kinds DriverInfoFactory recognises; NONE means no match.
 */
package MelriRia;

public enum DatabaseType {
	ORACLE,	MSSQL, DB2, NONE
}
