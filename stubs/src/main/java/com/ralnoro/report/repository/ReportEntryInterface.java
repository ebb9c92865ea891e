/*
 * Stand-in for the outside platform: a content object of the report repository as a metadata object (the
 * dashboard's Smart* classes).
 */
package com.ralnoro.report.repository;

import com.ralnoro.services.information.metadata.MetadataInterface;

public interface ReportEntryInterface extends MetadataInterface
{
}
