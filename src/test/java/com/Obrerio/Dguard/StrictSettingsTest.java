/*
 * Runs column jobs with strict settings on one manager logged in once for the whole class. The
 * daemon stays up until every test has run. A missing policy and a second encryption both have to
 * throw DguardCryptoException, and MsgDigest has to equal a plain HmacSHA256 under the column key.
 */
package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.Obrerio.Exception.DguardCryptoException;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PolicyDaemonStub;

/** Column jobs with Exception_Flag, Double_Enc_Error_Flag and Hmac_Digest_Use on. */
public class StrictSettingsTest {

	/**
	 * A class-level folder is needed because login writes the issued files once in BeforeClass,
	 * and every test reads from them.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static so that the BeforeClass and AfterClass methods and every test share one daemon and
	 * one manager.
	 */
	private static PolicyDaemonStub daemon;
	private static DguardManager manager;

	@BeforeClass
	public static void login() throws Exception {
		// Besides the three flags in the class comment, Double_Enc_Flag is also set to true here.
		String config = Agent.issue(tmp.getRoot(), "stubs/policies.txt", "Exception_Flag", "true", "Double_Enc_Flag", "true",
				"Double_Enc_Error_Flag", "true", "Hmac_Digest_Use", "true");
		daemon = Agent.serve(config);
		manager = DguardManager.Init(Agent.ID, Agent.PWD, Agent.TOKEN_PWD, config);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The daemon runs for the whole class and is closed only after the last test.
		daemon.stop();
	}

	@Test
	public void failedDecryptAndDoubleEncryptionThrow() throws Exception {
		try {
			// With Exception_Flag on, decrypting for a column with no policy throws DEC_303. With
			// default settings it returns the input unchanged.
			manager.Decrypt("TB_NONE", "COL", "value");
			fail("decrypted with no policy");
		} catch (DguardCryptoException e) {
			assertEquals("DGERR_DEC_303: An error occurred during the decryption process.", e.getMessage());
		}
		String enc = manager.Encrypt("TB_ENC", "JUMIN", "9001011234567");
		try {
			// Feeding the first ciphertext back into Encrypt for the same column has to be
			// rejected with ENC_301 instead of being encrypted twice.
			manager.Encrypt("TB_ENC", "JUMIN", enc);
			fail("encrypted a ciphertext again");
		} catch (DguardCryptoException e) {
			assertEquals("DGERR_ENC_301: The input value is already encrypted.", e.getMessage());
		}
	}

	@Test
	public void hmacDigestUsesTheColumnKey() throws Exception {
		byte[] key = Agent.columnKey(tmp.getRoot(), "TB_HASH", "PWD");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		// The expected value is the Base64 of HmacSHA256 over the bytes of "secret", keyed with
		// the issued TB_HASH.PWD column key.
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("secret".getBytes())), manager.MsgDigest("TB_HASH", "PWD", "secret"));
	}
}
