package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

import stubs.PolicyDaemonStub;

public class GetInstanceTest {

	@Test
	public void getInstanceLogsInWithTheConfigFromTheEnvironment() throws Exception {
		// Surefire sets DGUARD_CONF_PATH to target/getinstance/dguard.properties
		File dir = new File(System.getenv("DGUARD_CONF_PATH")).getParentFile();
		PolicyDaemonStub daemon = Agent.serve(Agent.issue(dir, "stubs/policies.txt"));
		try {
			DguardManager manager = DguardManager.getInstance();
			assertEquals(0, manager.getInitResult());
			assertEquals(6, manager.getPolicySize());
			assertSame(manager, DguardManager.getInstance());
		} finally {
			daemon.stop();
		}
	}
}
