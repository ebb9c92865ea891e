/*
 * Repository entry for an alert email template wrapper. Both constructors pass the parent the
 * public type, the transform role and the encoded current usage version that DashboardUtil returns
 * for one fixed type key. The second constructor also records the name of the file the entry was
 * imported from.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRID;

import java.rmi.RemoteException;

public class OMRAlertEmailTemplateWrapperEntry extends OMRGeneralEntry implements AlertEmailTemplateWrapperInterface
{
   private static final long serialVersionUID = 1L;

   private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER;

   /**
    * Stays null when the one-argument constructor is used.
    */
   private String _importFN = null;

   public OMRAlertEmailTemplateWrapperEntry(OMRID omrRepositoryId) throws RemoteException
   {
      super(omrRepositoryId,
         DashboardUtil.getPublicType(type_key),
         DashboardUtil.getTransformRole(type_key),
         DashboardUtil.getCurrentUsageVersion(type_key).encode()
      );
   }

   public OMRAlertEmailTemplateWrapperEntry(OMRID omrRepositoryId, String importFileName) throws RemoteException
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
      // The comparison ignores case, so the public type is accepted in any casing.
      return DashboardUtil.getPublicType(type_key).equalsIgnoreCase(type);
   }
   @Override
   public boolean isValidEntry()
   {
      return true;
   }

}
