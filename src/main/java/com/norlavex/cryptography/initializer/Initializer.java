/*
 * Process-wide singleton that drives startup through a BaseInitializer backend picked from the
 * static InitialProperty flags when the instance is first built. serviceInitialize starts the
 * backend's log service. contentInitialize replaces everything in SystemContentManager with the
 * backend's zones and external keys. Each sets its own flag, and isInitialized is true only once
 * both have succeeded. The request methods later fetch one zone or external key and add it to the
 * same manager, and cleanup shuts the log service down.
 */
package com.norlavex.cryptography.initializer;

import com.norlavex.cryptography.encryption.exception.InitializeException;
import com.norlavex.cryptography.properties.InitialProperty;
import com.norlavex.cryptography.zone.ExternalKey;
import com.norlavex.cryptography.zone.SystemContent;
import com.norlavex.cryptography.zone.SystemContentManager;
import com.norlavex.cryptography.zone.Zone;

public class Initializer {
    
  
    /**
     * Lazily created by the synchronized getInstance, so every caller gets the same instance.
     */
    private static Initializer singleton = null;
    /**
     * Backend set in the constructor; the request methods and cleanup check it for null and then
     * return null or do nothing.
     */
    private BaseInitializer initializer = null;
    
    private boolean init_service = false;
    private boolean init_content = false;
    
    public boolean isServiceInit() {
        return this.init_service;
    }
    public boolean isContentInit() {
        return this.init_content;
    }
    public boolean isInitialized() {
        return (this.init_service && this.init_content) ? true: false;
    }
    
    
    /**
     * 
     * @throws InitializeException 
     */
    public void serviceInitialize() throws InitializeException {
        initializer.initializeLogService();
        // Reached only when initializeLogService returns normally, so a thrown InitializeException
        // leaves the flag false.
        init_service = true;
    }
    
    public void contentInitialize() throws InitializeException {
        SystemContent content = initializer.initializeSystemContent();
        // A null content leaves both the manager and init_content untouched, so isInitialized
        // stays false.
        if (content != null) {
            SystemContentManager contentManager = SystemContentManager.getInstance();
            // Existing zones and keys are cleared first, so a repeated call replaces the stored
            // set instead of merging into it.
            contentManager.removeAllZone();
            contentManager.removeAllExternalKey();
            contentManager.addZone(content.getZoneMap());
            contentManager.addExternalKey(content.getExternalKeyMap());
            
            this.init_content = true;
        }
    }
    
    /**
     * 
     * @param zoneName
     * @return
     * @throws InitializeException 
     */
    public Zone requestZoneFromServer(String zoneName) throws InitializeException {
        Zone zone = null;
        if (initializer != null) {
            zone = initializer.requestZoneContent(zoneName);
            SystemContentManager contentManager = SystemContentManager.getInstance();
            // Whatever the backend returned is stored, so the manager and the caller see the same
            // zone.
            contentManager.addZone(zone);
        }
        return zone;
    }
    
    /**
     * 
     * @param systemName
     * @return
     * @throws InitializeException
     */
    public ExternalKey requestExternalKeyFromServer(String systemName) throws InitializeException {
        ExternalKey key = null;
        if (initializer != null) {
            key = initializer.requestExternalKeyContent(systemName);
            SystemContentManager contentManager = SystemContentManager.getInstance();
            contentManager.addExternalKey(key);
        }
        return key;
    }
    
    public void cleanup() {
        if (initializer != null) {
            initializer.shutdownLogService();
        }
    }
    
    public static synchronized Initializer getInstance() {
        if ( singleton == null ) {
            singleton = new Initializer();
        }
        return singleton;
    }
    
    /**
     * Constructor
     */
	private Initializer() {
        // TEST_MODE is read here, so PropertyInitializer must have loaded the properties before
        // the first getInstance call.
        if (InitialProperty.TEST_MODE) {
        	System.out.println("[Initializer.Initializer()] : InitialProperty.TEST_MODE"); 
        	initializer = new TestInitializer();
        } else {
        	if (false == InitialProperty.STANDALONE_MODE) {
        		System.out.println("[Initializer.Initializer()] : InitialProperty.STANDALONE_MODE ==> NetworkInitializer()"); 
        	} else {
        		System.out.println("[Initializer.Initializer()] : InitialProperty.else ==> StandaloneInitializer()"); 
        	}
        }
	}

}
