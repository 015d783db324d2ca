/*
 * Immutable pair of a key name and a modification time, both set once in the constructor.
 */
package com.norlavex.cryptography.zone;

public class ExternalKey {

	private String name;
	private long modifyTime;

	public ExternalKey(String name, long modifyTime) {
		this.name = name;
		this.modifyTime = modifyTime;
	}

	public String getName() {
		return name;
	}

	public long getModifyTime() {
		return modifyTime;
	}
}
