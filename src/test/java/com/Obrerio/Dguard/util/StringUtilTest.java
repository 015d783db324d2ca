/*
 * Checks StringUtil's helpers. The HMAC helpers are compared with the JDK's HmacSHA256, and the
 * DGF seed cipher with its own decrypting Cipher. The CSV, port and AgentInfo parsers are checked
 * on small inputs. Tests that need the "MJC" provider install it first.
 */
package com.Obrerio.Dguard.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dreamsecurity.kcmv.jce.provider.MagicJCryptoProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Serves as the reference value, built with the JDK's default HmacSHA256 instead of any
	 * StringUtil code.
	 */
	private static byte[] hmacSha256(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data);
	}

	@Test
	public void hmacsAreStandardHmacSha256() throws Exception {
		// Registers the provider named "MJC", which hands its algorithms on to BouncyCastle.
		// installProvider adds it only when no "MJC" provider exists yet, so calling it in each
		// test is harmless.
		MagicJCryptoProvider.installProvider(false, false);
		byte[] key = "short key".getBytes();
		StringBuilder hex = new StringBuilder();
		for (byte b : hmacSha256(key, "value".getBytes(StandardCharsets.UTF_8))) {
			// Each byte becomes two lowercase hex digits, so the 32-byte HMAC gives a 64-character
			// string for getHmacHex to match.
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), new String(StringUtil.getHmacHex(key, "value")));
		// The reference HMAC is taken over the EUC-KR bytes of the Korean input, so getLogHmac
		// must encode it the same way to match.
		assertArrayEquals(hmacSha256(key, "홍길동".getBytes("EUC-KR")), StringUtil.getLogHmac(key, "홍길동"));
	}

	@Test
	public void dgfSeedUsesTheDgfKey() throws Exception {
		MagicJCryptoProvider.installProvider(false, false);
		String enc = StringUtil.encryptDGFSeed("secret", "key1234");
		// The DGF cipher built in decrypt mode must reverse encryptDGFSeed's Base64 output.
		// decryptDGFSeed must give the same plaintext.
		Cipher dgf = StringUtil.getDGFCipher("key1234", Cipher.DECRYPT_MODE);
		assertEquals("secret", new String(dgf.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8));
		assertEquals("secret", StringUtil.decryptDGFSeed(enc, "key1234"));
	}

	@Test
	public void filesAndStringsAreParsed() throws Exception {
		File csv = tmp.newFile("policies.csv");
		// Four lines are written: a comment, a,b, c,d and a repeat of a,b. The expected size is 2.
		Files.write(csv.toPath(), "# comment\na,b\nc,d\na,b\n".getBytes(StandardCharsets.US_ASCII));
		assertEquals(2, StringUtil.readCSVFile(csv, 2).size());

		// The port is the part after the ":" separator, giving 9500.
		assertEquals(9500, StringUtil.getPortFromString("127.0.0.1:9500", ":"));

		AgentInfo info = new AgentInfo();
		info.setTokenAgentID("agent01");
		info.setTokenAgentIP("");
		AgentInfo back = new AgentInfo();
		// The token info from one AgentInfo is parsed back into another. The ID and the empty IP
		// must both come through unchanged.
		back.setData(info.getAgentTokenInfo());
		assertEquals("agent01", back.getTokenAgentID());
		assertEquals("", back.getTokenAgentIP());
	}
}
