/*
 * Placeholder entry built from an import file name alone, passing null to the parent constructor.
 * It accepts any type that DashboardUtil treats as a valid public type, yet always reports itself
 * as an invalid entry.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.OMRGeneralEntry;

/**
 * from a metadata perspective, this represents a bogus entry
 *
 */
public class OMRBogusEntry extends OMRGeneralEntry
{

   private String _importFN = null;

   public OMRBogusEntry(
      String importFileName)
   {
      super(null);
      _importFN = importFileName;
   }

   @Override
   public String getImportFileName()
   {
      return _importFN;
   }

   @Override
   public boolean isValidType(
      String type)
   {
      return DashboardUtil.isPublicTypeValid(type);
   }

   @Override
   public boolean isValidEntry()
   {
      return false;
   }

}
