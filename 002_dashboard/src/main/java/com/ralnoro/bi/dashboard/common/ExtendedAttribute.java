package com.ralnoro.bi.dashboard.common;

import java.io.Serializable;

/**
 * A named value added to a layout element, info graph or PDV handler configuration; the id names
 * the role the value plays (for example TITLE_LINES or X_AXIS_LABEL).
 */
public class ExtendedAttribute implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are null until set. ExtendedAttributeDTO sends them with type "String".
	 */
	private String id = null;

	private String value = null;

	public ExtendedAttribute() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
