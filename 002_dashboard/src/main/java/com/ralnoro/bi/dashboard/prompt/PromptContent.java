package com.ralnoro.bi.dashboard.prompt;

import com.ralnoro.bi.dashboard.common.SimpleFrameworkEntity;

/**
 * Stored prompt content, persisted under the name "PrmCnt".
 */
public class PromptContent extends SimpleFrameworkEntity {
	/**
	 * Serial VersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Persisted PromptContent name
	 */
	public final static String NAME = "PrmCnt";
	
	/**
	 * PromptContents constructor
	 * Set the persisted name.
	 */
	public PromptContent() {
		super.setPersistedName(PromptContent.NAME);
	}
}
