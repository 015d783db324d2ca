/*
 * Exercises the agent login against the policy daemon. Init is refused for a wrong agent password
 * and for a wrong token password, then succeeds with the right pair, loading six policies and
 * round-tripping a value. A second test runs a hand-made server on the daemon port and drives
 * SecureContext's login steps itself, to show that a session answer the agent can't decrypt makes
 * CheckLogin return false.
 */
package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import MelriRia.SecureContext;

import com.Obrerio.Exception.DguardInitException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PolicyDaemonStub;

public class LoginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loginRefusesWrongPasswordsThenReceivesPolicies() throws Exception {
		String config = Agent.issue(tmp.getRoot(), "stubs/policies.txt");
		PolicyDaemonStub daemon = Agent.serve(config);
		try {
			// A wrong agent password and a wrong token password must both end in the same INIT_204
			// message, so the two failures can't be told apart from outside.
			assertInitRefused("wrongpwd", Agent.TOKEN_PWD, config);
			assertInitRefused(Agent.PWD, "wrongtoken", config);

			DguardManager manager = DguardManager.Init(Agent.ID, Agent.PWD, Agent.TOKEN_PWD, config);
			assertEquals(0, manager.getInitResult());
			assertEquals(6, manager.getPolicySize());
			String encrypted = manager.Encrypt("TB_ENC", "JUMIN", "9001011234567");
			assertNotEquals("9001011234567", encrypted);
			assertEquals("9001011234567", manager.Decrypt("TB_ENC", "JUMIN", encrypted));
		} finally {
			daemon.stop();
		}
	}

	@Test
	public void aSessionAnswerThatDoesNotDecryptFailsTheLogin() throws Exception {
		String config = Agent.issue(tmp.getRoot(), "stubs/policies.txt");
		Properties conf = new Properties();
		try (FileInputStream in = new FileInputStream(config)) {
			conf.load(in);
		}
		// a daemon that answers the session with a random that is not RSA-encrypted
		try (ServerSocket server = new ServerSocket(Integer.parseInt(conf.getProperty("daemon_port")), 1, InetAddress.getLoopbackAddress())) {
			Thread daemon = new Thread(() -> {
				try (Socket s = server.accept()) {
					// The answer takes 21 bytes: five ints and one byte. After the first int come
					// type 302 (the stub's reply to 301), a 4-byte field holding "AAAA" where the
					// agent expects RSA ciphertext, and a 1-byte field "0".
					ByteBuffer answer = ByteBuffer.allocate(21).putInt(17).putInt(302).putInt(4).put("AAAA".getBytes()).putInt(1).put((byte) '0');
					s.getOutputStream().write(answer.array());
					// Reading until end of stream keeps the socket open until the agent closes it,
					// so the thread ends and join below returns.
					s.getInputStream().readAllBytes();
				} catch (IOException e) {
					// the agent went away
				}
			});
			daemon.start();
			// The login is driven step by step: context, user, then token password, all before
			// CheckLogin. The token password has to match, so the failure comes from the session
			// answer alone.
			SecureContext sc = SecureContext.getInstance(config);
			sc.getCryptoContext(Agent.ID).setSecureUser("apiDB", "apiDBUser", "apiDBPort", "apiDBSid", "apiDBUser", Agent.ID, Agent.PWD);
			assertTrue(sc.MatchTokenFilePassword(Agent.TOKEN_PWD));
			assertFalse(sc.CheckLogin());
			daemon.join();
		}
	}

	/**
	 * Init must throw DguardInitException with exactly the INIT_204 text. Any other exception, or
	 * a returned manager, fails the test.
	 */
	private static void assertInitRefused(String pwd, String tokenPwd, String config) throws Exception {
		try {
			DguardManager.Init(Agent.ID, pwd, tokenPwd, config);
			fail("login accepted");
		} catch (DguardInitException e) {
			assertEquals("DGERR_INIT_204: Policy Server connection and initialization error.", e.getMessage());
		}
	}
}
