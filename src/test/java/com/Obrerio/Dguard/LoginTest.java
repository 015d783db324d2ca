package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.Obrerio.Exception.DguardInitException;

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

	private static void assertInitRefused(String pwd, String tokenPwd, String config) throws Exception {
		try {
			DguardManager.Init(Agent.ID, pwd, tokenPwd, config);
			fail("login accepted");
		} catch (DguardInitException e) {
			assertEquals("DGERR_INIT_204: Policy Server connection and initialization error.", e.getMessage());
		}
	}
}
