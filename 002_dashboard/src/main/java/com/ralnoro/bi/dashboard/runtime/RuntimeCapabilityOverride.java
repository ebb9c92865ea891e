package com.ralnoro.bi.dashboard.runtime;

/**
 * An {@code RuntimeCapabilityOverride} object specifies whether the capability
 * is allowed or not by the runtime. It is used to override original
 * capability allowed property in the RuntimeDefinition store. 
 **/
public class RuntimeCapabilityOverride extends RuntimeCapability {

	/**
	 * Null until setRuntimeId is called; nothing here checks that it names an existing runtime.
	 */
	private String runtimeId;

	/**
	 * Kept as a single free-form string; this class does not parse or validate it.
	 */
	private String overrideProperty;
	
	/**
	 * Changing this value makes previously serialized overrides unreadable.
	 */
	private static final long serialVersionUID = 7917814189260758868L;

	/**
	 * Return the runtime ID that this override applies to.
	 * @return String this RuntimeCapabilityOverride applies to. 
	 */
	public String getRuntimeId() {
		return runtimeId;
	}

	/**
	 * 
	 * @param rId - String the run time Id of the capability.
	 */
	public void setRuntimeId(String rId) {
		this.runtimeId = rId;
	}
	
	/**
	 * 
	 * @return String the properties on which this override applies to. 
	 */
	public String getOverrideProperty() {
		return overrideProperty;
	}
	
	/**
	 * 
	 * @param p - String on the properties on which this override applies to.
	 */
	public void setOverrideProperty(String p) {
		this.overrideProperty = p;
	}
}
