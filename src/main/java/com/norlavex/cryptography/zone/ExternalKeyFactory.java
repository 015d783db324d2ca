/*
 * Resolves an external-system key from a system id and a key id, and refuses to work until both
 * PropertyInitializer and Initializer report initialized. It looks first in the shared
 * SystemContentManager cache. On a miss it asks Initializer to fetch the key from the server, and
 * it throws InitializeException if neither source yields a key.
 */
package com.norlavex.cryptography.zone;

import com.norlavex.cryptography.encryption.exception.AuthenticationException;
import com.norlavex.cryptography.encryption.exception.InitializeException;
import com.norlavex.cryptography.initializer.Initializer;
import com.norlavex.cryptography.initializer.PropertyInitializer;

/** 
 * @ClassName:   ExternalKeyFactory
 * @Description: ExternalKeyFactory
 */
public class ExternalKeyFactory {

	private static ExternalKeyFactory singleton = new ExternalKeyFactory();
	private SystemContentManager dataManager = SystemContentManager.getInstance();

	public static ExternalKeyFactory getInstance() {
		return singleton;
	}

	public ExternalKey getExternalKeyById(String systemId, String keyId) throws AuthenticationException, InitializeException {
		
		if (PropertyInitializer.getInstance().isInitialized() != true) {
			throw new InitializeException("This API is not initialized. Please initialize on the Encryption API ");
		}

		if (Initializer.getInstance().isInitialized() != true) {
			throw new InitializeException("This API is not initialized. Please initialize on the Encryption API ");
		}

		// The lookup name is the plain concatenation, so systemId "A" with keyId "01" gives "A01",
		// and ("AB","C") and ("A","BC") resolve to the same entry.
		String keyName = systemId + keyId;
		ExternalKey key = dataManager.getExternalKey(keyName);
		if (key == null) {
			key = Initializer.getInstance().requestExternalKeyFromServer(keyName);
			if (key == null) {
				throw new InitializeException("There is no external system key in " + keyName);
			}
		}
		
		return key;
	}

}
