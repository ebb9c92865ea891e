package com.ralnoro.bi.dashboard.remotesvcs;

/**
 * One key and value of a map sent through the web services, which carry maps as arrays of these.
 */
public class MapEntryObject {

	private String key;

	private String value;

	public MapEntryObject() {
	}

	public MapEntryObject(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// A null key or value prints as "null", so the text cannot tell a null from the word
		// itself.
		return key + "=" + value;
	}
}
