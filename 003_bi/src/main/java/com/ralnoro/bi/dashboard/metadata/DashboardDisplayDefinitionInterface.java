/*
 * Marks dashboard display definition entries and adds no members to ImportedEntryInterface.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.ImportedEntryInterface;

public interface DashboardDisplayDefinitionInterface extends ImportedEntryInterface
{

}
