package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.alert.AlertConfig;
import com.ralnoro.bi.dashboard.alert.EmailTemplate;
import com.ralnoro.bi.dashboard.alert.GaugeAlertCondition;
import com.ralnoro.bi.dashboard.alert.NotificationConfig;
import com.ralnoro.bi.dashboard.alert.Subscriber;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.GaugeView;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.model.IndicatorModel;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.Interval;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.common.util.MetadataUtil;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.models.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.DefaultTableModel;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.validator.DynaValidatorActionForm;

/**
 * Form used while editing the alerts of an indicator.
 * It holds the indicator config, a combo box model containing gauge
 * definitions, the intervals of each gauge definition and the alert
 * being edited, and it puts the alerts table model, the hold unit model
 * and the email template model on the request.
 */
public class EditAlertsBeanDynaActionForm extends DynaValidatorActionForm {

   /* The reset method will be called by Struts to clear out the form data
    * before a new request arrives, or before data is populated for an existing
    * request. In this method we retrieve the indicator config and format its
    * alerts for display.*/
   @Override
public void reset(ActionMapping actionMapping, HttpServletRequest request)
   {
      Logger.debug(this, "EditAlertsBeanDynaActionForm called");
      
      // The superclass reset runs first so Struts restores the declared initial values before this
      // method fills in the indicator state.
      super.reset(actionMapping, request);
      
      try
      {
         
         IndicatorConfig indicatorConfig;
         DashboardServices svcs = DashboardServices.getInstance();
         DashboardContext ctx = svcs.getDashboardContext(request);
         Locale locale = ctx.getLocale();
         boolean isUser;
         boolean isMultipleRows = false;
         boolean setNewEABean = true;
         EditedAlertBean eaBean = null;
         
         String command = request.getParameter("command");
         
         String start = request.getParameter("start");
         // Only the literal "true" starts a fresh editing session; any other value, or no
         // parameter, reuses the state already on the form.
         boolean isStart = (start != null && "true".equals(start));
         
         HashMap subscriberNames;
         
         if (isStart) {  
            
            final HttpSession session = request.getSession();
            // A new session drops the alert table state left by an earlier edit so it cannot leak
            // into this indicator.
            session.removeAttribute("ap");
            session.removeAttribute("alertsTableComp");
            session.removeAttribute("alertsTable");
            set("indicatorConfig", null);
            set("multipleDataPoints", null);
            set("gaugeDefinitionModel", null);
            set("alertsIntervalList", null);
            set("currentAlertIndex", null);
            
            IndicatorManager indicatorMgr = IndicatorManager.getInstance();

            //get the indicator id from the request parameter
            String id = request.getParameter("indDefId");       
            //see if this is a user indicator, and get its config from its dynaform
            final String user = request.getParameter("user");
            // Like start, only the literal "true" marks a user indicator.
            isUser = (user != null && "true".equals(user));
            set("isUser",(isUser)?Boolean.TRUE:Boolean.FALSE);
            if (isUser) {
               // A user indicator is edited through the saveUserIndicatorConfigChanges form, so
               // its config is read from that session form rather than loaded by id.
               DynaActionForm indicatorForm = 
                  (DynaActionForm) request.getSession().
                  getAttribute("saveUserIndicatorConfigChanges");
               indicatorConfig =  
                  (IndicatorConfig) indicatorForm.
                  get("indicatorConfig");
            }
            else {
               indicatorConfig = 
                  indicatorMgr.getIndicator(ctx, ObjectLocation.fromPath(id));
            }
            //if can't find the indicator config error out
            if (indicatorConfig == null) {
               // The flag lets the editor page show the error; the exception is caught and logged
               // below, so the form keeps the values cleared above.
               request.setAttribute("EDITOR_ERROR_EXCEPTIONS",Boolean.TRUE);
               throw new Exception("Cannot find indicator " + id);
            }
            IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
            final IndicatorModelConfig modelConfig = indicatorConfig.getModelConfig();
            if (modelConfig != null) {
               try {
                  final IndicatorModel model = modelMgr.getModel(modelConfig, ctx, ctx, false);
                  final List dataPoints = model.getDataPoints(); 
                  // More than one data point means the alert must pick which gauges it applies to,
                  // which sets up the SOME selection further down.
                  if (dataPoints != null && dataPoints.size() > 1) isMultipleRows = true;
               }
               catch (Exception e) 
               {
                  //ignore and fall back to single-line rendering;
               }
            }
            //create the view id-name map
            HashMap gaugeViewNames = new HashMap();
            IndicatorViewDefinition viewDef = indicatorConfig.getIndicatorViewDefinition();
            if (viewDef != null) {
               List gaugeViews = viewDef.getGaugeViews();
               if (gaugeViews != null && gaugeViews.size() > 0) {
                  for (int i=0; i<gaugeViews.size(); i++) {
                     // Keyed by gauge view id, which the range loop looks up with the range id.
                     gaugeViewNames.put(((GaugeView)gaugeViews.get(i)).getId(),
                        ((GaugeView)gaugeViews.get(i)).getName(locale));
                  }
               }
            }

            /* set the model for the gauge definition combo boxes. get the gauge
             * intervals for each range and keep the list of them on the form
             * so that later requests can use them without having to retrieve 
             * the indicator config again. */
            DefaultComboBoxModel gaugeDefinitionModel = new DefaultComboBoxModel ();
            List alertsIntervalList = new ArrayList();
   
            // A missing range list is treated as empty so the loop below needs no null checks.
            List ranges = indicatorConfig.getRanges();
            if (ranges == null){
               ranges = new ArrayList();
            }
            RangeManager rm = RangeManager.getInstance();

            //save off the ranges so we can get them when the other actions requests them
            for (int rIndx=0; rIndx < ranges.size(); rIndx++) {
            
               Range range = (Range)ranges.get(rIndx);
                
               String gaugeDefId = (range.getGaugeAppearanceDefLocation() != null ? range.getGaugeAppearanceDefLocation().getPath() : null);
               if (gaugeDefId != null) {
                  GaugeAppearanceDef gad = rm.getGaugeDef(ctx, ObjectLocation.fromPath(gaugeDefId));
                  if (gad == null) {
                     // Dynamic gauge preferences are kept only when the range's gauge definition
                     // exists and has the DYNAMIC type code, compared without case.
                     range.setDynamicGaugePreferences(null);
                  } else {
                     final boolean isDynamic = "DYNAMIC".equalsIgnoreCase(gad.getTypeCode());
                     if (!isDynamic) {
                        range.setDynamicGaugePreferences(null);
                     }
                  }
               }
                  
               // One interval list is added per range, even for ranges left out of the combo
               // model, so this list stays aligned with the ranges list.
               alertsIntervalList.add(range.getIntervals(ctx));
            
               String viewname = (String) gaugeViewNames.get(range.getId());
               // A range only shows in the combo box when its view has a name different from its
               // id.
               if (viewname != null && (! viewname.equals(range.getId()))) {
                  Item gaugeDefinitionItem = new Item();
                  gaugeDefinitionItem.setValue(range.getId());
                  gaugeDefinitionItem.setText(viewname);
                  gaugeDefinitionModel.addElement(gaugeDefinitionItem);
               }
            }
 
            set("indicatorConfig", indicatorConfig);
            set("multipleDataPoints", (isMultipleRows)?Boolean.TRUE:Boolean.FALSE);
            set("gaugeDefinitionModel", gaugeDefinitionModel);
            set("alertsIntervalList", alertsIntervalList);
            set("currentAlertIndex", Integer.valueOf(-1));
            set("alertsSortBy", Integer.valueOf(-1));
            set("isDirty", Boolean.FALSE);
            
            subscriberNames = new HashMap();
            set ("subscriberNames", subscriberNames);
         } else {
            // A delete request keeps the stored form state as is and builds none of the request
            // models.
            if ("delete".equals(command)) {
               return;
            }
            indicatorConfig = (IndicatorConfig) get("indicatorConfig");
            // These casts assume a start request has already stored these values; otherwise the
            // exception is logged and the method ends.
            isUser = ((Boolean) get("isUser")).booleanValue();
            subscriberNames = (HashMap) get("subscriberNames");
            isMultipleRows = (Boolean) get("multipleDataPoints");
            eaBean = (EditedAlertBean) get("editedAlert");
            // An alert already being edited keeps its bean across resets; any other mode gets a
            // fresh bean below.
            if (EditedAlertBean.MODE_EDIT.equals(eaBean.getMode())) {
               setNewEABean = false;
            }
         }   
         
         setAlertsTable(request, locale, ctx.getUserContext(), indicatorConfig.getAlertConfigs(), isUser, subscriberNames);
         setUnitTable(request,locale);
         setTemplateTable(request, locale, ctx, indicatorConfig, isUser);
         
         String oldReqid = null;
         EditedAlertBean eab = (EditedAlertBean) get("editedAlert");
         // The request id is kept so it carries over to the new bean when the request gives none.
         if (eab != null) oldReqid = eab.getReqid();
         
         /*
          * set the form's edited alert to a new EditedAlertBean
          * with the default delivery type and hold settings
          */ 
         if (setNewEABean) {
        	 eaBean = new EditedAlertBean();
             NotificationConfig blank = new NotificationConfig();
             eaBean.setMode(EditedAlertBean.MODE_NEW);
             if (isMultipleRows) {
                eaBean.setSelectMultiGauges(EditedAlertBean.SELECT_SOME);
                eaBean.setMultiPct("");
             }
             // Default delivery flags are applied only outside the ok and userok commands, so a
             // submitted form's own checkbox values stay as sent.
             if (! ("ok".equals(command) || "userok".equals(command))) {
                 if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.EMAIL_AND_PORTLET) {
                     eaBean.setDeliverPortlet(EditedAlertBean.ON);
                     eaBean.setDeliverEmail(EditedAlertBean.ON);
                 }
                 else if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.EMAIL) {
                    eaBean.setDeliverEmail(EditedAlertBean.ON);
                 }
                 else if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.PORTLET) {    
                    eaBean.setDeliverPortlet(EditedAlertBean.ON);
                 }
            	 
             }

             // Hold value and unit always come from a blank notification config's defaults.
             eaBean.setHoldValue(blank.getHoldValue());
             eaBean.setHoldUnit(blank.getHoldUnit().getText());
             
             String reqid = request.getParameter("reqid");
             // An empty reqid parameter counts as absent.
             if (reqid != null && reqid.length() > 0) {
            	 eaBean.setReqid(reqid);
             } else if (oldReqid != null && oldReqid.length() > 0) {
            	 eaBean.setReqid(oldReqid);
             }
             set("editedAlert", eaBean);
         } else {
        	 String reqid = request.getParameter("reqid");
        	 // In edit mode the existing bean is kept and only its request id is updated.
        	 if (reqid != null && reqid.length() > 0 && eab != null) {
        		 eab.setReqid(reqid) ;
        	 }
         }
      } catch (Exception e) {
         // Every failure above is logged and swallowed, so a reset never throws to Struts.
         Logger.log(this, e);
      }  
   }
   
   /** Builds the alerts table model and the alert combo box models and
    * stores them in the request. The table is created from a two-dimensional
    * array of data and an array of column names.
    * Most of the strings are retrieved from resource bundles
    * using the locale that matches the user's request. */
   public void setAlertsTable
     (HttpServletRequest request,
     Locale locale, UserContextInterface user,
     List alertConfigs, boolean isUser,
     HashMap subscriberNames)
   { 
      DefaultComboBoxModel editAlertsModel = new DefaultComboBoxModel();
      DefaultComboBoxModel editAlertsModelParams = new DefaultComboBoxModel();

      final int COLUMN_COUNT = 7;
      final int ROW_COUNT ;
      // A null or empty alert list gives a table with column headings and no rows.
      if (alertConfigs == null || alertConfigs.size() == 0) {
         ROW_COUNT = 0;
      }
      else {
         ROW_COUNT = alertConfigs.size();     
      }
      
      String actionMenuImage =
         DashboardUtil.getImagePath(
         request, "ActionMenu.gif");
      
      /* column 0 holds the delete index; the others get localized headings,
       * the last one holds the action menu and check-all box */
      String[] columnNameArray = new String[COLUMN_COUNT] ;
      columnNameArray[0] = "deleteIndex";
      columnNameArray[1] = RB.get("alerts.tbl.name.txt",locale);
      columnNameArray[2] = RB.get("alerts.tbl.definition.txt",locale);
      columnNameArray[3] = RB.get("alerts.tbl.condition.txt",locale);
      columnNameArray[4] = RB.get("alerts.tbl.delivery.txt",locale);
      columnNameArray[5] = RB.get("alerts.tbl.subscribers.txt",locale);
      // The last heading is markup for the action menu link and the check-all box; the client
      // scripts rely on the _alerts and _cAlerts ids.
      columnNameArray[6] = "<table>" +
         "<tr><td nowrap><a href=\"javascript:doKbPopup('_alerts');\"><img id='_alerts'" +
         " src='" + actionMenuImage + "' alt='' border=\"0\" /></a>" +          
         "<input id='_cAlerts' type='checkbox' title='"+RB.get("CheckAll.txt",locale)
         +"' onClick='bid_checkAlerts();'/></td></tr></table>";
      
      /*
       * the gauge definition model and the list of interval lists were
       * created in the reset method. they are used to caption the alert
       * table with the names of the gauge definitions and the intervals
       */
      DefaultComboBoxModel gaugeDefinitionModel = (DefaultComboBoxModel)
         get("gaugeDefinitionModel");
      //list of lists
      List alertsIntervalList = (ArrayList)
         get("alertsIntervalList");
      // create the data for the table   
      String [][] dataArray =  new String[ROW_COUNT][COLUMN_COUNT];
      RB.get("DELETE.txt",locale);
      for (int i = 0; i < ROW_COUNT; i++){
         // The row index string is both the delete key and the value of the combo item, so rows,
         // items and alertConfigs share the same order.
         final String istr = String.valueOf(i);         
         AlertConfig alertConfig = (AlertConfig) alertConfigs.get(i);
         //set the config index as a param in the model
         //use this to delete the row          
         editAlertsModel.addElement(new Item(alertConfig.getName(locale), istr));      
          //set the config index as a param in the model
          editAlertsModelParams.addElement(istr);
         String[] dataRow = new String[COLUMN_COUNT];
         //set the delete index that identifies the row to delete
         dataRow[0] = istr;  
         dataRow[1] = alertConfig.getName(locale);
         List  gaugeAlertConditions = alertConfig.getGaugeAlertConditions();
         // Only the first gauge condition is shown in the definition and condition columns.
         if (gaugeAlertConditions != null && gaugeAlertConditions.size() > 0) {
            GaugeAlertCondition gaugeAlertCondition = 
               (GaugeAlertCondition) gaugeAlertConditions.get(0);
            String gaugeDef =  gaugeAlertCondition.getGaugeDefId();
            if (gaugeDef != null) {
               // The position of the matching range in the indicator's ranges list is used as the
               // index into alertsIntervalList.
               for (int j = 0; j < gaugeDefinitionModel.getSize(); j++) {
                  Item item   = (Item) gaugeDefinitionModel.getElementAt(j);
                  String value = item.getValue();
                  if (value != null && value.equals(gaugeDef)) {
                     dataRow[2] = item.getText();
                     /* use the index of the matching range
                      * as the index into the interval lists
                      */
                     value = gaugeAlertCondition.getIntervalIndex();
                     int rIndx = rangeIndexOf(gaugeDef);
                  
                     if (value != null 
                        && rIndx >= 0 && alertsIntervalList.size() > rIndx) {
                     
                        ArrayList intervals = (ArrayList) alertsIntervalList.get(rIndx);
                        // The interval index is stored as a string; a non-numeric value throws out
                        // of this method.
                        int m = Integer.valueOf(value).intValue();
                        if (intervals.size() > m) {
                           dataRow[3] = 
                              ((Interval)intervals.get(m)).getName(locale);
                        }
                     }                    
                  }
               }
            }
         }
         NotificationConfig notificationConfig = alertConfig.getNotificationConfig();
         if (notificationConfig != null) {
            String value = notificationConfig.getDeliveryType() != null ? notificationConfig.getDeliveryType().getText() : null;
            if (value != null) {
               if (value.equals("email_and_portlet")) {
                  dataRow[4] = RB.get("alerts.emailportlet.txt",locale);
               }
               else if (value.equals("email")) {
                  dataRow[4] = RB.get("alerts.email.txt",locale);
               }
               else {   
                  // "portlet"
                  dataRow[4] = RB.get("alerts.portlet.txt",locale);
               }
            }   
         }
         if (isUser) {
            // A user indicator's alerts go only to that user, so a fixed "self" label is shown
            // instead of looking up subscribers.
            dataRow[5] = RB.get("alerts.self.txt",locale);
         }
         else {
            List subscribers = alertConfig.getSubscribers();
            if (subscribers != null && subscribers.size() > 0) {
               String value = lookupSubscribers(user, subscribers, subscriberNames);
               dataRow[5] = value;
               
            }                
         }
         
         // set up a checkbox with an onclick function to control the menu item
         dataRow[6] = "<table><tr><td><input id='_cAlert"+istr+"' type='checkbox' onClick='bid_checkAlert("+istr+");'/></td></tr></table>";

         dataArray[i] = dataRow;
      }
      request.setAttribute("editAlertsModel", editAlertsModel); 
      String val = null;
      try
      {
          DashboardServices svcs = DashboardServices.getInstance();
          DashboardContext ctx = svcs.getDashboardContext(request);
          val = DashboardUtil.makeSessionParamString(ctx, false, false);
      }
      catch (Exception ex) {}
      if (val == null){ 
         request.setAttribute("editAlertsModelParams", editAlertsModelParams);
      } else {
         request.setAttribute("editAlertsModelParams", val);  
      }
      DefaultTableModel dtm =  new DefaultTableModel(dataArray, columnNameArray);
      request.setAttribute("alertsTableModel", dtm); 
   }   

   /* Returns the position of the range with the given id in the form's
    * indicator config, or -1 when there is none. */
   private int rangeIndexOf(String rangeId) {
      IndicatorConfig indicatorConfig = (IndicatorConfig) get("indicatorConfig");
      List ranges = (indicatorConfig != null) ? indicatorConfig.getRanges() : null;
      if (ranges != null) {
         for (int k = 0; k < ranges.size(); k++) {
            if (rangeId.equals(((Range) ranges.get(k)).getId())) return k;
         }
      }
      return -1;
   }
   /*
    * Resolves the display names of the subscribers, caching them in
    * subscriberNames, and returns them as a comma-separated list that is
    * cut short with ", ..." once it reaches 40 characters.
    */
   private String lookupSubscribers(UserContextInterface user, List subscribers,
         HashMap subscriberNames)
   {
      
      // One filter and component are reused for every lookup; each pass resets the name and type
      // before searching.
      Filter filter = new Filter();
      FilterComponent component = new FilterComponent();
      filter.setFilterComponent(component);
      for (int i =0; i < subscribers.size(); i++) {
         final Subscriber sub = (Subscriber) subscribers.get(i);
         // get its values
         String subscriber = sub.getName();
         // have we resolved it already?
         Object temp = subscriberNames.get(subscriber);
         // Names already resolved in this session are not looked up again.
         if (temp == null) { 
            final String id = subscriber;
            {
               component.setFilter("Name", 0, id);
               if (sub.isGroup()) {
                  filter.setType("Group");
               }
               else {
                  filter.setType("Person");
               }
               List lookupList = new ArrayList();
               try
               {
                  lookupList.addAll(MetadataUtil.find(user, filter));
               } catch (Exception e) {
                  // if we can't find it, just show the id;
               }
               
               if (lookupList.size() > 0) {
                  IdentityInterface identity = (IdentityInterface) lookupList.get(0);
                  try
                  {
                     temp = identity.getDisplayName();
                     // Fall back from display name to account name to the raw id, so the cache
                     // never holds null or an empty string.
                     if (temp == null || ((String)temp).length() == 0) {
                        temp = identity.getName();
                     }
                     if (temp == null || ((String)temp).length() == 0) {
                        temp = id;
                     }
                  } catch(Exception ex) {
                     //if there was an exception just set the temp to the id
                     temp = id;
                  }
               } else {
                  temp = id;
               }
               subscriberNames.put(subscriber,temp);
            }
         } 
      }
      
      // Example: names "Ann", "Bob" and a 40-character name give "Ann, Bob, ..."; the check only
      // counts the running text plus the next name, without the separator.
      String result = "";
      // This assumes at least one subscriber; the caller only calls with a non-empty list.
      Subscriber sub = (Subscriber) subscribers.get(0);
      if (sub != null) {
         String subscriber = sub.getName();
         result =  (String) subscriberNames.get(subscriber);
      }
      if (subscribers.size() > 1)
      {
         int i = 1;
         do {
            String subscriber = ((Subscriber) subscribers.get(i)).getName();
            final String name =  (String) subscriberNames.get(subscriber);
            if (result.length() + name.length() >= 40) {
               result += ", ...";
               break;
            }
            result += ", " + name;
            i++;
         } while (subscribers.size() > i);         
      }
      return result;
   }

   /**
    * The item values hours, days, weeks and months are the hold unit codes; the texts are
    * localized.
    */
   public void setUnitTable(HttpServletRequest request,Locale locale) {
      DefaultComboBoxModel holdUnitModel = new DefaultComboBoxModel();
      holdUnitModel.addElement(new Item(RB.getString("alerts.hold.hour.txt",locale),"hours"));
      holdUnitModel.addElement(new Item(RB.getString("alerts.hold.day.txt",locale),"days"));
      holdUnitModel.addElement(new Item(RB.getString("alerts.hold.week.txt",locale),"weeks"));
      holdUnitModel.addElement(new Item(RB.getString("alerts.hold.month.txt",locale),"months"));
      request.setAttribute("holdUnitModel", holdUnitModel);  
   }
   
   public void setTemplateTable(HttpServletRequest request,Locale locale,
      DashboardContext ctx, IndicatorConfig indicatorConfig, boolean isUser) {
      List allowedTemplate = null;
      boolean isLimit = false;
      if (isUser) { 
         IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();
         if (indicatorDef != null) {
           allowedTemplate = indicatorDef.getAllowedAlertTemplates();
           // A user indicator with a non-empty allowed list only gets those templates; an empty
           // list allows all.
           if (allowedTemplate.size() > 0) {
             isLimit = true;
           }
         }
      }
      IndicatorManager mgr = IndicatorManager.getInstance();
      List templates = mgr.getEmailTemplates(ctx, indicatorConfig.getLocationPath(), "global");
      DefaultComboBoxModel templateModel = new DefaultComboBoxModel();
      Map templatePreviews = new HashMap();
      if (templates != null) {
        for (int i = 0; i < templates.size(); i++) {
          EmailTemplate template = (EmailTemplate) templates.get(i);
          String emailTemplateId = template.getLocationPath();
          if (!isUser || !isLimit ||
            (isUser && allowedTemplate.contains(emailTemplateId)) ) {
          templateModel.addElement(new Item(template.getName(locale),emailTemplateId));
          // Previews are keyed by template id, matching the combo item values.
          templatePreviews.put(emailTemplateId, template.getPreviewUrl());    
          }
        }
      }
      request.setAttribute("templateModel", templateModel);  
      request.setAttribute("templatePreviews", templatePreviews);  
    }

}
