/*
 * Checks that DguardManager.getInstance logs in from the settings file named by DGUARD_CONF_PATH.
 * An Init that throws must leave no instance, and later calls must return the same object.
 */
package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import stubs.PolicyDaemonStub;

public class GetInstanceTest {

	@Test
	public void getInstanceLogsInWithTheConfigFromTheEnvironment() throws Exception {
		// Surefire sets DGUARD_CONF_PATH to target/getinstance/dguard.properties
		File dir = new File(System.getenv("DGUARD_CONF_PATH")).getParentFile();
		// The daemon is issued and served in the directory of that settings file, so getInstance
		// finds it running. The finally block stops it even when an assertion fails.
		PolicyDaemonStub daemon = Agent.serve(Agent.issue(dir, "stubs/policies.txt"));
		try {
			// a failed init, here an unchecked one, leaves no instance behind
			try {
				// A null settings path ends Init with a NullPointerException. The getInstance
				// below must then log in afresh rather than return a half-built manager.
				DguardManager.Init(Agent.ID, Agent.PWD, Agent.TOKEN_PWD, null);
				fail("init without a settings file");
			} catch (NullPointerException e) {
				// expected
			}
			DguardManager manager = DguardManager.getInstance();
			assertEquals(0, manager.getInitResult());
			assertEquals(6, manager.getPolicySize());
			// A second call has to hand back the very object that logged in, not log in again.
			assertSame(manager, DguardManager.getInstance());
		} finally {
			daemon.stop();
		}
	}
}
