package com.ralnoro.bi.dashboard.common;

import java.io.Serializable;

/**
 * An entry of a {@link LookupList}: the location of a stored object and its display name.
 */
public class Lookup implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Immutable; the location object is kept as passed, not copied.
	 */
	private final ObjectLocation location;

	private final String name;

	public Lookup(ObjectLocation location, String name) {
		this.location = location;
		this.name = name;
	}

	public ObjectLocation getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}
}
