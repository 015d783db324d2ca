/*
 * Keeps the process-wide in-memory cache of zones, keyed by zone id, and of external keys, keyed
 * by key name, in two concurrent maps behind one eagerly created singleton. Callers add, remove,
 * look up or clear entries, and they can serialize either map into an id|modifyTime list joined by
 * ^ for change requests.
 */
package com.norlavex.cryptography.zone;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** 
 * @ClassName:   SystemContentManager
 * @Description: SystemContentManager
 */
public class SystemContentManager {

	/**
	 * The inner delimiter separates a name from its modify time within one entry, and the outer
	 * delimiter separates entries.
	 */
	private static final String DELIMETER_INSIDE = "|";
	private static final String DELIMETER_OUTSIDE = "^";

	private static SystemContentManager singleton = new SystemContentManager();

	private ConcurrentMap<String, Zone> zones = new ConcurrentHashMap<String, Zone>();
	private ConcurrentMap<String, ExternalKey> externals = new ConcurrentHashMap<String, ExternalKey>();

	public static SystemContentManager getInstance() {
		return singleton;
	}

	public void removeAllZone() {
		zones.clear();
	}

	public void removeAllExternalKey() {
		externals.clear();
	}

	/***************************************
	 * Zone Region
	 ***************************************/
	public void removeZone(Zone zone) {
		// A null argument is ignored, and removal uses the same key that addZone stores under.
		if (zone != null) {
			if (zones.containsKey(zone.getId()) == true) {
				zones.remove(zone.getId());
			}
		}
	}

	public void removeExternalKey(ExternalKey externalKey) {
		if (externalKey != null) {
			if (externals.containsKey(externalKey.getName()) == true) {
				externals.remove(externalKey.getName());
			}
		}

	}

	public void addZone(Zone zone) {
		if (zone != null) {
			zones.put(zone.getId(), zone);
		}
	}

	/**
	 * Incoming zones replace any entries with the same ids, and a null or empty map changes
	 * nothing.
	 */
	public void addZone(Map<String, Zone> zones) {
		if (zones != null) {
			if (zones.size() > 0) {
				this.zones.putAll(zones);
			}
		}
	}

	public Zone getZone(String id) {
		return zones.get(id);
	}

	/**
	 * Emits one entry per zone, so Z1 modified at 100 and Z2 at 200 give "Z1|100^Z2|200". Entries
	 * follow the map's iteration order, not insertion order, and an empty map gives an empty
	 * string.
	 */
	public String getZoneList4ChangeRequest() {
		Zone zone = null;
		Iterator<String> iterator;
		StringBuffer buffer = new StringBuffer();

		iterator = zones.keySet().iterator();
		while (iterator.hasNext() == true) {
			zone = zones.get(iterator.next());
			// A zone removed by another thread after its key was read comes back as null and is
			// skipped.
			if (zone != null) {
				buffer.append(zone.getId());
				buffer.append(DELIMETER_INSIDE);

				buffer.append(zone.getModifyTime());
				buffer.append(DELIMETER_OUTSIDE);
			}
		}

		// last char
		if (buffer.length() > 0) {
			// Drops the trailing ^ left after the final entry.
			buffer.deleteCharAt(buffer.length() - 1);
		}

		return buffer.toString();
	}

	/***************************************
	 * External Key Region
	 ***************************************/
	public void addExternalKey(ExternalKey externalKey) {
		if (externalKey != null) {
			externals.put(externalKey.getName(), externalKey);
		}
	}

	public void addExternalKey(Map<String, ExternalKey> externals) {
		if (externals != null) {
			if (externals.size() > 0) {
				this.externals.putAll(externals);
			}
		}
	}

	public ExternalKey getExternalKey(String keyName) {
		return externals.get(keyName);
	}

	/**
	 * Same format as the zone list, but built from key names, for example "A01|100".
	 */
	public String getExternalKeyList4ChangeRequest() {
		ExternalKey externalKey = null;
		Iterator<String> iterator;
		StringBuffer buffer = new StringBuffer();

		iterator = externals.keySet().iterator();
		while (iterator.hasNext() == true) {
			externalKey = externals.get(iterator.next());
			if (externalKey != null) {
				buffer.append(externalKey.getName());
				buffer.append(DELIMETER_INSIDE);

				buffer.append(externalKey.getModifyTime());
				buffer.append(DELIMETER_OUTSIDE);
			}
		}

		// last char
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}

		return buffer.toString();

	}

}
