package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * Transfer object of a {@link Subscriber}: the name of a user or group to deliver alerts to.
 */
public class SubscriberInfo implements DTOObject {

	private static final long serialVersionUID = 1L;

	private String name = null;

	/**
	 * False until set, so an info with only a name set names a user. The bean property is "group".
	 */
	private boolean isGroup = false;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public boolean isGroup() {
		return isGroup;
	}
}
