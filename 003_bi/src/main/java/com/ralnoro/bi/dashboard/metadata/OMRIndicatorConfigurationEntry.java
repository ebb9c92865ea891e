/*
 * Repository entry for an indicator configuration. Both constructors feed the parent the public
 * type, the transform role and the encoded current usage version that DashboardUtil holds for this
 * type key. The second constructor also records the import file name, and isValidEntry always
 * returns true.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRID;

import java.rmi.RemoteException;

public class OMRIndicatorConfigurationEntry extends OMRGeneralEntry implements IndicatorConfigurationInterface
{
   private static final long serialVersionUID = 1L;

   private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.INDICATORCONFIGURATION;
   
   /**
    * Import file name, which stays null when the one-argument constructor is used.
    */
   private String _importFN = null;

   public OMRIndicatorConfigurationEntry(OMRID omrRepositoryId) throws RemoteException
   {
      super(omrRepositoryId,
            DashboardUtil.getPublicType(type_key),
            DashboardUtil.getTransformRole(type_key),
            DashboardUtil.getCurrentUsageVersion(type_key).encode()
     );
   }

   public OMRIndicatorConfigurationEntry(OMRID omrRepositoryId, String importFileName) throws RemoteException
   {
      super(omrRepositoryId,
         DashboardUtil.getPublicType(type_key),
         DashboardUtil.getTransformRole(type_key),
         DashboardUtil.getCurrentUsageVersion(type_key).encode()
      );
      _importFN = importFileName;
   }
   @Override
   public String getImportFileName()
   {
      return _importFN;
   }
   @Override
   public boolean isValidType(String type)
   {
      // The type check ignores case, so any casing of the indicator configuration public type is
      // accepted.
      return DashboardUtil.getPublicType(type_key).equalsIgnoreCase(type);
   }
   @Override
   public boolean isValidEntry()
   {
      return true;
   }

}
