/*
 * Checks that ExternalKeyFactory hands out keys only once both initializers have run. Before then,
 * the PropertyInitializer alone is not enough. After that, only keys added to the
 * SystemContentManager singleton are served, and any other key is refused in TEST_MODE. The zone
 * and key lists used for change requests must list every added entry.
 */
package com.norlavex.cryptography.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlavex.cryptography.encryption.exception.InitializeException;
import com.norlavex.cryptography.initializer.Initializer;
import com.norlavex.cryptography.initializer.PropertyInitializer;
import com.norlavex.cryptography.properties.InitialProperty;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ExternalKeyFactoryTest {

	@Test
	public void keysAreServedOnlyOnceBothInitializersRan() throws Exception {
		ExternalKeyFactory factory = ExternalKeyFactory.getInstance();
		// Lookups fail with this message before any initialization.
		assertRefused(factory, "KEY1", "This API is not initialized. Please initialize on the Encryption API ");
		try {
			// Without the encryption.container system property, initialize throws an
			// InitializeException naming that property.
			PropertyInitializer.getInstance().initialize();
			fail("initialized without the container JVM property");
		} catch (InitializeException e) {
			assertTrue(e.getMessage().contains("-Dencryption.container containerName jvm property was not setted"));
		}

		System.setProperty("encryption.container", "api1");
		PropertyInitializer.getInstance().initialize();
		// After initialize, TEST_MODE is on and LOG_PATH ends in the container name api1.
		// Backslashes are turned to slashes so the comparison also holds with Windows separators.
		assertTrue(InitialProperty.TEST_MODE);
		assertEquals("/sw/appsec/sec/encryption/log/api1", InitialProperty.LOG_PATH.replace('\\', '/'));
		// The PropertyInitializer alone still leaves lookups refused with the same message.
		assertRefused(factory, "KEY1", "This API is not initialized. Please initialize on the Encryption API ");

		Initializer initializer = Initializer.getInstance();
		// Service initialization runs before content initialization, and after both isInitialized
		// must be true.
		initializer.serviceInitialize();
		initializer.contentInitialize();
		assertTrue(initializer.isInitialized());

		SystemContentManager manager = SystemContentManager.getInstance();
		// The stored key ID SYS1KEY1 is the system ID followed by the key ID. The lookup of SYS1
		// and KEY1 must return this very instance.
		ExternalKey key = new ExternalKey("SYS1KEY1", 100L);
		manager.addExternalKey(key);
		manager.addExternalKey(new ExternalKey("SYS1KEY2", 300L));
		assertSame(key, factory.getExternalKeyById("SYS1", "KEY1"));
		// KEY3 was never added, so in TEST_MODE the factory refuses instead of requesting the
		// key's content.
		assertRefused(factory, "KEY3", "There is external system key in SYS1KEY3  requestExternalKeyContent() not allowed in TEST_MODE ");

		manager.addZone(new Zone("Z1", 100L));
		manager.addZone(new Zone("Z2", 200L));
		// Each list joins id|version entries with "^". Both sides are turned into sets, so the
		// order of entries doesn't matter.
		assertEquals(new HashSet<>(Arrays.asList("Z1|100", "Z2|200")), new HashSet<>(Arrays.asList(manager.getZoneList4ChangeRequest().split("\\^"))));
		assertEquals(new HashSet<>(Arrays.asList("SYS1KEY1|100", "SYS1KEY2|300")), new HashSet<>(Arrays.asList(manager.getExternalKeyList4ChangeRequest().split("\\^"))));
	}

	/**
	 * The lookup must throw InitializeException with exactly the given message. A returned key
	 * fails the test.
	 */
	private static void assertRefused(ExternalKeyFactory factory, String keyId, String message) throws Exception {
		try {
			factory.getExternalKeyById("SYS1", keyId);
			fail("key served");
		} catch (InitializeException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
