/*
 * Checks that the driver-info factory hands back its first object whatever type is asked for
 * later. It also checks how Oracle and SQL Server style URLs are split into host, port, database,
 * user and secure id, and rebuilt as the vendor JDBC URL.
 */
package MelriRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DriverInfoTest {

	@Test
	public void theFactoryKeepsItsFirstType() {
		DriverInfo oracle = DriverInfoFactory.getInstance("oracle").createDriverInfo();
		assertTrue(oracle instanceof OracleDriverInfo);
		// The second request names another type yet gets the very object created first.
		assertSame(oracle, DriverInfoFactory.getInstance("mssql").createDriverInfo());
		assertTrue(oracle.getDriver() instanceof oracle.jdbc.driver.OracleDriver);
		assertTrue(new SqlDriverInfo().getDriver() instanceof com.microsoft.sqlserver.jdbc.SQLServerDriver);
	}

	@Test
	public void oracleUrlsAreDivided() throws Exception {
		DriverInfo info = new OracleDriverInfo();
		// The form is host:port:database:secureId; the database is upper-cased and the trailing
		// secure id is dropped from the rebuilt URL.
		info.DivideUrl("jdbc:dguard:thin:@127.0.0.1:1521:testdb:p");
		assertEquals("127.0.0.1", info.getDataBaseIP());
		assertEquals("1521", info.getDataBasePort());
		assertEquals("TESTDB", info.getDataBaseName());
		assertEquals("p", info.getSecureId());
		assertEquals("jdbc:oracle:thin:@127.0.0.1:1521:testdb", info.getDataBaseURL());
		info.DivideUrl("jdbc:dguard:thin:@1.2.3.4:1521:testdb:p");
		assertEquals("1521", info.getDataBasePort());
		assertEquals("TESTDB", info.getDataBaseName());
		assertEquals("jdbc:oracle:thin:@1.2.3.4:1521:testdb", info.getDataBaseURL());

		String rac = "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1522))(CONNECT_DATA=(SERVICE_NAME=orcl)))";
		// With a descriptor in place of host:port, the port returned stays 1521 from the previous
		// call rather than the descriptor's 1522, and the descriptor is passed on unchanged.
		info.DivideUrl("jdbc:dguard:thin:@" + rac + ":testdb:p");
		assertEquals("1521", info.getDataBasePort());
		assertEquals("TESTDB", info.getDataBaseName());
		assertEquals("p", info.getSecureId());
		assertEquals("jdbc:oracle:thin:@" + rac, info.getDataBaseURL());
	}

	@Test
	public void sqlServerUrlsAreDivided() throws Exception {
		DriverInfo info = new SqlDriverInfo();
		// The last ';' segment is the secure id; databaseName and user are upper-cased for the
		// getters.
		info.DivideUrl("dguard:sqlserver://127.0.0.1:1433;databaseName=testdb;p");
		assertEquals("127.0.0.1", info.getDataBaseIP());
		assertEquals("1433", info.getDataBasePort());
		assertEquals("TESTDB", info.getDataBaseName());
		assertEquals("p", info.getSecureId());
		assertEquals("jdbc:sqlserver://127.0.0.1:1433;databaseName=testdb", info.getDataBaseURL());

		info.DivideUrl("dguard:sqlserver://127.0.0.2:1433;databaseName=other;user=sa;p");
		assertEquals("127.0.0.2", info.getDataBaseIP());
		assertEquals("OTHER", info.getDataBaseName());
		assertEquals("SA", info.getDataBaseUser());
		assertEquals("p", info.getSecureId());

		info.DivideUrl("dguard:sqlserver://127.0.0.1:1433;databaseName=testdb;user=sa;password=pw;p");
		assertEquals("SA", info.getDataBaseUser());
		assertEquals("p", info.getSecureId());
		// The rebuilt URL keeps user and password in their original case.
		assertEquals("jdbc:sqlserver://127.0.0.1:1433;databaseName=testdb;user=sa;password=pw", info.getDataBaseURL());
	}
}
