package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;
import com.ralnoro.bi.dashboard.persistence.DTOContainer;

/**
 * Implements Subscriber for use in
 * an {@link com.ralnoro.bi.dashboard.indicator.IndicatorConfig} object.
 *  
 */
public class Subscriber implements BaseFrameworkEntity, DTOContainer{

   private static final long serialVersionUID = 1L;
   private String name;
   /**
    * Set and read through Boolean wrappers, so passing a null Boolean to setGroup throws on
    * unboxing.
    */
   private boolean isGroup = false;
   
   /**
    * Accessor to set the name
    * 
    * @param name
    */
   public void setName(String name)
   {
      this.name = name;
   }
   
   /**
    * Accessor to the name
    * 
    * @return name
    */
   public String getName()
   {
      return name;
   }
   
   /**
    * Sets isGroup
    *
    * @param isGroup true if the subscriber is a group
    */
   public void setGroup(Boolean isGroup)
   {
      this.isGroup = isGroup;
   }   
   
   /**
    * Returns true if the subscriber is a group
    *
    * @return true if group, otherwise false
    */
   public Boolean isGroup()
   {
      return isGroup;
   }   

   /**
    * Same value as isGroup, in a getter form for bean-style access.
    */
   public Boolean getGroup()
   {
      return isGroup();
   }      
   
   public SubscriberInfo getDTO(){
       SubscriberInfo si = new SubscriberInfo();
       si.setName(getName());
       si.setGroup(isGroup());
       return si;
   }
}
