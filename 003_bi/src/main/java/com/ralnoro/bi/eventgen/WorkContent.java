/*
 * Empty entity whose constructor sets its persisted name to NAME, so each new instance is stored
 * under that name.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.SimpleFrameworkEntity;

/*
Previous events, persisted under the name "previousEvents".
*/
public class WorkContent
	extends SimpleFrameworkEntity
{
	private static final long serialVersionUID = 1L;
	public static final String NAME = "previousEvents";

	public WorkContent()
	{
		super();
		super.setPersistedName(NAME);
	}
}
