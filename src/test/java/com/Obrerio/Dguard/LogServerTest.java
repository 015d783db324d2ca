/*
 * Checks that Encrypt and Decrypt each send one backtick-separated UDP record to a log server. The
 * server is a loopback socket whose port goes into the issued settings. Records for a column
 * without a policy are sent on the failure path too, and nextRecord drains the socket until it
 * finds each expected record.
 */
package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Obrerio.Exception.DguardCryptoException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PolicyDaemonStub;

public class LogServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptAndDecryptAreSentToTheLogServer() throws Exception {
		// Port 0 lets the system pick a free port; it is read back below and written into the
		// settings.
		try (DatagramSocket logServer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// Without the 5000 ms timeout, a record that never comes would block receive forever.
			// With it, nextRecord throws SocketTimeoutException and the test fails.
			logServer.setSoTimeout(5000);
			String config = Agent.issue(tmp.getRoot(), "stubs/policies.txt", "log_server_use", "true",
					"log_server_port", String.valueOf(logServer.getLocalPort()));
			PolicyDaemonStub daemon = Agent.serve(config);
			DguardManager manager = DguardManager.Init(Agent.ID, Agent.PWD, Agent.TOKEN_PWD, config);
			// Stopping the daemon right after Init means the records below come from calls made
			// with no daemon running.
			daemon.stop();

			String enc = manager.Encrypt("TB_ENC", "JUMIN", "9001011234567");
			manager.Decrypt("TB_ENC", "JUMIN", enc);
			String encRecord = nextRecord(logServer, "Encrypt");
			String decRecord = nextRecord(logServer, "Decrypt");
			String[] f = encRecord.split("`");
			assertEquals("apiserver", f[0]);
			assertEquals(Agent.ID, f[3]);
			// The substring starts just after the backtick in front of "3`3`5`". Going by the
			// expected records, Encrypt gives 3 and Decrypt 4 in that first field, and success
			// gives 3 where failure gives 1 in the next.
			assertEquals("3`3`5`TB_ENC`JUMIN`Encrypt Success`ORCL`", encRecord.substring(encRecord.indexOf("`3`3`5`") + 1));
			assertEquals("4`3`5`TB_ENC`JUMIN`Decrypt Success`ORCL`", decRecord.substring(decRecord.indexOf("`4`3`5`") + 1));

			// a column with no policy: the error path runs and a failure record is sent
			try {
				manager.Encrypt("TB_NONE", "COL", "value");
				fail("encrypted with no policy");
			} catch (DguardCryptoException e) {
				assertEquals("DGERR_ENC_302: An error occurred during the encryption process.", e.getMessage());
			}
			assertTrue(nextRecord(logServer, "TB_NONE").contains("`3`1`5`TB_NONE`COL`"));
			// With these settings, a column with no policy makes Decrypt return its input
			// unchanged instead of throwing. Its failure record is still sent.
			assertEquals("value", manager.Decrypt("TB_NONE", "COL", "value"));
			assertTrue(nextRecord(logServer, "TB_NONE").contains("`4`1`5`TB_NONE`COL`"));
		}
	}

	/** The next record whose message starts with the given word, skipping the login record. */
	private static String nextRecord(DatagramSocket logServer, String word) throws Exception {
		// The loop keeps receiving and drops every record that doesn't contain a backtick followed
		// by the word. Only the socket timeout ends a wait for a record that never arrives.
		while (true) {
			// Each datagram gets a fresh 2048-byte buffer; a longer record would be cut at 2048
			// bytes.
			DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
			logServer.receive(p);
			String record = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			if (record.contains("`" + word)) {
				return record;
			}
		}
	}
}
