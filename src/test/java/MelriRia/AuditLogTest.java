/*
 * Writes two audit records into a temporary folder, then reads back the single file named after
 * AuditLog's date and checks that both records were appended as '#'-separated lines.
 */
package MelriRia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuditLogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordsAreAppendedToTheDaysFile() throws Exception {
		AuditLog audit = new AuditLog();
		String dir = tmp.getRoot().getPath() + File.separator;
		audit.WriteAudit(dir, "scott", "dev", 1, 3, 0, "EMP", "--c", "select * from emp", "none");
		audit.WriteAudit(dir, "tiger", "ops", 2, 1, 0, "DEPT", "--d", "delete from dept", "none");

		List<String> lines = Files.readAllLines(new File(dir + audit.getDate() + "_dguard_audit.log").toPath(), StandardCharsets.UTF_8);
		assertEquals(2, lines.size());
		String[] f = lines.get(0).split("#");
		assertEquals(11, f.length);
		assertEquals("scott", f[0]);
		// The eight fields from dev to none follow the user, so two of the eleven fields sit
		// between them, and the test does not pin these down.
		assertEquals("dev#1#3#0#EMP#--c#select * from emp#none", lines.get(0).substring(lines.get(0).indexOf("#dev#") + 1));
		assertEquals("tiger", lines.get(1).split("#")[0]);
	}
}
