/*
 * Marks dashboard template entries and adds no members to ImportedEntryInterface.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.ImportedEntryInterface;

public interface DashboardTemplateInterface extends ImportedEntryInterface
{

}
