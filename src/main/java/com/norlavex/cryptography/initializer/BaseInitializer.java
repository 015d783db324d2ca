/*
 * Contract for the backend that supplies startup data. Initializer holds one implementation and
 * calls initializeSystemContent for the whole zone and external-key set. It uses the two request
 * methods to fetch a single zone or external key by name, and calls the log-service pair at
 * startup and in cleanup.
 */
package com.norlavex.cryptography.initializer;

import com.norlavex.cryptography.encryption.exception.InitializeException;
import com.norlavex.cryptography.zone.ExternalKey;
import com.norlavex.cryptography.zone.SystemContent;
import com.norlavex.cryptography.zone.Zone;

public interface BaseInitializer {
       
    /**
     * 
     * @return SystemContent
     * @throws InitializeException 
     */
    public SystemContent initializeSystemContent() throws InitializeException ;
    
    /**
     * Get zone data for the given name.
     * @return Zone
     * @throws InitializeException 
     */
    public Zone requestZoneContent(String name) throws InitializeException ;
    
    /**
     * 
     * @return ExternalKey
     */
    public ExternalKey requestExternalKeyContent(String systemName) throws InitializeException ;
    
    public void initializeLogService() throws InitializeException ;
    
    public void shutdownLogService() ;
}
