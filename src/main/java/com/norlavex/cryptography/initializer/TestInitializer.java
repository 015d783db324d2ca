/*
 * Backend that Initializer uses in test mode. System content is built locally from ZoneUtil's
 * zones, with no server or log service involved. The log methods therefore do nothing, and both
 * single-item requests always throw InitializeException.
 */
package com.norlavex.cryptography.initializer;

import com.norlavex.cryptography.encoder.DecoderException;
import com.norlavex.cryptography.encryption.exception.InitializeException;
import com.norlavex.cryptography.zone.ExternalKey;
import com.norlavex.cryptography.zone.SystemContent;
import com.norlavex.cryptography.zone.Zone;
import com.norlavex.cryptography.zone.ZoneUtil;

import java.util.Map;

/**
 * This Initializer is used in TestMode.
 *
 */
public class TestInitializer implements BaseInitializer {

	@Override
	public SystemContent initializeSystemContent() throws InitializeException{
		
		Map<String, Zone> zoneMap = null;
		SystemContent content = null;
		
		try {
			// A DecoderException is printed and swallowed, so null is returned and
			// Initializer.contentInitialize then leaves its content flag false.
			zoneMap = ZoneUtil.initialize();
	        content = new SystemContent();
	        // Only the zone map is set; the external-key map keeps whatever value SystemContent's
	        // constructor gives it.
	        content.setZoneMap(zoneMap);
		} catch (DecoderException e) {
			e.printStackTrace();
		}
		return content;
	}

	
	@Override
	public void initializeLogService() throws InitializeException {
		
	}

	
	@Override
	public void shutdownLogService() {
		
	}

	
	@Override
	public Zone requestZoneContent(String name) throws InitializeException {
		/**
		 * There is no content in TestMode
		 */
		throw new InitializeException("There is no key in "+name+"  requestZoneContent() not allowed in TEST_MODE ");
	}
	
	@Override
	public ExternalKey requestExternalKeyContent(String systemName) throws InitializeException{
		/**
		 * There is no content in TestMode
		 */
		throw new InitializeException("There is external system key in "+systemName+"  requestExternalKeyContent() not allowed in TEST_MODE ");
	}


	private class ShutdownHook extends Thread {

        @Override
        public void run() {
            
        }
    }
}
