package com.ralnoro.bi.dashboard.common;

import java.util.ArrayList;

/**
 * A list of stored objects by location and display name, for choosing one of them.
 */
public class LookupList extends ArrayList<Lookup> {
	/**
	 * Keeps the order entries are added in and allows duplicates.
	 */
	private static final long serialVersionUID = 1L;

	public LookupList() {
		super();
	}
}
