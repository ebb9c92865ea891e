package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * Represents the policy of an axis.
 * @exclude
 */
public class AxisPolicy extends DashboardFrameworkEntity {
	/** serial id */
	private static final long serialVersionUID = 1L;
	
	/** The policy  */
	private String policy;

	/**
	 * Default constructor
	 */
	public AxisPolicy() {
		super();
	}

	/**
	 * Delegates to the default constructor first, then sets the id and policy string as given,
	 * null included.
	 */
	public AxisPolicy(String id, String policy) {
		this();
		this.setId(id);
		this.setPolicy(policy);
	}

	/** Set the policy for this axis */
	public void setPolicy(String policy) {
		this.policy = policy;
	}

	/** Get the policy for this axis */
	public String getPolicy() {
		return this.policy;
	}
}
