/*
 * Immutable pair of a zone id and its modification time, fixed at construction.
 */
package com.norlavex.cryptography.zone;

public class Zone {

	private String id;
	private long modifyTime;

	public Zone(String id, long modifyTime) {
		this.id = id;
		this.modifyTime = modifyTime;
	}

	public String getId() {
		return id;
	}

	public long getModifyTime() {
		return modifyTime;
	}
}
