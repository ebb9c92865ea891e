package com.ralnoro.bi.dashboard.common;

/**
 * A persisted object whose stored form is its content as plain text, written and read as it is
 * instead of through a mapping. Subclasses give the name it is persisted under.
 */
public abstract class SimpleFrameworkEntity extends PersistedDashboardFrameworkEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setContent is called. The text is kept exactly as given and is never parsed or
	 * checked here.
	 */
	private String content = null;

	public SimpleFrameworkEntity() {
		super();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
