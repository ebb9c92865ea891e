/*
 * Mutable holder for one metadata id, which stays null until setMetadataId is called.
 */
package com.ralnoro.bi.dashboard.persistence;

public class RegisteredMetadataEntity {

	private String metadataId;

	public RegisteredMetadataEntity() {
		this.metadataId = null;
	}

	public void setMetadataId(String mdId) {
		this.metadataId = mdId;
	}

	public String getMetadataId() {
		return this.metadataId;
	}
}
