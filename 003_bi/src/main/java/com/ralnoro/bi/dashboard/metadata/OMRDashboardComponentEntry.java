/*
 * Repository entry for a dashboard component whose transform role is chosen per instance. The
 * one-argument constructor uses DashboardUtil's default role for the type key. The other two
 * constructors take a TRANSFORM_ROLE_KEY and pass its text instead, so one public type covers many
 * roles. isValidType compares against the public type ignoring case, and isValidEntry always
 * returns true.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRID;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class OMRDashboardComponentEntry extends OMRGeneralEntry implements DashboardComponentInterface
{
   private static final long serialVersionUID = 1L;

   private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT;

   private String _importFN = null;

   /**
    * Each constant carries the role text that is stored with the entry; getText returns that text
    * and getEnum maps text back to the constant.
    */
   public enum TRANSFORM_ROLE_KEY
   {
      IDENTIFIERS("DC.BID.Identifiers"),
      LINKHANDLERS("DC.BID.LinkHandlers"),
      FORMATDESCRIPTORS("DC.BID.FormatDescriptors"),
      PROMPTCONTENT("DC.BID.PrompContent"),
      GTMLCONTENT("DC.BID.GtmlContent"),
      GTMLTEMPLATE("DC.BID.GtmlTemplate"),
      MOBILE_LOGON("DC.BID.Mobile.Logon"),
      MOBILE_SETTINGS("DC.BID.Mobile.Settings"),
      MOBILE_PROPERTIES("DC.BID.Mobile.Properties"),
      MOBILE_COLORSTYLE("DC.BID.Mobile.ColorStyle"),
      CONTRIBUTORDEFINITION("DC.BID.ContributorDefinition"),

      EGF_REFHANDLER("DC.EGF.RefHandler"),
      EGF_REQUESTHANDLER("DC.EGF.RequestHandler"),
      EGF_TYPEHANDLER("DC.EGF.TypeHandler"),
      EGF_WORK("DC.EGF.Work");
      
      /**
       * The map is filled in the instance initializer of an anonymous HashMap subclass. This works
       * because enum constants are created before the enum's other static fields. Every constant
       * is put under its text, so a new constant must also be added here, or getEnum will return
       * null for it.
       */
      private static Map<String, TRANSFORM_ROLE_KEY> enums =
         new HashMap<String, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY>()
         {
            private static final long serialVersionUID = 1L;

            {
               put(IDENTIFIERS.getText(), IDENTIFIERS);
               put(LINKHANDLERS.getText(), LINKHANDLERS);
               put(FORMATDESCRIPTORS.getText(), FORMATDESCRIPTORS);
               put(PROMPTCONTENT.getText(), PROMPTCONTENT);
               put(GTMLCONTENT.getText(), GTMLCONTENT);
               put(GTMLTEMPLATE.getText(), GTMLTEMPLATE);
               put(MOBILE_LOGON.getText(), MOBILE_LOGON);
               put(MOBILE_SETTINGS.getText(), MOBILE_SETTINGS);
               put(MOBILE_PROPERTIES.getText(), MOBILE_PROPERTIES);
               put(MOBILE_COLORSTYLE.getText(), MOBILE_COLORSTYLE);
               put(CONTRIBUTORDEFINITION.getText(), CONTRIBUTORDEFINITION);
               put(EGF_REFHANDLER.getText(), EGF_REFHANDLER);
               put(EGF_REQUESTHANDLER.getText(), EGF_REQUESTHANDLER);
               put(EGF_TYPEHANDLER.getText(), EGF_TYPEHANDLER);
               put(EGF_WORK.getText(), EGF_WORK);
            }
         };

      private String _role;

      TRANSFORM_ROLE_KEY(String role)
      {
         this._role = role;
      }

      public String getText()
      {
         return this._role;
      }

      /**
       * The lookup is exact and case-sensitive. For example, getEnum("DC.EGF.Work") gives
       * EGF_WORK, while "dc.egf.work", unknown text or null gives null.
       */
      public static TRANSFORM_ROLE_KEY getEnum(String text)
      {
         return enums.get(text);
      }
   }

   public OMRDashboardComponentEntry(OMRID omrRepositoryId) throws RemoteException
   {
      super(omrRepositoryId,
         DashboardUtil.getPublicType(type_key),
         DashboardUtil.getTransformRole(type_key),
         DashboardUtil.getCurrentUsageVersion(type_key).encode()
      );
   }

   /**
    * transformRole must be non-null, because getText is called on it while the arguments for the
    * parent constructor are evaluated.
    */
   public OMRDashboardComponentEntry(OMRID omrRepositoryId, TRANSFORM_ROLE_KEY transformRole) throws RemoteException
   {
      super(omrRepositoryId,
         DashboardUtil.getPublicType(type_key),
         transformRole.getText(),
         DashboardUtil.getCurrentUsageVersion(type_key).encode()
      );
   }

   public OMRDashboardComponentEntry(OMRID omrRepositoryId, TRANSFORM_ROLE_KEY transformRole, String importFileName) throws RemoteException
   {
      super(omrRepositoryId,
         DashboardUtil.getPublicType(type_key),
         transformRole.getText(),
         DashboardUtil.getCurrentUsageVersion(type_key).encode()
      );
      // Stays null for entries made by the first two constructors.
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
      return DashboardUtil.getPublicType(type_key).equalsIgnoreCase(type);
   }

   @Override
   public boolean isValidEntry()
   {
      return true;
   }

}
