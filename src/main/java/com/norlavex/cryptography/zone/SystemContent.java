package com.norlavex.cryptography.zone;

import java.util.HashMap;
import java.util.Map;

/**
 * Zones keyed by id and external keys keyed by name, handed from an initializer to
 * SystemContentManager.
 */
public class SystemContent {

	private Map<String, Zone> zoneMap = new HashMap<String, Zone>();
	private Map<String, ExternalKey> externalKeyMap = new HashMap<String, ExternalKey>();

	public Map<String, Zone> getZoneMap() {
		return zoneMap;
	}

	/**
	 * Replaces the map rather than its contents. externalKeyMap has no setter, so callers fill it
	 * through the getter.
	 */
	public void setZoneMap(Map<String, Zone> zoneMap) {
		this.zoneMap = zoneMap;
	}

	public Map<String, ExternalKey> getExternalKeyMap() {
		return externalKeyMap;
	}
}
