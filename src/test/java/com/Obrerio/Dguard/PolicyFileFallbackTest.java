/*
 * Checks that Init falls back to the issued policy file when the daemon is down. A value is first
 * encrypted through a context logged in to the running daemon. Init then runs with the daemon
 * stopped while standard output is captured, and the printed policy rows must name the column
 * without its Base64 key. The file-loaded policies must decrypt the earlier value.
 */
package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MelriRia.CryptoContext;
import MelriRia.SecureContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PolicyDaemonStub;

public class PolicyFileFallbackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loginWithDaemonDownReadsThePolicyFile() throws Exception {
		String config = Agent.issue(tmp.getRoot(), "stubs/policies.txt");
		// The online login runs under a copy of the settings, so it is kept apart from the config
		// that Init uses once the daemon has stopped.
		String online = Agent.copy(config, "online.properties");

		// an agent logged in to the running daemon encrypts a value
		PolicyDaemonStub daemon = Agent.serve(online);
		SecureContext sc = SecureContext.getInstance(online);
		CryptoContext cctx = sc.getCryptoContext(Agent.ID);
		cctx.setSecureUser("apiDB", "apiDBUser", "apiDBPort", "apiDBSid", "apiDBUser", Agent.ID, Agent.PWD);
		sc.MatchTokenFilePassword(Agent.TOKEN_PWD);
		assertEquals(true, sc.CheckLogin());
		// The policy key passed here is SID, DGUARD, TB_ENC and JUMIN run together.
		String encrypted = cctx.encrypt("SIDDGUARDTB_ENCJUMIN", "9001011234567");
		daemon.stop();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer only around Init. The finally block puts the original
		// stream back even if Init throws.
		System.setOut(new PrintStream(printed, true));
		DguardManager manager;
		try {
			manager = DguardManager.Init(Agent.ID, Agent.PWD, Agent.TOKEN_PWD, config);
		} finally {
			System.setOut(out);
		}
		// the policy rows are printed as they load, without their keys
		assertTrue(printed.toString().contains("JUMIN"));
		// The expected Base64 is computed from the column key that Agent.columnKey reads from the
		// issued directory, so a printed key would show up as this exact string.
		assertFalse(printed.toString().contains(Base64.getEncoder().encodeToString(Agent.columnKey(tmp.getRoot(), "TB_ENC", "JUMIN"))));
		assertEquals(0, manager.getInitResult());
		assertEquals(6, manager.getPolicySize());
		assertEquals("9001011234567", manager.Decrypt("TB_ENC", "JUMIN", encrypted));
	}
}
