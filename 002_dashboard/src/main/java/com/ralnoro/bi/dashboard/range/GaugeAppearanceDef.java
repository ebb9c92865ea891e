/*
 * Describes what one gauge type can do and how it is drawn: capability flags, default size, tile
 * page, type code, image URLs and a list of GaugeInfoConfig entries keyed by classification code.
 * Lookups by code scan that list with a trimmed, case-insensitive match, and each hit receives a
 * back-reference to this object. The image URL methods resolve a code to its config's path, fall
 * back to a blank image, and rebase the path onto a root, by default resourceRoot, so
 * setResourceRoot must run before them. A map of upper-cased codes is built on first request and
 * then reused.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Java bean that represents the capabilities/behavior of 
 * a specific GaugeType.
 */
public class GaugeAppearanceDef extends PersistedDashboardFrameworkEntity
{
  private static final long serialVersionUID = 1L;

  private static Logger logger = Logger.getLogger(GaugeAppearanceDef.class);

  /**
   * Fallback image used when a code has no config or its config has no image path.
   */
  private static final String BLANK_IMAGE = "/img/blankImage.gif";
  /**
   * Tile page used until setGaugeTile replaces it.
   */
  private static final String GAUGE_TILE_DEFAULT = "/indicator-views/staticGaugeTile.jsp";

  private String    typeId;

  /**
   * Capability defaults: ghosting, skins and text value labels start enabled, every other flag
   * starts disabled.
   */
  private boolean appendPdvParams = false;
  
  private boolean  isPrecisionGauge = false;

  private boolean  supportsEnhanced = false;
  private boolean  supportsIntervalDisplay = false;
  private boolean  supportsChangeOrientation = false;
  private boolean  supportsGhosting = true;
  private boolean  supportsSkins = true;
  private boolean  displayValueLabelAsText = true;
  private boolean  canDisplayFormattedIntervalBounds = false;
  private boolean  supportsSecondaryValue = false;

  /**
   * Default gauge size of 80 by 60 until the setters change it.
   */
  private int width = 80;
  private int height = 60;
  private String gaugeTile =  GAUGE_TILE_DEFAULT;
  private String typeCode = null; 
  private String thumbnailImageUrl = null;
  private String defaultImageUrl = null;

  /**
   * Per-code configs that every lookup and the code map scan; null until set.
   */
  private List<GaugeInfoConfig> gaugeInfoConfigs;

  /**
   * Prepended as plain text by the URL methods, so it should end with a slash, since they drop the
   * path's leading slash.
   */
  private String resourceRoot = null;
  
  /**
   * Cache built lazily by getClassificationCodesMap; null until its first call with a non-null
   * config list.
   */
  private Map<String, String> classificationCodesMap = null;

  /**
   * Default constructor
   */
  public GaugeAppearanceDef(){}


  public void setTypeId(String typeId)
  {
    this.typeId = typeId;
  }

  public String getTypeId()
  {
    return typeId;
  }

  /**
   * @param appendPdvParams the appendPdvParams to set
   */
  public void setAppendPdvParams(boolean appendPdvParams) {
    this.appendPdvParams = appendPdvParams;
  }


  /**
   * @return the appendPdvParams
   */
  public boolean getAppendPdvParams() {
    return appendPdvParams;
  }
  
  /**
   * @param isPrecisionGauge the isPrecisionGauge to set
   */
  public void setIsPrecisionGauge(boolean isPrecisionGauge)
  {
    this.isPrecisionGauge = isPrecisionGauge;
  }
  
  /**
   * @return the isPrecisionGauge
   */
  public boolean getIsPrecisionGauge()
  {
    return isPrecisionGauge;
  }
 

  public void setSupportsEnhanced(boolean supportsEnhanced)
  {
    this.supportsEnhanced = supportsEnhanced;
  }

  public boolean getSupportsEnhanced()
  {
    return supportsEnhanced;
  }

  public void setSupportsIntervalDisplay(boolean supportsIntervalDisplay)
  {
    this.supportsIntervalDisplay = supportsIntervalDisplay;
  }

  public boolean getSupportsIntervalDisplay()
  {
    return supportsIntervalDisplay;
  }

  public void setSupportsChangeOrientation(boolean supportsChangeOrientation)
  {
    this.supportsChangeOrientation = supportsChangeOrientation;
  }

  public boolean getSupportsChangeOrientation()
  {
    return supportsChangeOrientation;
  }

  public void setSupportsGhosting(boolean supportsGhosting)
  {
    this.supportsGhosting = supportsGhosting;
  }

  public boolean getSupportsGhosting()
  {
    return supportsGhosting;
  }

  public void setSupportsSkins(boolean supportsSkins)
  {
    this.supportsSkins = supportsSkins;
  }

  public boolean getSupportsSkins()
  {
    return supportsSkins;
  }
 
  public void setDisplayValueLabelAsText(boolean displayValueLabelAsText)
  {
    this.displayValueLabelAsText = displayValueLabelAsText;
  }

  public boolean getDisplayValueLabelAsText()
  {
    return displayValueLabelAsText;
  }
  
  
  public void setCanDisplayFormattedIntervalBounds(boolean canDisplayFormattedIntervalBounds)
  {
    this.canDisplayFormattedIntervalBounds = canDisplayFormattedIntervalBounds;
  }

  public boolean getCanDisplayFormattedIntervalBounds()
  {
    return canDisplayFormattedIntervalBounds;
  }
 
  public void setSupportsSecondaryValue(boolean supportsSecondaryValue)
  {
    this.supportsSecondaryValue = supportsSecondaryValue;
  }
 
  public boolean getSupportsSecondaryValue()
  {
    return supportsSecondaryValue;
  }
 
  public void setWidth(int width)
  {
    this.width = width;
  }

  public int getWidth()
  {
    return width;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  public int getHeight()
  {
    return height;
  }

  public void setGaugeTile(String gaugeTile)
  {
    this.gaugeTile = gaugeTile;
  }

  public String getGaugeTile()
  {
    return gaugeTile;
  }

  public void setTypeCode(String typeCode)
  {
    this.typeCode = typeCode;
  }

  /**
   * @return the type code, or "Dial" when none is set
   */
  public String getTypeCode()
  {
    return (typeCode == null)?"Dial":typeCode;
  }

  public void setThumbnailImageUrl(String thumbnailImageUrl)
  {
    this.thumbnailImageUrl = thumbnailImageUrl;
  }

  public String getThumbnailImageUrl()
  {
    return thumbnailImageUrl;
  }

  public void setDefaultImageUrl(String defaultImageUrl)
  {
    this.defaultImageUrl = defaultImageUrl;
  }

  public String getDefaultImageUrl()
  {
    return defaultImageUrl;
  }


  public void setGaugeInfoConfigs( List<GaugeInfoConfig> gaugeInfoConfigs)
  {
    this.gaugeInfoConfigs = gaugeInfoConfigs;
  }

  public List<GaugeInfoConfig> getGaugeInfoConfigs()
  {
    return this.gaugeInfoConfigs;
  }

  /**
   * Same resolution as getImageUrl but reads the config's sample image and always rebases onto
   * resourceRoot.
   */
  public String getSampleImageUrl(String code)
  {
    String imageUrl = null;
    GaugeInfoConfig gIC = getGaugeInfoConfig(code);
    if ( gIC != null )
    {
      imageUrl= gIC.getSampleImageUrl();
    }
    if ( imageUrl == null )
    {
      imageUrl = BLANK_IMAGE;
    }
   // The "/BIDashboard/" test must come before the plain "/" test, because such a path also starts
   // with a slash and would otherwise keep that prefix.
   if ( imageUrl.startsWith("/BIDashboard/") )
   {
     // With root "res/": "/BIDashboard/img/a.gif", "/img/a.gif" and "img/a.gif" all become
     // "res/img/a.gif".
     imageUrl=  resourceRoot + imageUrl.substring("/BIDashboard/".length());
   }
   else if ( imageUrl.startsWith("/") )
   {
     imageUrl= resourceRoot + imageUrl.substring(1);
   }
   else
   {
     imageUrl = resourceRoot + imageUrl;
   }
    return imageUrl;
  }

  /**
   * Uses resourceRoot as the root URL.
   */
  public String getImageUrl(String code)
  {
    return getImageUrl(code,resourceRoot);
  }
  
  /**
   * A missing config or null image path falls back to the blank image, which is then rebased like
   * any other path, giving rootUrl + "img/blankImage.gif".
   */
  public String getImageUrl(String code, String rootUrl)
  {
    String imageUrl = null;
    GaugeInfoConfig gIC = getGaugeInfoConfig(code);
    if ( gIC != null )
    {
      imageUrl= gIC.getImageUrl();
    }
    if ( imageUrl == null )
    {
      imageUrl = BLANK_IMAGE;
    }
   // Same three-way prefix rewrite as getSampleImageUrl, against the passed rootUrl.
   if ( imageUrl.startsWith("/BIDashboard/") )
   {
     imageUrl=  rootUrl + imageUrl.substring("/BIDashboard/".length());
   }
   else if ( imageUrl.startsWith("/") )
   {
     imageUrl= rootUrl + imageUrl.substring(1);
   }
   else
   {
     imageUrl = rootUrl + imageUrl;
   }
    return imageUrl;
  }


   /**
    * Get a list of classification codes defined by this GaugeAppareanceDef
    * @return List of codes
    */
   public List<String> getCodes()
   {
     // Copies codes in list order, nulls included; gaugeInfoConfigs must be set first, since a
     // null list throws NullPointerException here.
     List<String> codes = new ArrayList<String>();
     Iterator<GaugeInfoConfig> it = gaugeInfoConfigs.iterator();
     while(it.hasNext() )
     {
       GaugeInfoConfig gIC = it.next();
       codes.add( gIC.getCode());
     }
     return codes;
   }


   /**
    * Returns null when the code or the list is null or nothing matches; otherwise the first entry
    * whose code matches.
    */
   public GaugeInfoConfig getGaugeInfoConfig(String code)
   {
     GaugeInfoConfig gIC = null;
     if ( code != null && gaugeInfoConfigs != null )
     {
       String someCode = null;
       Iterator<GaugeInfoConfig> it = gaugeInfoConfigs.iterator();
       while( it.hasNext() )
       {
         gIC = it.next();
         someCode = gIC.getCode();
         logger.debug("checking code: " + code + " against " + someCode);
         // Both sides are trimmed and compared ignoring case, so " dial " matches "DIAL"; entries
         // with a null code are skipped.
         if ( someCode != null && code.trim().equalsIgnoreCase(someCode.trim()))
         {
           // Sets the back-reference on every successful lookup, so a config shared by several
           // definitions points at whichever looked it up last.
           gIC.setParentGaugeAppearanceDef(this);
           return gIC;
         }
       }
     }
     return null;
   }

   /**
    * Returns null while the config list is null; once built, the map is not rebuilt, so a later
    * setGaugeInfoConfigs is not reflected in it.
    */
   public Map<String, String> getClassificationCodesMap()
   {
     if (classificationCodesMap == null && gaugeInfoConfigs != null )
     {
       classificationCodesMap = new HashMap<String, String>();
       Iterator<GaugeInfoConfig> it = gaugeInfoConfigs.iterator();
       while(it.hasNext() )
       {
         GaugeInfoConfig gIC = it.next();
         String someCode = gIC.getCode();
         if (someCode != null)
         {
           // Keys are upper-cased but not trimmed, and a duplicate code just overwrites the same
           // "true" entry.
           classificationCodesMap.put(someCode.toUpperCase(), "true");
         }
       }
     }
     return classificationCodesMap;
   }

   public void setResourceRoot(String rootUrl){
     this.resourceRoot = rootUrl;
   }

   public String getResourceRoot()
   {
     return resourceRoot;
   }
   


}
