package com.ralnoro.bi.dashboard.common;

import java.io.Serializable;

/**
 * A text format entry of a dashboard or runtime definition, kept in their persisted form; the code
 * reads none of its properties.
 */
public class DashboardTextFormat implements Serializable {
	/**
	 * Fixed so that stored forms of dashboards and runtimes still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public DashboardTextFormat() {
	}
}
