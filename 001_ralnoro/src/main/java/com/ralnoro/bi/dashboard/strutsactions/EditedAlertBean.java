package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.alert.Subscriber;

import java.util.ArrayList;
import java.util.List;

/** 
 * This bean is used to retain the state of an alert as it is being edited.
 * It is kept on the EditAlertsBeanDynaActionForm and retains its contents
 * across the form's reset calls.
 */
public class EditedAlertBean {
   
   private String currentAlertName = null;
   /**
    * @param currentAlertName a String, but really the current key for the alert table
    */
   public void setCurrentAlertName(String currentAlertName) {
      this.currentAlertName = currentAlertName;
   }
   /**
    * @return String the java String version of the current alert name
    */
   public String getCurrentAlertName() {
      return currentAlertName;
   }
   
   private String reqid = null;
   /**
    * @return the request id that identifies this request
    */
   public String getReqid() {
      return reqid;
   }
   /**
    * @param reqid sets the unique reqid that identifies this request
    */
   public void setReqid(String reqid){
      this.reqid = reqid;
   }

   
   private String editedAlert = null;
   public void setEditedAlert(String editedAlert) {
      this.editedAlert = editedAlert;
   }

   public String getEditedAlert() {
      return editedAlert;
   }
   private String mode = null;
   
   // general modes
   public static final String MODE_NEW  = "mode_new";
   public static final String MODE_EDIT = "mode_edit";
   
   public void setMode(String mode) {
      this.mode = mode;
   }  
   public String getMode() {
      return mode;
   }    

   private String interval = null;
   public void setInterval(String interval) {
      this.interval = interval;
   }
   public String getInterval() {
      return interval;
   }
   private String gaugeDef = null;
   
   // gauge selection modes
   public static final String SELECT_ANY = "ANY";
   public static final String SELECT_SOME = "SOME";
   
   
   public void setGaugeDef(String gaugeDef) {
      this.gaugeDef = gaugeDef;
   } 
   public String getGaugeDef() {
      return gaugeDef;
   }

   private String selectMultiGauges = null;
   
   public void setSelectMultiGauges(String selectMultiGauges) {
      this.selectMultiGauges = selectMultiGauges;
   } 

   public String getSelectMultiGauges() {
      return selectMultiGauges;
   }
   private String multiPct = null;
   public void setMultiPct(String multiPct) {
      this.multiPct = multiPct;
   }
   public String getMultiPct() {
      return multiPct;
   }   

   private String deliverPortlet = null;      
   public static final String ON = "on";
   public void setDeliverPortlet(String deliverPortlet) {
       this.deliverPortlet = deliverPortlet;
   }    
   public String getDeliverPortlet() {
      return deliverPortlet;
   }
   
   private String deliverEmail = null;
   public void setDeliverEmail(String deliverEmail) {
       this.deliverEmail = deliverEmail;
   }    
   public String getDeliverEmail() {
      return deliverEmail;
   }
   
   private String subjectLine = "";
   public void setSubjectLine (String subjectLine) {
      this.subjectLine = subjectLine;
   }
   public String getSubjectLine() {
      return subjectLine;
   }
   
   private String template = "";
   public void setTemplate (String template) {
      this.template = template;
   }
   public String getTemplate() {
      return template;
   }

   private String message = "";
   public void setMessage (String message) {
      this.message = message;
   }
   public String getMessage() {
      return message;
   }
   private String subscribers = "";
   
   public void setSubscribers(String subscribers) {
      this.subscribers = subscribers;
   }
   
   /**
    * Takes the subscribers from the alert and sets this as a comma-separated
    * string of the subscribers.
    * @param subscribers the alert's subscribers
    */
   public void setSubscribers(List subscribers) {
      if (subscribers == null) return;
      String subs = "";
      final int sLen = subscribers.size();
      for (int i = 0; i < sLen; i++) {
         final Subscriber sub = (Subscriber) subscribers.get(i);
         final String subname;
         // names are mapped to
         // group_<name> -- name of a group
         // person_<name> -- name of a person
         if (sub.isGroup()) {
            subname = "group_" + sub.getName();
         }
         else {
            subname = "person_" + sub.getName();
         }
         subs += subname;
         // No trailing comma after the last name, e.g. "group_a,person_b".
         if (i != (sLen - 1)) {
            subs += ",";            
         }
      }
      this.subscribers = subs;
   }

   public String getSubscribers() {
      return subscribers;
   }  
   /**
    * returns an array list of subscribers, so that we can assign them to the alert
    * 
    * @return the subscribers parsed from the comma-separated string
    */
   public  ArrayList getSubscribersAsList() {
      final ArrayList al = new ArrayList();
      // An empty string gives an empty list.
      if (subscribers.length() > 0) {
         // A comma at position zero is not split, so the whole string becomes one subscriber.
         if (subscribers.indexOf(",") > 0) {
            final String[] subs = subscribers.split(",");
            for (int i =0; i < subs.length; i++) {
               al.add(createSubscriber(subs[i]));
            }
         } else {
            al.add(createSubscriber(subscribers));
         }
      }
      return al; 
   }

   /**
    * Creates a subscriber from a name prefixed with person_ or group_.
    * @param name the prefixed subscriber name
    * @return the subscriber
    */
   private Subscriber createSubscriber(String name) {
      Subscriber sub = new Subscriber();
      if (name.startsWith("person_")) {
         // The prefix lengths are 7 for person_ and 6 for group_.
         sub.setName(name.substring(7));
      } else if (name.startsWith("group_")) {
         sub.setName(name.substring(6));
         sub.setGroup(new Boolean(true));
      } else {
         // we just take what is thrown at us. better to eat it than to choke
         sub.setName(name);
      }
      return sub;
   }

   private String holdValue = "";          
   public void setHoldValue(String holdValue) {
      this.holdValue = holdValue;
   }
   public String getHoldValue() {
      return holdValue;
   }
   private String holdUnit = "";          
   public void setHoldUnit(String holdUnit) {
      this.holdUnit = holdUnit;
   }
   public String getHoldUnit() {
      return holdUnit;
   }
   
}
