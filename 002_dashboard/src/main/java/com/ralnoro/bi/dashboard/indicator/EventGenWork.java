package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.SimpleFrameworkEntity;

/**
 * Persisted element holding the previous events of the Event Generator.
 */
public class EventGenWork extends SimpleFrameworkEntity
{
	private static final long serialVersionUID = 1L;

	/** The Constant NAME. */
	public static final String NAME = "previousEvents";

	/**
	 * Instantiates a new event gen work.
	 */
	public EventGenWork()
	{
		// The persisted name is fixed to NAME at construction, so every instance serializes under
		// the same element name.
		super.setPersistedName(NAME);
	}

}
