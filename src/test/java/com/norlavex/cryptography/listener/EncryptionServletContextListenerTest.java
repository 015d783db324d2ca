/*
 * Checks that EncryptionServletContextListener is called when an embedded Jetty server starts and
 * stops a context holding it. Standard output is captured, and it must carry exactly the two
 * success lines, in that order.
 */
package com.norlavex.cryptography.listener;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class EncryptionServletContextListenerTest {

	@Test
	public void containerStartAndStopReachTheListener() throws Exception {
		// Port 0 lets the system pick any free port, since no request is ever sent.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		context.addEventListener(new EncryptionServletContextListener());
		server.setHandler(context);

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The capture uses UTF-8 both when written and when read back, so the comparison doesn't
		// depend on the platform charset.
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			server.start();
			server.stop();
		} finally {
			System.setOut(out);
		}
		// The whole capture is compared, so any other output during start or stop also fails the
		// test.
		assertEquals("EncryptionServletContextListener contextInitialized Success!" + System.lineSeparator()
				+ "EncryptionServletContextListener contextDestroyed Success!" + System.lineSeparator(), captured.toString("UTF-8"));
	}
}
