/*
 * Runs the alert editor for one indicator: it reads a command request parameter and changes the
 * list of alert configs on the indicator held in the form, by adding, saving, deleting, or loading
 * an alert into the editor bean. The form carries the state between requests: "editedAlert" is the
 * editor bean, "currentAlertIndex" is the list position being edited (-1 for none or new), and
 * "isDirty" marks pending changes. Add and save first validate the bean, then copy its fields into
 * the alert's first gauge condition and its notification config. Any persist or delete is written
 * through IndicatorManager, and the tables and titles are then rebuilt for the page.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.alert.AlertConfig;
import com.ralnoro.bi.dashboard.alert.GaugeAlertCondition;
import com.ralnoro.bi.dashboard.alert.NotificationConfig;
import com.ralnoro.bi.dashboard.alert.Subscriber;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Has no fields, so every value used here comes from the request, the session context or the form.
 */
public class EditAlertsAction extends Action {

  /**
   * Checks three things and returns false if any fail: a name that is not blank after trimming, at
   * least one delivery method, and a name no other alert uses. All errors go into one Messages
   * object, which is saved again after each failure so the request holds every error found.
   */
  private boolean isValid(
    EditedAlertBean eaBean,
    AlertConfig currentAlertConfig,
    List alertConfigs,
    HttpServletRequest request,
    Locale locale) {

    boolean valid = true;

    String currentAlertName = eaBean.getCurrentAlertName();
    String deliverPortlet = eaBean.getDeliverPortlet();
    // Checkbox values count as checked only when they are exactly "on", so null or any other text
    // means unchecked.
    boolean isDeliverPortlet = ((deliverPortlet == null) ? false : ("on".equals(deliverPortlet)));
    String deliverEmail = eaBean.getDeliverEmail();
    boolean isDeliverEmail = ((deliverEmail == null) ? false : ("on".equals(deliverEmail)));
    Messages messages = new Messages();

    if ((currentAlertName == null) || (currentAlertName.trim().length() <= 0)) {
      valid = false;
      messages.addError(RB.getString("alerts.emptyname.warning.txt", locale));
      VisualsHelper.saveMessages(request, messages);
    }

    if (!isDeliverPortlet &&
      !isDeliverEmail) {

      valid = false;
      messages.addError(RB.getString("alerts.nodeliverymethod.warning.txt", locale));
      VisualsHelper.saveMessages(request, messages);
    }

    // Skipped when the name is null, because the empty-name error has already been recorded.
    if ((alertConfigs != null) && (alertConfigs.size() > 0) && (currentAlertName != null)) {

      boolean foundDup = false;

      for (int i=0;i<alertConfigs.size();i++) {
        AlertConfig alertConfig = (AlertConfig)alertConfigs.get(i);

        if (alertConfig != null) {
          String alertName = alertConfig.getName(locale);

          // the alert being edited may keep its own name
          if (currentAlertConfig != null) {
            String oldAlertName = currentAlertConfig.getName(locale);

            // Alerts named like the one being edited are skipped, so renaming "High" to "High"
            // passes. Among alerts "High" and "Low", editing "High" and entering "Low" sets
            // foundDup. The skip goes by name, so every entry with the old name is passed over.
            if (oldAlertName.equals(alertName)) {
              continue;
            }
          }

          if (currentAlertName.equals(alertName)) {
            foundDup = true;
          }
        }
      }

      if (foundDup) {
        valid = false;
        messages.addError(RB.formatString("error.duplicate.name.txt", locale, currentAlertName));
        VisualsHelper.saveMessages(request, messages);
      }
    }

    return valid;
  }

  /**
   * Handles one request of the editor, with the command parameter choosing the branch. Several
   * flags set in the first branch decide the shared blocks after it: copy, close, reset, persist
   * and redisplay.
   */
  public ActionForward execute(ActionMapping mapping,
    ActionForm baseForm,
    HttpServletRequest request,
    HttpServletResponse response) throws Exception {

    // When an earlier step has set this attribute to TRUE, the error page is returned before the
    // form is read.
    Boolean isError = (Boolean)request.getAttribute("EDITOR_ERROR_EXCEPTIONS");

    if ((isError != null) && (isError.equals(Boolean.TRUE))) {
      return mapping.findForward("EDITOR_ERROR_PAGE");
    }

    EditAlertsBeanDynaActionForm indicatorForm = (EditAlertsBeanDynaActionForm)baseForm;
    IndicatorConfig indicatorConfig = (IndicatorConfig)indicatorForm.get("indicatorConfig");

    IndicatorManager indicatorMgr = IndicatorManager.getInstance();
    DashboardServices svcs = DashboardServices.getInstance();
    DashboardContext ctx = svcs.getDashboardContext(request);
    Locale locale = ctx.getLocale();

    // Puts an empty message set on the request so the save-failure handler has one to read and add
    // to.
    VisualsHelper.saveMessages(request, new Messages());

    // isUser chooses between the user and shared page titles, and whether a delete closes the
    // editor or persists.
    boolean isUser = (Boolean)indicatorForm.get("isUser");
    String command = request.getParameter("command");

    // With no command only the title and menus are set below, and the tables are not rebuilt.
    if (command != null) {

      if ("cancel".equals(command)) {
        return StrutsHelper.forward(mapping, "cancel");
      }

      boolean doPersist = false, doClose = false;
      boolean isAdd = false;
      boolean isDelete = false;
      boolean isSave = false;
      EditedAlertBean eaBean = null;

      eaBean = ((EditedAlertBean)indicatorForm.get("editedAlert"));
      // "userok" acts like "ok" but also forwards to "close" afterwards.
      doClose = "userok".equals(command);

      // For ok/userok, new mode with a non-empty name becomes an add, and edit mode with
      // addSave=true becomes a save. Otherwise doPersist stays true with neither flag set, so the
      // indicator is saved unchanged.
      if (("ok".equals(command)) || (doClose)) {

        doPersist = true;

        if (eaBean.getMode().equals("mode_new")) {

          String cname = eaBean.getCurrentAlertName();

          if ((cname != null) && (cname.length() > 0)) {
            isAdd = true;
          }

        } else {

          String addSave = request.getParameter("addSave");

          if ((addSave != null) && (("true".equals(addSave)))) {
            isSave = true;
          }
        }
      }

      // Only when this is true is the percent-of-gauges choice copied into the condition.
      boolean isMultipleDataPoints = (Boolean)indicatorForm.get("multipleDataPoints");
      AlertConfig alertConfig = null;
      GaugeAlertCondition gaugeAlertCondition = null;

      NotificationConfig notificationConfig = null;
      String alertName = eaBean.getCurrentAlertName();
      String deliverPortlet = eaBean.getDeliverPortlet();
      boolean isDeliverPortlet = ((deliverPortlet == null) ? false : ("on".equals(deliverPortlet)));
      String deliverEmail = eaBean.getDeliverEmail();
      boolean isDeliverEmail = ((deliverEmail == null) ? false : ("on".equals(deliverEmail)));

      // If validation fails after "ok" set isAdd, this branch is skipped. The copy block then
      // validates again with the same inputs, so doPersist ends false and nothing is added.
      if ((("add".equals(command)) || (isAdd)) && (isValid(eaBean, null, indicatorConfig.getAlertConfigs(), request, locale))) {

        indicatorForm.set("currentAlertIndex", new Integer(-1));
        // A new alert gets exactly one gauge condition and an empty notification config, which the
        // copy block fills from the bean.
        alertConfig = new AlertConfig();
        alertConfig.setName(locale, alertName);
        gaugeAlertCondition = new GaugeAlertCondition();
        ArrayList gaugeAlertConditions = new ArrayList();
        gaugeAlertConditions.add(gaugeAlertCondition);
        alertConfig.setGaugeAlertConditions(gaugeAlertConditions);
        notificationConfig = new NotificationConfig();
        alertConfig.setNotificationConfig(notificationConfig);
        List alertConfigs;
        alertConfigs = indicatorConfig.getAlertConfigs();
        // An indicator with no alerts may return null here, so a new list is created and set back.
        if (alertConfigs == null) {
          alertConfigs = new ArrayList();
        }
        alertConfigs.add(alertConfig);
        indicatorConfig.setAlertConfigs(alertConfigs);
        // Setting isAdd makes a plain "add" command also run the copy block and the new-alert
        // reset.
        isAdd = true;
        indicatorForm.set("isDirty", Boolean.TRUE);

      } else if (("save".equals(command)) || (isSave)) {

        // The index was stored by the "edit" command, and this alert is updated in place rather
        // than replaced.
        int currentAlertIndex = ((Integer)indicatorForm.get("currentAlertIndex")).intValue();
        alertConfig = indicatorConfig.getAlertConfigs().get(currentAlertIndex);

        // Passing the stored alert lets it keep its own name in the duplicate check.
        if (isValid(eaBean, alertConfig, indicatorConfig.getAlertConfigs(), request, locale)) {

          // Only the first gauge condition of an alert is edited here.
          gaugeAlertCondition = alertConfig.getGaugeAlertConditions().get(0);
          notificationConfig = alertConfig.getNotificationConfig();
          isSave = true;
          indicatorForm.set("isDirty", Boolean.TRUE);
        }

      } else if ("delete".equals(command)) {

        // deleteIndex removes one position. Otherwise multiIndex holds a comma list such as
        // "0,2,", and its empty pieces are ignored.
        String deleteIndex = request.getParameter("deleteIndex");
        int dIndex;

        if (deleteIndex != null) {
          dIndex = Integer.valueOf(deleteIndex).intValue();
          indicatorConfig.getAlertConfigs().remove(dIndex);
          indicatorForm.set("isDirty", Boolean.TRUE);
        } else {
          deleteIndex = request.getParameter("multiIndex");
          if (deleteIndex != null) {
            String[] dIndexes = deleteIndex.split(",");
            List alertConfigs = indicatorConfig.getAlertConfigs();

            // collect first, then remove, so the indexes stay valid
            List delList = new ArrayList();
            // With [A,B,C] and "0,2", A and C are collected and then removed by object, leaving
            // [B].
            for (int i=0;i<dIndexes.length;i++) {
              String idx = dIndexes[i];
              if (idx.length()>0) {
                dIndex = Integer.valueOf(idx).intValue();
                delList.add( alertConfigs.get(dIndex) );
              }
            }
            Iterator iter = delList.iterator();
            while(iter.hasNext()) {
              AlertConfig delAlert = (AlertConfig)iter.next();
              alertConfigs.remove(delAlert);
            }
            indicatorForm.set("isDirty", Boolean.TRUE);
          }
        }
        // Users close the editor after a delete, while other editors persist through isDelete.
        if (isUser) {
          doClose = true;
        } else {
          isDelete = true;
        }

      } else if ("edit".equals(command)) {

        // The edit command takes its row number from the same deleteIndex parameter as delete.
        String editIndex = request.getParameter("deleteIndex");

        if (editIndex != null) {

          int iIndex = Integer.valueOf(editIndex).intValue();
          indicatorForm.set("currentAlertIndex",new Integer(iIndex));
          alertConfig = indicatorConfig.getAlertConfigs().get(iIndex);

          // Keeps reqid from the previous bean so that a later close can still find its session
          // key.
          String reqid = null;

          if (eaBean != null) {
            reqid = eaBean.getReqid();
          }

          eaBean = new EditedAlertBean();

          if ((reqid != null) && (reqid.length() > 0)) {
            eaBean.setReqid(reqid);
          }

          eaBean.setMode("mode_edit");
          gaugeAlertCondition = alertConfig.getGaugeAlertConditions().get(0);
          eaBean.setGaugeDef(gaugeAlertCondition.getGaugeDefId());
          eaBean.setInterval(gaugeAlertCondition.getIntervalIndex());
          eaBean.setMultiPct(gaugeAlertCondition.getPercentGaugesInIntervalLowerBound());
          eaBean.setCurrentAlertName(alertConfig.getName());
          String pct = eaBean.getMultiPct();

          // A percent that is null, "" or "0" is shown as ANY, and any other value as SOME.
          if ((pct == null) || (pct.length() == 0) || (pct.equals("0"))) {
            eaBean.setSelectMultiGauges("ANY");
          } else {
            eaBean.setSelectMultiGauges("SOME");
          }

          notificationConfig = alertConfig.getNotificationConfig();

          boolean doNotifDetail = true;
          // "email_and_portlet" checks both boxes, "portlet" checks portlet only, and any other
          // non-empty text checks email only. A missing type clears both boxes and leaves subject,
          // template and message unloaded.
          String deliverType = notificationConfig.getDeliveryType() != null ? notificationConfig.getDeliveryType().getText() : null;

          if ((deliverType != null) && (deliverType.length() != 0)) {
            if (deliverType.equals("email_and_portlet")) {
              eaBean.setDeliverEmail("on");
              eaBean.setDeliverPortlet("on");
            } else if (deliverType.equals("portlet")) {
              eaBean.setDeliverEmail(null);
              eaBean.setDeliverPortlet("on");
            } else {
              eaBean.setDeliverEmail("on");
              eaBean.setDeliverPortlet(null);
            }
          } else {
            eaBean.setDeliverEmail(null);
            eaBean.setDeliverPortlet(null);
            doNotifDetail = false;
          }

          if (doNotifDetail) {
            eaBean.setSubjectLine(notificationConfig.getSubject());
            eaBean.setTemplate(notificationConfig.getEmailTemplateLocation() != null ? notificationConfig.getEmailTemplateLocation().getPath() : null);
            eaBean.setMessage(notificationConfig.getMessage());
          }

          eaBean.setSubscribers(alertConfig.getSubscribers());
          eaBean.setHoldValue(notificationConfig.getHoldValue());
          eaBean.setHoldUnit(notificationConfig.getHoldUnit() != null ? notificationConfig.getHoldUnit().getText() : null);
          indicatorForm.set("editedAlert", eaBean);
        }
      }

      // If saving, the action should not happen if the alert is not valid
      if (isAdd || isSave) {
        // For an add the new alert is already in the list, so passing it as the current alert lets
        // its own name pass the duplicate check.
        doPersist = isValid(eaBean, alertConfig, indicatorConfig.getAlertConfigs(), request, locale);
        if (doPersist) {
          gaugeAlertCondition.setGaugeDefId(eaBean.getGaugeDef());
          gaugeAlertCondition.setIntervalIndex(eaBean.getInterval());
          // Choosing ANY stores "0" both in the condition and back in the bean.
          if (isMultipleDataPoints) {
            String multi = eaBean.getSelectMultiGauges();
            if (multi.equals("SOME")) {
              gaugeAlertCondition.setPercentGaugesInIntervalLowerBound(eaBean.getMultiPct());
            } else {
              gaugeAlertCondition.setPercentGaugesInIntervalLowerBound("0");
              eaBean.setMultiPct("0");
            }
          }
          ArrayList subs = new ArrayList();
          // The checkbox pair maps to a delivery type, and the email types also add the current
          // user as a subscriber.
          if (isDeliverPortlet && isDeliverEmail) {
            notificationConfig.setDeliveryType(NotificationConfig.DELIVERY_TYPE.EMAIL_AND_PORTLET);
            Subscriber sub = new Subscriber();
            sub.setName(ctx.getUserId());
            subs.add(sub);
          } else if (isDeliverPortlet) {
            notificationConfig.setDeliveryType(NotificationConfig.DELIVERY_TYPE.PORTLET);
          } else if (isDeliverEmail) {
            notificationConfig.setDeliveryType(NotificationConfig.DELIVERY_TYPE.EMAIL);
            Subscriber sub = new Subscriber();
            sub.setName(ctx.getUserId());
            subs.add(sub);
          } else {
            notificationConfig.setDeliveryType(NotificationConfig.DELIVERY_TYPE.getEnum(""));
          }
          alertConfig.setSubscribers(subs);
          alertConfig.setName(eaBean.getCurrentAlertName());

          // With no delivery method, the subject, template and message are cleared rather than
          // copied from the bean.
          if (!isDeliverPortlet && !isDeliverEmail) {
            notificationConfig.setSubject(null);
            notificationConfig.setEmailTemplateLocation(null);
            notificationConfig.setMessage(null);
          } else {
            notificationConfig.setSubject(eaBean.getSubjectLine());
            notificationConfig.setEmailTemplateLocation(ObjectLocation.fromPath(eaBean.getTemplate()));
            notificationConfig.setMessage(eaBean.getMessage());
          }

          alertConfig.setSubscribers(eaBean.getSubscribersAsList());
          notificationConfig.setHoldValue(eaBean.getHoldValue());
          notificationConfig.setHoldUnit(NotificationConfig.HOLD_UNIT.getEnum(eaBean.getHoldUnit()));
        }

        // Whether or not the copy ran, the editor bean is reset for a new alert. Its delivery and
        // hold defaults come from a newly built NotificationConfig, so the form shows that
        // config's defaults.
        eaBean = ((EditedAlertBean)indicatorForm.get("editedAlert"));
        eaBean.setCurrentAlertName("");
        eaBean.setMode("mode_new");
        NotificationConfig blank = new NotificationConfig();

        if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.EMAIL_AND_PORTLET) {
          eaBean.setDeliverPortlet("on");
          eaBean.setDeliverEmail("on");
        } else if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.EMAIL) {
          eaBean.setDeliverEmail("on");
        } else if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.PORTLET) {
          eaBean.setDeliverPortlet("on");
        }

        eaBean.setHoldValue(blank.getHoldValue());
        eaBean.setHoldUnit(blank.getHoldUnit().getText());
        indicatorForm.set("currentAlertIndex",new Integer(-1));
      }

      // Stores the alert list in the session under reqid, taken from the request first and from
      // the editor bean if the request has none, then forwards to "close".
      if (doClose) {

        String reqid = request.getParameter("reqid");

        if ((reqid == null) || (reqid.length() == 0)) {
          if (eaBean != null) {
            reqid = eaBean.getReqid();
          }
        }

        if ((reqid != null) && (reqid.length() > 0)) {
          request.getSession().setAttribute(reqid, indicatorConfig.getAlertConfigs());
        }
        return StrutsHelper.forward(mapping, "close");
      }

      // Runs for "prepareAdd" and whenever isAdd is set, replacing the editor bean with a fresh
      // new-mode bean. With multiple data points it starts on SOME with an empty percent.
      if (("prepareAdd".equals(command)) || (isAdd)) {

        eaBean = new EditedAlertBean();
        eaBean.setCurrentAlertName("");
        eaBean.setMode("mode_new");

        if (isMultipleDataPoints) {
          eaBean.setSelectMultiGauges("SOME");
          eaBean.setMultiPct("");
        }

        NotificationConfig blank = new NotificationConfig();

        if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.EMAIL_AND_PORTLET) {
          eaBean.setDeliverPortlet("on");
          eaBean.setDeliverEmail("on");
        } else if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.EMAIL) {
          eaBean.setDeliverEmail("on");
        } else if (blank.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.PORTLET) {
          eaBean.setDeliverPortlet("on");
        }

        eaBean.setHoldValue(blank.getHoldValue());
        eaBean.setHoldUnit(blank.getHoldUnit().getText());
        indicatorForm.set("currentAlertIndex", new Integer(-1));
        indicatorForm.set("editedAlert", eaBean);
      }

      // Saves to the user store or the shared store according to the indicator's store. On success
      // it forwards to "cancel"; on failure it logs, adds a save error and falls through to
      // redisplay the editor.
      if (doPersist || isDelete) {
        try {
          if (indicatorConfig.getStore() == IndicatorConfig.STORE.USER)
            indicatorMgr.saveUserIndicator(ctx, indicatorConfig, indicatorConfig.getIndicatorDefinition().getIndicatorConfigLocation(), true);
          else
            indicatorMgr.saveIndicator(ctx, indicatorConfig, true);
          return StrutsHelper.forward(mapping, "cancel");
        } catch (Exception e) {
          Logger.log(this, e);
          Messages messages = VisualsHelper.getMessages(request);
          messages.addError(RB.getString("error.save.txt", locale));
          VisualsHelper.saveMessages(request, messages);
        }
      }

      // Rebuilds the alerts, unit and template tables from the current list, so the page shows the
      // changes even when nothing was persisted.
      indicatorForm.setAlertsTable(request, locale, ctx.getUserContext(), indicatorConfig.getAlertConfigs(), isUser,
                (HashMap)(indicatorForm.get("subscriberNames")));
      indicatorForm.setUnitTable(request, locale);
      indicatorForm.setTemplateTable(request, locale, ctx, indicatorConfig, isUser);
    }

    // Title and title add-on are set for every path that reaches here, including requests with no
    // command.
    VisualsHelper.setPageTitle(RB.getString(isUser ? "edit.userindicator.alerts.txt" : "edit.indicator.alerts.txt", locale), request);
    VisualsHelper.setTitleAddOn(indicatorConfig.getName(locale), request);
    MenuHelper.disableMenus(request);
    return StrutsHelper.forward(mapping, request);
  }
}
