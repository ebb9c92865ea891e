package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.PersistedShadowedDashboardFrameworkEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A range definition.
 *
 * @see Interval
 */
public class RangeDefinition extends PersistedShadowedDashboardFrameworkEntity {
  
  private static final long serialVersionUID = 1L;

  private String serverLang = null;
  private String serverCountry = null;
  private String serverVariant = null;

  private boolean deriveIntervalBoundsFromDataModel = false;
  
  /** Set of ranges that makeup this definition */
  private List<Interval> intervals;
  
  
  /**
   * Sets the server language
   * 
   * @param langStr
   */
  public void setServerLanguage(String langStr) {
    // Empty strings are stored as null so getServerLocale treats an unset and a blank language the
    // same way.
    this.serverLang = (langStr == null || langStr.length() == 0)? null : langStr;
  }
  
  /**
   * Gets the server language
   * 
   * @return the server language string
   */
  public String getServerLanguage() {
  	return serverLang;
  }
  
  /**
   * Sets the server country
   * 
   * @param countryStr
   */
  public void setServerCountry(String countryStr) {
    serverCountry = (countryStr == null || countryStr.length() == 0)? null : countryStr;
  }
  
  /**
   * Gets the server country
   * 
   * @return the server country string
   */
  public String getServerCountry() {
    return serverCountry;
  }
  
  /**
   * Sets the server variant
   * 
   * @param variantStr
   */
  public void setServerVariant(String variantStr) {
    serverVariant = (variantStr == null || variantStr.length() == 0)? null : variantStr;
  }
  
  /**
   * Gets the server variant
   * 
   * @return the server variant string
   */
  public String getServerVariant() {
    return serverVariant;
  }
  
  /**
   * Flag indicating whether to the lower and upper bounds for this range are to be determined
   * from the data model
   * 
   * @param b
   */  
  public void setDeriveIntervalBoundsFromDataModel(boolean b) {
    deriveIntervalBoundsFromDataModel = b;
  }
  
  /**
   * Whether the lower and upper bounds for this range are to be determined from the data model
   * 
   * @return true if the bounds are derived from the data model
   */
  public boolean getDeriveIntervalBoundsFromDataModel() {
    return deriveIntervalBoundsFromDataModel;
  }
  
  /**
   * Sets the intervals
   * 
   * @param intervals
   */
  public void setIntervals(List<Interval> intervals) {
    this.intervals = intervals;
  }
  
  /**
   * Returns all intervals
   * 
   * @return all intervals
   */
  public List<Interval> getIntervals() {
  	// Null means no intervals were ever set; callers such as getInterval and fixRange test for it.
  	if (intervals == null) {
  		return null;
  	}
  	// Each call renumbers the intervals by list position, so after a reorder, insert or removal
  	// the indexes follow the current order (the third interval gets index 2).
  	for (int i = 0; i < intervals.size(); i++) {
  		Interval range = intervals.get(i);
  		range.setIntervalIndex(i);
  	}
  	return intervals;
  }
  
  /**
   * Returns the locale for this range definition.
   * 
   * <p>If not set returns null.
   * 
   * @return locale for this range definition.
   */
  public Locale getServerLocale() {
    Locale serverLocale = null;
    
    // Only the most specific complete prefix is used: a variant without a country is ignored, and
    // country or variant without a language gives null.
    if (serverLang != null && serverCountry != null && serverVariant != null) {
    	serverLocale = new Locale(serverLang, serverCountry, serverVariant);
    } else if (serverLang != null && serverCountry != null) {
    	serverLocale = new Locale(serverLang, serverCountry);
    } else if (serverLang != null) {
    	serverLocale = new Locale(serverLang);
    }
    
    return serverLocale;
  }
  
  /**
   * Sets the intervals
   * 
   * @param newIntervals
   * @param overwrite Indicates when true that intervals previously set in this instance should be discarded
   *                  and when false that intervals previously set in this instance with the 
   *                  same classification code should be retained.
   */
  public void setIntervals(List<Interval> newIntervals, boolean overwrite) {
    
    // With overwrite false, an incoming interval whose classification code matches an existing one
    // is replaced by the existing object, so state held on the old interval survives; unmatched
    // new intervals are kept as given.
    if (!overwrite) {
      // Transfer values from this instance's previous set of intervals
      // to the new/incoming set of intervals.
      for (int i = 0 ; newIntervals != null && i < newIntervals.size(); i++) {
        Interval someNewRange = newIntervals.get(i);
        String someCode = someNewRange.getClassificationCode();
        // This lookup runs against the old list, because the intervals field is not reassigned
        // until after the loop.
        Interval someOldRange = this.getInterval(someCode);
        if (someOldRange != null) {
          // Use the retrieved record as the interval returned
          newIntervals.set(i, someOldRange);
        }
      }
    }  
    intervals = newIntervals;
  }
  
  /**
   * Gets the interval for the specified code 
   * @param code
   * @return The interval can be null if there is no interval associated with the code
   */
  public Interval getInterval(String code) {
    
    if (intervals == null) {
      return null;
    }
    
    Interval interval = null;
    Iterator<Interval> itor = getIntervals().iterator();
    while (itor.hasNext()) {
      Interval thisInterval = itor.next();
      // The stored code is trimmed and compared ignoring case, but the argument is not trimmed; a
      // null stored code throws NullPointerException.
      if (thisInterval.getClassificationCode().trim().equalsIgnoreCase(code)) {
        interval = thisInterval;
        break;
      }
    }
    
    return interval;
  }
}
