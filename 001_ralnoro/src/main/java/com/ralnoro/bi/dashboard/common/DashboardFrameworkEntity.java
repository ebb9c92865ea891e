package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;
import com.ralnoro.bi.dashboard.nls.LocalizedTextList;
import com.ralnoro.bi.dashboard.xmlbind.MutableShadowableObject;
import com.ralnoro.bi.dashboard.xmlbind.ObjectShadow;
import com.ralnoro.bi.dashboard.xmlbind.OptimisticLockable;
import com.ralnoro.bi.dashboard.xmlbind.TimeStampable;

import java.util.Enumeration;
import java.util.Locale;

public class DashboardFrameworkEntity implements
  MutableShadowableObject, OptimisticLockable, TimeStampable {

  
  // the id of this object
  private String id;

  // hold a bundle locale sensitive text properties 
  private LocalizedTextBundle textBundle 
    = new LocalizedTextBundle();

  // implement optimistic locking when updates occur
  private String lock;

  // Store a shadow of the operations permitted on this
  // dashboard
  private ObjectShadow objectShadow;

  // The path of this object; the literal "null" is read back as null
  private String path;
  
  // The key which points to the object shadow that
  // applies to this object.
  private String shadowKey;
  
  private boolean isNewObject = false; 

  private long timestamp;



  public void setLocalizedTextBundle(LocalizedTextBundle bundle) 
  { 
  	this.textBundle = bundle;
  } 
 
  /**
   * @param id The id to set.
   */
  public void setId(String id) 
  { 
  	this.id = id; 
  }
  
 
  /**
   * This method sets the name in the locale given by the locale identifier.
   */
  public void setLocalizedName(String localeId, Object name)
  {
    // The name is cast, so a value that is not a String throws ClassCastException.
    setName(LocalizedTextBundle.makeLocaleFromLocaleId(localeId), (String) name);
  }

  public Object getLocalizedName(String localeId)
  {
    return (textBundle != null) ? 
    		textBundle.getText(
    				LocalizedTextBundle.makeLocaleFromLocaleId(localeId), "name", true) 
    				: null;
  }


  /**
   * @param name The name to set.
   */
  public void setName(Locale locale, String name) 
  { 
    // Unlike the description setters, this does not check for a null bundle, so it throws if
    // setLocalizedTextBundle was given null.
    textBundle.setText(locale, "name", name); 
  }  

  /**
   * This method sets the name in the default locale.
   */
  public void setName(String name)
  {
    setName(Locale.getDefault(), name);
  }

  /**  
   * @param description The description to set.
   */
  public void setDescription(String description){
		if( textBundle != null )
			textBundle.setText("description", description);
  }
  
  public void setDescription(Locale locale, String description) {
		if( textBundle != null )
			textBundle.setText(locale, "description", description);
	}
 
  public void setLocalizedTextList(
      LocalizedTextList list)
  {
    textBundle.setLocalizedTextList(list);
  }
 
  /**
   * @param lock the optimistic lock to set.
   */
  public void setLock(String lock) { this.lock = lock; }

  // implement the shadowable object methods
  public void setShadowKey(String shadowKey)
  {
    this.shadowKey = shadowKey;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }


  // set the private object shadow
  public void setObjectShadow(ObjectShadow objectShadow)
  { 
    this.objectShadow = objectShadow; 
  }

  public boolean isNewObject()
  {
    return this.isNewObject;
  }

  public LocalizedTextBundle getLocalizedTextBundle()
  {
    return textBundle;
  } 
  
  /** 
   * @return Returns the id.
   */
  public String getId(){
    return id;
  }

	public String getName(Enumeration prefLocales) { 
		return (textBundle != null) ? textBundle.getText(prefLocales, "name") : null; 
	}  
	public String getDescription(Enumeration prefLocales) { 
		return  (textBundle != null) ? textBundle.getText(prefLocales, "description") : null; 
	}
	
/**
 * Get a string name for this object in the default locale. If no default locale 
 * is found, fallback to the id if possible. If neither exists, the name will be null. 
 */ 	
  public String getName()
  { 
    String name = getName(Locale.getDefault());
    // Falls back to the id, so the result is null only when both the name and the id are missing.
    return (name != null) ? name : getId();
  }
    
/**
 * Get the string name for this object in a specified locale. If the locale does not contain a 
 * name, fallback to the id if possible. If neither exists, the name will be null. 
 * @param locale the locale (see java.util.Locale)for the name
 * @return the name
 */
  public String getName(Locale locale)
  { 
    String name = (textBundle != null) ? textBundle.getText(locale, "name", true) : null;
		return (name != null) ? name : getId();
	}
  
/**
 * Get a string description for this object in the default locale. If none 
 * exists, the description will be null. 
 */  
	public String getDescription() { return getDescription(Locale.getDefault());}  
	
/**
 * Get the string description for this object in a specified locale. If none 
 * exists, the description will be null. 
 * @param locale the locale (see java.util.Locale)for the description
 * @return the description 
 */  
  public String getDescription(Locale locale) { 
		return  (textBundle != null) ? textBundle.getText(locale, "description", true) : null; 	
	}
  
/** 
 * Get a list of locale-specific properties. The 'name' and 'description' are strings 
 * and and a special case of the LocalizedAttributeList and thus accessed through their 
 * respective get methods: <code> getName() </code> and <code> getDescription() </code>.
 * 
 * @param locale the locale (see java.util.Locale) the list properties
 * @return the list of properties 
*/  
  public LocalizedTextList getLocalizedTextList(Locale locale)
  {
  	if( textBundle==null ) 
  		return null;
  	else
  		return textBundle.getLocalizedTextList(locale); 
  }
   
/** 
 * Get the optimistic lock on this object 
 * @return the lock 
 */   
  public String getLock() { return lock; }

  public String getShadowKey() { return shadowKey; }

  public String getPath() { 
    // The literal string "null" is read back as a real null, so callers never see it.
    if( path != null && path.equals("null") )
      return null;
    else 
      return path; 
  }
  public ObjectShadow getObjectShadow() { 
    return this.objectShadow;
  }

  // delegate to our object shadow for all these op checks
  public boolean isReadAuthorized(DashboardContext ctx)
  {
    // Access is denied when there is no context or no shadow; the checks below follow the same
    // rule.
    return ( ctx == null || objectShadow == null ) ? false :  objectShadow.isReadAuthorized(ctx);
  }

  public boolean isWriteAuthorized(DashboardContext ctx)
  {
    return (ctx == null || objectShadow == null) ? false : objectShadow.isWriteAuthorized(ctx);
  }

  public boolean isCreateAuthorized(DashboardContext ctx)
  {
    return (ctx == null || objectShadow == null) ? false : objectShadow.isCreateAuthorized(ctx);
  }

  public boolean isDeleteAuthorized(DashboardContext ctx)
  {
    return (ctx == null || objectShadow == null) ? false : objectShadow.isDeleteAuthorized(ctx);
  }

  public void setTimestamp(long timestamp) {
  	this.timestamp = timestamp;
	}
  
  public long getTimestamp() { return this.timestamp; }

	
}
