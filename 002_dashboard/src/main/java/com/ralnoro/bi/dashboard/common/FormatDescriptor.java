/*
 * Framework entity holding one format string. FormatDescriptors maps each descriptor's id to this
 * string when it builds its lookup table.
 */
package com.ralnoro.bi.dashboard.common;

public class FormatDescriptor extends DashboardFrameworkEntity {
	private static final long serialVersionUID = 1L;

	private String sasFormat;

	public String getSasFormat() {
		return sasFormat;
	}

	public void setSasFormat(String sasFormat) {
		this.sasFormat = sasFormat;
	}
	

}
