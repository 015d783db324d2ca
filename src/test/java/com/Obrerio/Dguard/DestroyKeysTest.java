/*
 * Checks that values encrypted and decrypted through a DguardManager stop decrypting to their
 * plaintext once SecureContext's DestoryKeys has run. Both a TB_ENC.JUMIN value and a TB_CUST.NAME
 * value are round-tripped first, and the keys are then dropped through the context for the same
 * settings file.
 */
package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import MelriRia.SecureContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PolicyDaemonStub;

public class DestroyKeysTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void decryptsStopGivingThePlaintextOnceKeysAreDestroyed() throws Exception {
		String config = Agent.issue(tmp.getRoot(), "stubs/policies.txt");
		PolicyDaemonStub daemon = Agent.serve(config);
		DguardManager manager = DguardManager.Init(Agent.ID, Agent.PWD, Agent.TOKEN_PWD, config);
		// The daemon is stopped before any crypto call, so the round trips below are expected to
		// succeed with nothing listening on the daemon port.
		daemon.stop();
		String enc = manager.Encrypt("TB_ENC", "JUMIN", "9001011234567");
		assertEquals("9001011234567", manager.Decrypt("TB_ENC", "JUMIN", enc));
		String randomEnc = manager.Encrypt("TB_CUST", "NAME", "Hong Gildong");
		assertEquals("Hong Gildong", manager.Decrypt("TB_CUST", "NAME", randomEnc));

		// The keys are destroyed on the same settings path that Init used. assertNotEquals accepts
		// any returned value other than the plaintext, so each Decrypt after this is expected to
		// return rather than throw.
		SecureContext.getInstance(config).DestoryKeys();
		assertNotEquals("9001011234567", manager.Decrypt("TB_ENC", "JUMIN", enc));
		assertNotEquals("Hong Gildong", manager.Decrypt("TB_CUST", "NAME", randomEnc));
	}
}
