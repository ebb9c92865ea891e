package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * Represents the format string of an axis.  
 * @exclude
 */
public class AxisFormat extends DashboardFrameworkEntity {
	/** serial id */
	private static final long serialVersionUID = 1L;

	/** The format string */
	private String format;

	/**
	 * Default constructor
	 */
	public AxisFormat() {
		super();
	}

	/**
	 * Delegates to the default constructor first, then sets the id and format string as given,
	 * null included.
	 */
	public AxisFormat(String id, String format) {
		this();
		this.setId(id);
		this.setFormat(format);
	}

	public void setFormat(String formatStr) {
		this.format = formatStr;
	}

	/** Get the format string */
	public String getFormat() {
		return format;
	}
}
