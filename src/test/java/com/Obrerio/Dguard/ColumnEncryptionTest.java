package com.Obrerio.Dguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Obrerio.Exception.DguardCryptoException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PolicyDaemonStub;

/** Column jobs through DguardManager, with access control and double-encryption checks on. */
public class ColumnEncryptionTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static PolicyDaemonStub daemon;
	private static DguardManager manager;
	private static File dir;

	@BeforeClass
	public static void login() throws Exception {
		// The OTHERHOURS row covers only the two hours after the current one, so the current hour
		// is always outside it; at 9 o'clock it reads 10 11, and at 23 it reads 00 01.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String otherHours = String.format("%02d %02d", (hour + 1) % 24, (hour + 1) % 24 + 1);
		// Rows given this suffix span a wide date range and hours 00 to 24, so only their weekdays
		// and rights can restrict them.
		String always = " 2000-01-01 2099-12-31 00 24\n";
		File policies = tmp.newFile("policies.txt");
		Files.write(policies.toPath(), (new String(Files.readAllBytes(new File("stubs/policies.txt").toPath()), StandardCharsets.UTF_8)
				+ "ACC SELECTONLY SEED false none 0 0 1000 1111111" + always
				+ "ACC INSERTONLY SEED false none 0 0 0100 1111111" + always
				+ "ACC INSERTMASK SEED false none 0 ##MASKED## 0100 1111111" + always
				+ "ACC NOWEEKDAY SEED false none 0 * 1111 0000000" + always
				+ "ACC FRONTMASK SEED false front 4 * 1111 0000000" + always
				+ "ACC EXPIRED SEED false none 0 * 1111 1111111 2001-01-01 2001-12-31 00 24\n"
				+ "RND FRONT ARIA true front 4 0 1111 1111111" + always
				+ "RND END SEED true end 3 0 1111 1111111" + always
				+ "ACC OTHERHOURS SEED false none 0 0 1111 1111111 2000-01-01 2099-12-31 " + otherHours + "\n").getBytes(StandardCharsets.UTF_8));
		dir = tmp.newFolder("agent");
		// Extra settings go in as name/value pairs; here they turn on access control and the
		// double-encryption check.
		String config = Agent.issue(dir, policies.getPath(), "acc_flag", "true", "Double_Enc_Flag", "true");
		daemon = Agent.serve(config);
		manager = DguardManager.Init(Agent.ID, Agent.PWD, Agent.TOKEN_PWD, config);
	}

	@AfterClass
	public static void stop() throws Exception {
		daemon.stop();
	}

	@Test
	public void stringsRoundTripThroughEveryForm() throws Exception {
		String jumin = "9001011234567";
		String enc = manager.Encrypt("SID", "DGUARD", "tb_enc", "jumin", jumin);
		assertNotEquals(jumin, enc);
		// Table and column match in any case and JUMIN encryption is repeatable, so every form
		// must give the same ciphertext; the one-argument form resolves to the same column.
		assertEquals(enc, manager.Encrypt("TB_ENC", "JUMIN", jumin));
		assertEquals(enc, manager.Encrypt(jumin));
		assertEquals(jumin, manager.Decrypt("SID", "DGUARD", "TB_ENC", "JUMIN", enc));
		assertEquals(jumin, manager.Decrypt("TB_ENC", "JUMIN", enc));
		assertEquals(jumin, manager.Decrypt(enc));

		// With the trim flag true, surrounding spaces are removed first, giving the ciphertext of
		// the bare number; Encrypt_noTrim keeps them through the round trip.
		assertEquals(enc, manager.Encrypt("SID", "DGUARD", "TB_ENC", "JUMIN", " " + jumin + " ", true));
		assertEquals(" " + jumin + " ", manager.Decrypt(manager.Encrypt_noTrim(" " + jumin + " ")));
	}

	@Test
	public void randomIvGivesNewCiphertextsThatDecrypt() throws Exception {
		String first = manager.Encrypt("TB_CUST", "NAME", "Hong Gildong");
		String second = manager.Encrypt("TB_CUST", "NAME", "Hong Gildong");
		// Equal inputs give different ciphertexts here, yet both must decrypt.
		assertNotEquals(first, second);
		assertEquals("Hong Gildong", manager.Decrypt("TB_CUST", "NAME", first));
		assertEquals("Hong Gildong", manager.Decrypt("TB_CUST", "NAME", second));
	}

	@Test
	public void subCryptoKeepsThePlainPart() throws Exception {
		String phone = manager.Encrypt("TB_CUST", "PHONE", "010-1234-5678");
		// Sub-crypto keeps one end in clear: the phone's front and the email's end.
		assertTrue(phone.startsWith("010-"));
		assertFalse(phone.contains("1234-5678"));
		assertEquals("010-1234-5678", manager.Decrypt("TB_CUST", "PHONE", phone));

		String email = manager.Encrypt("TB_CUST", "EMAIL", "hong@mail.kr");
		assertTrue(email.endsWith(".kr"));
		assertFalse(email.contains("hong@mail"));
		assertEquals("hong@mail.kr", manager.Decrypt("TB_CUST", "EMAIL", email));

		String randomPhone = manager.Encrypt("RND", "FRONT", "010-9876-5432");
		// Front 4 keeps the four characters 010- in clear, and end 3 keeps .kr.
		assertTrue(randomPhone.startsWith("010-"));
		assertEquals("010-9876-5432", manager.Decrypt("RND", "FRONT", randomPhone));
		String randomEmail = manager.Encrypt("RND", "END", "kim@mail.kr");
		assertTrue(randomEmail.endsWith(".kr"));
		assertEquals("kim@mail.kr", manager.Decrypt("RND", "END", randomEmail));
	}

	@Test
	public void unknownColumnFailsOnEncryptAndComesBackOnDecrypt() throws Exception {
		try {
			manager.Encrypt("TB_NONE", "COL", "value");
			fail("encrypted with no policy");
		} catch (DguardCryptoException e) {
			// Encrypting without a policy throws with this coded message, while decrypting hands
			// the input back unchanged.
			assertEquals("DGERR_ENC_302: An error occurred during the encryption process.", e.getMessage());
		}
		assertEquals("value", manager.Decrypt("TB_NONE", "COL", "value"));
		assertFalse(manager.isCryptoColumn("TB_NONE", "COL"));
		assertTrue(manager.isCryptoColumn("tb_enc", "jumin"));
	}

	@Test
	public void bytesRoundTrip() throws Exception {
		byte[] data = "binary 한글 data".getBytes(StandardCharsets.UTF_8);
		byte[] enc = manager.Encrypt("TB_ENC", "JUMIN", data);
		assertFalse(Arrays.equals(data, enc));
		// Byte arrays round-trip, including multi-byte UTF-8 text.
		assertArrayEquals(data, manager.Decrypt("TB_ENC", "JUMIN", enc));
	}

	@Test
	public void streamsRoundTripToExactlyTheInput() throws Exception {
		byte[] small = "eleven byte".getBytes(StandardCharsets.US_ASCII);
		byte[] large = new byte[5000];
		for (int i = 0; i < large.length; i++) {
			large[i] = (byte) i;
		}
		// Sizes of 11 and 5000 bytes cover a partial block and a stream of many blocks.
		for (byte[] data : new byte[][] { small, large }) {
			byte[] enc = manager.Encrypt("TB_ENC", "JUMIN", new ByteArrayInputStream(data)).readAllBytes();
			// Decrypting a stream needs the ciphertext length passed alongside it.
			assertArrayEquals(data, manager.Decrypt("TB_ENC", "JUMIN", new ByteArrayInputStream(enc), enc.length).readAllBytes());

			Object[] encrypted = manager.EncryptStream("TB_ENC", "JUMIN", new ByteArrayInputStream(data));
			// EncryptStream returns the ciphertext length as a Long at index 0 and the stream at
			// index 1; DecryptStream returns the plaintext length the same way.
			long length = (Long) encrypted[0];
			Object[] decrypted = manager.DecryptStream("TB_ENC", "JUMIN", (InputStream) encrypted[1], length);
			assertEquals((long) data.length, decrypted[0]);
			assertArrayEquals(data, ((InputStream) decrypted[1]).readAllBytes());
		}
	}

	@Test
	public void digestsHashTheColumnKeyAndValue() throws Exception {
		byte[] key = Agent.columnKey(dir, "TB_HASH", "PWD");
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(key);
		// The expected digest is SHA-256 over the column key followed by the value,
		// Base64-encoded.
		String expected = Base64.getEncoder().encodeToString(sha.digest("secret".getBytes()));
		assertEquals(expected, manager.MsgDigest("TB_HASH", "PWD", "secret"));
		// The five-argument form trims the spaces, giving the same digest.
		assertEquals(expected, manager.MsgDigest("SID", "DGUARD", "TB_HASH", "PWD", " secret "));

		byte[] key512 = Agent.columnKey(dir, "TB_HASH", "PWD512");
		MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
		sha512.update(key512);
		// The byte-array form returns the raw SHA-512 digest, not Base64 text.
		assertArrayEquals(sha512.digest("secret".getBytes()), manager.MsgDigest("TB_HASH", "PWD512", "secret".getBytes()));
	}

	@Test
	public void policiesAndCiphertextsAreRecognised() throws Exception {
		// Fifteen counts the nine rows added in login together with those from stubs/policies.txt.
		assertEquals(15, manager.getPolicySize());
		String enc = manager.Encrypt("TB_ENC", "JUMIN", "9001011234567");
		assertTrue(manager.isCryptoData("TB_ENC", "JUMIN", enc));
		assertFalse(manager.isCryptoData("TB_ENC", "JUMIN", "9001011234567"));
		// Double_Enc_Flag on, Double_Enc_Error_Flag off: a ciphertext is handed back as it is
		assertEquals(enc, manager.Encrypt("TB_ENC", "JUMIN", enc));

		// Base64 text of whole blocks that does not decrypt (its last block ends in a zero byte)
		Cipher seed = Cipher.getInstance("SEED/ECB/NoPadding", "MJC");
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Agent.columnKey(dir, "TB_ENC", "JUMIN"), "SEED"));
		// Three 16-byte blocks give 64 Base64 characters; the first two blocks are zero and the
		// third is the encrypted zero block.
		byte[] blocks = new byte[48];
		System.arraycopy(seed.doFinal(new byte[16]), 0, blocks, 32, 16);
		String plain = Base64.getEncoder().encodeToString(blocks);
		assertFalse(manager.isCryptoData("TB_ENC", "JUMIN", plain));
		// Because isCryptoData rejects the text, Encrypt treats it as plain and Decrypt restores
		// it.
		String encPlain = manager.Encrypt("TB_ENC", "JUMIN", plain);
		assertNotEquals(plain, encPlain);
		assertEquals(plain, manager.Decrypt("TB_ENC", "JUMIN", encPlain));
	}

	@Test
	public void accessControlDeniesOrMasks() throws Exception {
		try {
			// SELECTONLY grants neither insert nor update, so encrypting throws.
			manager.Encrypt("ACC", "SELECTONLY", "1234");
			fail("SUID without insert or update encrypted");
		} catch (DguardCryptoException e) {
			// expected
		}
		String enc = manager.Encrypt("ACC", "INSERTONLY", "1234");
		// no decrypt right and no mask: the ciphertext comes back (Exception_Flag off)
		assertEquals(enc, manager.Decrypt("ACC", "INSERTONLY", enc));
		// With a mask set and no decrypt right, decryption returns the mask text itself.
		assertEquals("##MASKED##", manager.Decrypt("ACC", "INSERTMASK", manager.Encrypt("ACC", "INSERTMASK", "1234")));
		// outside the policy's weekdays or dates, a one-character mask masks the value
		assertEquals("****", manager.Encrypt("ACC", "NOWEEKDAY", "1234"));
		// Eleven characters with front 4: 0101 stays and the other seven become *.
		assertEquals("0101*******", manager.Encrypt("ACC", "FRONTMASK", "01012345678"));
		// An expired date range masks the value the same way as a day outside the policy's
		// weekdays.
		assertEquals("****", manager.Encrypt("ACC", "EXPIRED", "1234"));
		try {
			// Outside the policy's hours, with mask 0 as in SELECTONLY, the call throws rather
			// than masks.
			manager.Encrypt("ACC", "OTHERHOURS", "1234");
			fail("encrypted outside the policy's hours");
		} catch (DguardCryptoException e) {
			// expected
		}
	}
}
