/*
 * Marks range entries as imported repository entries, adding no members.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.ImportedEntryInterface;

public interface RangeInterface extends ImportedEntryInterface {
	
}
