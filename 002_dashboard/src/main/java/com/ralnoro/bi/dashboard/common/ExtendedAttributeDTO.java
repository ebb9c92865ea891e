package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.pdv.AxisPolicy;
import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * Transfer object for an extended attribute sent to the client: the kind of value, its name and
 * the value. Axis policies travel the same way, with the policy id as name.
 */
public class ExtendedAttributeDTO implements DTOObject {
	private static final long serialVersionUID = 1L;

	private String type;

	private String name;

	private String value;

	/**
	 * Leaves type, name and value null, for filling through the setters.
	 */
	public ExtendedAttributeDTO() {
	}

	public ExtendedAttributeDTO(String type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public ExtendedAttributeDTO(ExtendedAttribute attribute) {
		// For example, id TITLE_LINES with value "2" prints as "String TITLE_LINES=2".
		this("String", attribute.getId(), attribute.getValue());
	}

	public ExtendedAttributeDTO(AxisPolicy policy) {
		// The type "AxisPolicy" tells the client that the value is a policy, not plain text.
		this("AxisPolicy", policy.getId(), policy.getPolicy());
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return type + " " + name + "=" + value;
	}
}
