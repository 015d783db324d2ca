/*
 * Holds process-wide configuration in public static fields that any class reads and writes
 * directly. It has five final endpoint path segments, plus mutable settings for logging, log
 * merging, authentication, standalone mode, API logging, asynchronous initialization and key
 * synchronization.
 */
package com.norlavex.cryptography.properties;

/** 
 * @ClassName:   InitialProperty
 * @Description: Property Value (static)
 */
public class InitialProperty {
	
	/**
	 * Only these five fields are constants. They name the server endpoints for saving logs,
	 * listing zones, fetching one zone, fetching external keys and listing zone changes.
	 */
	public static final String LOG_SERVICE_SUB_URL = "saveEncLog";
	public static final String ZONELIST_SERVICE_SUB_URL = "getZoneListXML";
	public static final String ZONE_INFO_SERVICE_SUB_URL = "getZoneXML";
	public static final String EXTERNAL_KEY_SERVICE_SUB_URL = "getExternalXML";
	public static final String CHANGELIST_SERVICE_SUB_URL = "getChangeZoneListXML";
	
	/**
	 * Every field from here down is non-final and starts at its Java default (0, false or null),
	 * so readers see those defaults until some code assigns a value. They are neither volatile nor
	 * synchronized, so a write on one thread has no visibility guarantee for other threads.
	 */
	public static int LOG_FILE_COLLECTION_TIME;
	public static boolean LOG_FILE_COLLECTION_ENABLED;
	public static int LOG_ROLLUP_SIZE;
	public static int LOG_ROLLUP_TIME;
	public static int LOG_MERGE_MAX_COUNT;
	public static int LOG_MERGE_MAX_TIME;
	public static int LOG_MERGE_THREAD_COUNT;
	public static int LOG_QUEUE_DRAIN_SIZE;
	public static int LOG_QUEUE_SIZE;
	public static boolean AUTHENTICATION_ENABLED;
	public static boolean LOG_ENABLED;
	public static boolean LOG_MERGE_ENABLED;
	public static String LOG_FILENAME;
	public static String CONTAINER_NAME;
	public static String D_OPTION_KEY;
	public static String LOG_PATH;
	public static String LOG_SERVICE_URL;
	public static String ZONE_SERVICE_URL;
	public static String CHARSET_NAME;
	
	public static boolean STANDALONE_MODE;
	public static String STANDALONE_KEY_FILE_NAME;
	public static String MASTER_KEY_FILE_NAME;
	
	public static String VERSION;
	
	public static boolean API_LOG_ENABLED;
	public static String API_LOG_FILE_PATH;
	public static String API_LOG_FILE_NAME;
	public static int API_LOG_ROLLING_COUNT;
	public static String API_LOG_LEVEL;
	public static boolean TEST_MODE;
	public static boolean STANDALONE_LOG_FILE_ROLLING_ENABLED;
	public static int STANDALONE_LOG_FILE_ROLLING_SIZE;
	public static int STANDALONE_LOG_FILE_ROLLING_TIME;
	public static boolean ASYNC_INITIALIZE;
	public static int ASYNC_INITIALIZE_CYCLE;
	
	public static boolean AUTO_SYNC_KEY_MANAGE;
	public static int AUTO_SYNC_KEY_MANAGE_CYCLE;
	
}
