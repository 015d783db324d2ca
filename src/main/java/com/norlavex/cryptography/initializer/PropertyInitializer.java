/*
 * Loads the API configuration from two XML property resources on the classpath into the static
 * fields of InitialProperty, which Initializer and other classes read afterwards. initialize runs
 * the internal file first and the external file second. The order matters because the external
 * step appends CONTAINER_NAME, set by the internal step, to LOG_PATH. A failure in the internal
 * step stops before the external file is read. Every failure is reported as an
 * InitializeException, and the single instance is created lazily through a holder class.
 */
package com.norlavex.cryptography.initializer;

import com.norlavex.cryptography.encryption.exception.InitializeException;
import com.norlavex.cryptography.properties.InitialProperty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyInitializer {
	
	
	  /**
	   * Each flag is set only at the end of a successful step, so a failed step leaves it false,
	   * while fields assigned before the failure keep their new values.
	   */
	  private boolean init_internal = false;
	  private boolean init_external = false;
	  

	public static PropertyInitializer getInstance() {
		return SingletonHolder.singleton;
	}
	
	public boolean isInitialized() {
	        return (init_internal && init_external) ? true: false;
	}
   
	public void initialize() throws InitializeException {
		try {
			internal_init(); 
			external_init();
		} catch (InitializeException e) {
			throw e;
		}
	}
    
	private void internal_init() throws InitializeException {
		
		InputStream inputStream = null;
		Properties props = null;
		
		try {
			// getResourceAsStream returns null when the resource is absent; loadFromXML then
			// throws NullPointerException, which the second catch turns into the not-found
			// message.
			inputStream = this.getClass().getResourceAsStream("/Internal_Encryption_API_Configuration.xml");
			props = new Properties();
			props.loadFromXML(inputStream);
			InitialProperty.VERSION = props.getProperty("VERSION");
			InitialProperty.LOG_SERVICE_URL = props.getProperty("LOG_SERVICE_URL");
			InitialProperty.ZONE_SERVICE_URL = props.getProperty("ZONE_SERVICE_URL");
			InitialProperty.CHARSET_NAME = props.getProperty("CHARSET_NAME");
			// Boolean.valueOf gives false for a missing value or anything other than "true" in any
			// letter case, so an absent flag reads as off.
			InitialProperty.STANDALONE_MODE =  Boolean.valueOf(props.getProperty("STANDALONE_MODE"));
			InitialProperty.STANDALONE_KEY_FILE_NAME = props.getProperty("STANDALONE_KEY_FILE_NAME");
			InitialProperty.MASTER_KEY_FILE_NAME = props.getProperty("MASTER_KEY_FILE_NAME");
			InitialProperty.API_LOG_ENABLED =  Boolean.valueOf(props.getProperty("API_LOG_ENABLED"));
			InitialProperty.API_LOG_FILE_PATH = props.getProperty("API_LOG_FILE_PATH");
			InitialProperty.API_LOG_FILE_NAME = props.getProperty("API_LOG_FILE_NAME");
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric value such
			// as null or "ten"; the general catch reports it with the same not-found message.
			InitialProperty.API_LOG_ROLLING_COUNT = Integer.valueOf(props.getProperty("API_LOG_ROLLING_COUNT"));
			InitialProperty.API_LOG_LEVEL =  props.getProperty("API_LOG_LEVEL");
			InitialProperty.D_OPTION_KEY =  props.getProperty("D_OPTION_KEY");
			InitialProperty.TEST_MODE = Boolean.valueOf(props.getProperty("TEST_MODE"));
	           
			/*
	        * loads containerName parameter from jvm property.
	        */
			String containerName = System.getProperty(InitialProperty.D_OPTION_KEY);
			// The name comes from the JVM system property whose key is D_OPTION_KEY, passed as
			// -D<key>=<name>. A null or empty value aborts here. This InitializeException is then
			// caught by the general catch below and rewrapped with the not-found prefix.
			if (containerName == null || containerName.length() == 0) {
				throw new InitializeException("-D"+InitialProperty.D_OPTION_KEY+" containerName jvm property was not setted");
			}
			InitialProperty.CONTAINER_NAME = containerName;
	           
			this.init_internal = true;
		} catch (IOException e) {
			throw new InitializeException("Encryption API's configuration file was not found in classpath: Internal_Encryption_API_Configuration.xml "+ e.getMessage());
		} catch (NullPointerException ne) {
			throw new InitializeException("Encryption API's configuration file was not found in classpath: Internal_Encryption_API_Configuration.xml "+ ne.getMessage());
		} catch (Exception ex) {
			throw new InitializeException("Encryption API's configuration file was not found in classpath: Internal_Encryption_API_Configuration.xml "+ ex.getMessage());
		} finally {
			// Runs on success and failure alike, so the stream is closed even when parsing throws.
			close(inputStream);
		}
	}

	private void external_init() throws InitializeException {
		 
		InputStream inputStream = null;
		Properties props = null;
         try {
	         inputStream = this.getClass().getResourceAsStream("/Encryption_API_Configuration.xml");
	         props = new Properties();
	         props.loadFromXML(inputStream);
	           
	         // Integer.parseInt throws NumberFormatException on a missing key as well as on
	         // non-digits, so every numeric entry in this file must be present.
	         InitialProperty.LOG_FILE_COLLECTION_TIME = Integer.parseInt(props.getProperty("LOG_FILE_COLLECTION_TIME"));
	         InitialProperty.LOG_FILE_COLLECTION_ENABLED = Boolean.valueOf(props.getProperty("LOG_FILE_COLLECTION_ENABLED"));
	         InitialProperty.LOG_ROLLUP_SIZE = Integer.parseInt(props.getProperty("LOG_ROLLUP_SIZE"));
	         InitialProperty.LOG_ROLLUP_TIME = Integer.parseInt(props.getProperty("LOG_ROLLUP_TIME"));
	         InitialProperty.LOG_MERGE_MAX_COUNT = Integer.parseInt(props.getProperty("LOG_MERGE_MAX_COUNT"));
	         InitialProperty.LOG_MERGE_MAX_TIME = Integer.parseInt(props.getProperty("LOG_MERGE_MAX_TIME"));
	         InitialProperty.LOG_MERGE_THREAD_COUNT = Integer.parseInt(props.getProperty("LOG_MERGE_THREAD_COUNT"));
	         InitialProperty.LOG_QUEUE_DRAIN_SIZE = Integer.parseInt(props.getProperty("LOG_QUEUE_DRAIN_SIZE"));
	         InitialProperty.LOG_QUEUE_SIZE = Integer.parseInt(props.getProperty("LOG_QUEUE_SIZE"));
	         InitialProperty.AUTHENTICATION_ENABLED = Boolean.valueOf(props.getProperty("AUTHENTICATION_ENABLED"));
	         InitialProperty.LOG_ENABLED = Boolean.valueOf(props.getProperty("LOG_ENABLED"));
	         InitialProperty.LOG_MERGE_ENABLED = Boolean.valueOf(props.getProperty("LOG_MERGE_ENABLED"));
	         InitialProperty.LOG_FILENAME = props.getProperty("LOG_FILENAME");
	         // Example: LOG_PATH "/var/log" and container "c1" give "/var/log/c1" where the
	         // separator is "/"; this needs internal_init to have set CONTAINER_NAME first.
	         InitialProperty.LOG_PATH = props.getProperty("LOG_PATH")+File.separator+InitialProperty.CONTAINER_NAME;
	         
	         InitialProperty.STANDALONE_LOG_FILE_ROLLING_ENABLED = Boolean.valueOf(props.getProperty("STANDALONE_LOG_FILE_ROLLING_ENABLED"));
	         InitialProperty.STANDALONE_LOG_FILE_ROLLING_SIZE = Integer.parseInt(props.getProperty("STANDALONE_LOG_FILE_ROLLING_SIZE"));
	         InitialProperty.STANDALONE_LOG_FILE_ROLLING_TIME = Integer.parseInt(props.getProperty("STANDALONE_LOG_FILE_ROLLING_TIME"));
	           
	          
	         InitialProperty.ASYNC_INITIALIZE  = Boolean.valueOf(props.getProperty("ASYNC_INITIALIZE"));
	         InitialProperty.ASYNC_INITIALIZE_CYCLE = Integer.parseInt(props.getProperty("ASYNC_INITIALIZE_CYCLE"));
	         
	         InitialProperty.AUTO_SYNC_KEY_MANAGE  = Boolean.valueOf(props.getProperty("AUTO_SYNC_KEY_MANAGE"));
	         InitialProperty.AUTO_SYNC_KEY_MANAGE_CYCLE = Integer.parseInt(props.getProperty("AUTO_SYNC_KEY_MANAGE_CYCLE"));
	         
	         this.init_external = true;
          } catch (IOException e) {
             throw new InitializeException("Encryption API's configuration file was not found in classpath: Encryption_API_Configuration.xml " + e.getMessage());
          } catch (NullPointerException ne) {
    	     throw new InitializeException("Encryption API's configuration file was not found in classpath: Encryption_API_Configuration.xml " + ne.getMessage());
          } catch (Exception ex) {
    	     throw new InitializeException("Encryption API's configuration file was not found in classpath: Encryption_API_Configuration.xml " + ex.getMessage());
          } finally {
    	     close(inputStream);
          }
	}

   
	/**
	 * Accepts the null stream left by a missing resource; a close failure is only printed, so it
	 * never hides the exception already on its way out of the caller.
	 */
	private void close(InputStream inputStream) {
		 try {
			 if (inputStream != null) 
				 inputStream.close();
	     } catch (IOException e) {
	    	 e.printStackTrace();
	     }
	}
   
	private PropertyInitializer() {
   
	}
	/**
	 * The holder class is loaded on the first getInstance call, and JVM class initialization
	 * ensures the instance is created exactly once even under concurrent calls.
	 */
	private static final class SingletonHolder {
		static final PropertyInitializer singleton = new PropertyInitializer();
	}

}
