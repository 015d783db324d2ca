/*
 * Builds a crypto context from a freshly issued agent config with no daemon started. It then
 * checks policy construction, cipher contexts, and value and stream encryption directly through
 * column contexts. All tests share the config and context made once in context().
 */
package MelriRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import PelnoVik.SecureDriverException;

import ValraTix.ColumnContext;
import ValraTix.SubCryptoLocation;

import com.Obrerio.Dguard.Agent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Policies, cipher contexts and column crypto of a context with no daemon behind it. */
public class ColumnCryptoTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String config;
	private static CryptoContext cctx;

	@BeforeClass
	public static void context() throws Exception {
		config = Agent.issue(tmp.getRoot(), "stubs/policies.txt");
		cctx = SecureContext.getInstance(config).getCryptoContext(Agent.ID);
	}

	/**
	 * Fills length bytes counting up from first; for example, bytes(4, 1) gives 1, 2, 3, 4, and
	 * the byte cast wraps values past 127.
	 */
	private static byte[] bytes(int length, int first) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (first + i);
		}
		return b;
	}

	/**
	 * The column context's cipher is built from the policy's own key and IV, so encryption needs
	 * no daemon.
	 */
	private static ColumnContext column(PolicyInfo policy, String alg) throws Exception {
		ColumnContext column = new ColumnContext();
		column.setPolicyInfo(policy);
		column.setCipherContext(new CipherContext(alg, policy.getKey(), policy.getIv()));
		return column;
	}

	@Test
	public void policiesKeep32ByteKeysAndLengthPrefixedValuesDecrypt() throws Exception {
		byte[] key = bytes(32, 1);
		// Each constructor form, from eleven arguments up to the length-check flag, must keep the
		// 32-byte key as given.
		assertArrayEquals(key, new PolicyInfo("SID", "DGUARD", "T", "C", 0, 0, 0, 0, "AES256", bytes(32, 1), bytes(16, 50)).getKey());
		assertArrayEquals(key, new PolicyInfo("SID", "DGUARD", "T", "C", 0, 0, 0, 0, "AES256", bytes(32, 1), bytes(16, 50), false,
				SubCryptoLocation.NONE, 0).getKey());
		PolicyInfo lenCheck = new PolicyInfo("SID", "DGUARD", "T", "C", 0, 0, 0, 0, "AES256", bytes(32, 1), bytes(16, 50), false,
				SubCryptoLocation.NONE, 0, true);
		assertArrayEquals(key, lenCheck.getKey());

		ColumnContext column = column(lenCheck, "AES256");
		String enc = cctx.encrypt(column, "hello");
		// With the length-check flag set, the ciphertext carries a bracketed prefix ahead of the
		// encrypted text.
		assertTrue(enc.startsWith("[0024]"));
		assertEquals("hello", cctx.decrypt(column, enc));

		// The string-row form takes its key as the bytes of the tenth field.
		String[] row = { "SID", "DGUARD", "T", "C", "", "", "", "", "SEED", "0123456789abcdef", "fedcba9876543210" };
		assertArrayEquals("0123456789abcdef".getBytes(), new PolicyInfo(row).getKey());
	}

	@Test
	public void anUnmatchedAlgorithmNameGetsAriaCiphers() throws Exception {
		CipherContext cc = new CipherContext("aria", bytes(16, 1), bytes(16, 50));
		byte[] data = bytes(20, 7);
		// Twenty bytes is not a whole number of 16-byte blocks, so the round trip exercises
		// padding.
		assertArrayEquals(data, cc.getDecCipher().doFinal(cc.getEncCipher().doFinal(data)));
	}

	@Test
	public void aStreamThatFailsToDecryptComesBackWhole() throws Exception {
		ColumnContext column = column(new PolicyInfo("SID", "DGUARD", "T", "C", 0, 0, 0, 0, "SEED", bytes(16, 1), bytes(16, 50)), "SEED");
		// Seventeen bytes cannot be the output of a 16-byte block cipher, so decryption fails and
		// the stream must come back unchanged.
		byte[] notCiphertext = bytes(17, 3);
		assertArrayEquals(notCiphertext, cctx.decrypt(column, new ByteArrayInputStream(notCiphertext)).readAllBytes());
	}

	@Test
	public void aContextThatFailsToInitIsNotKept() throws Exception {
		File later = new File(tmp.getRoot(), "later.properties");
		try {
			SecureContext.getInstance(later.getPath());
			fail("a context without its settings file");
		} catch (SecureDriverException e) {
			// expected
		}
		// The first call failed because the file was missing; the same path loads now only if that
		// failure was not kept.
		Files.copy(new File(config).toPath(), later.toPath());
		assertEquals("SHA1PRNG", SecureContext.getInstance(later.getPath()).getRandomAlg());
	}
}
