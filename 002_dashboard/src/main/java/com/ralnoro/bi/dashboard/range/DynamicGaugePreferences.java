/*
 * Bean holding a user's display preferences for a gauge container: size, column count,
 * orientation, inactive-color and ghosting settings, scale display, range format, skin, and
 * switches for titles and dynamic scaling. Each field starts from a class constant or literal
 * default and changes only through its setter, and no setter checks its argument. The nested
 * ORIENTATION enum turns one-letter codes into values when parsing. clone builds an independent
 * deep copy by serializing and deserializing the whole object.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;
import org.apache.commons.lang.SerializationUtils;

/**
 * A Java bean that stores user preferences about gauge containers.
 * 
 */
public class DynamicGaugePreferences implements BaseFrameworkEntity, Cloneable
{
  /**
   * Fixed serial version, needed because clone copies the object through Java serialization.
   */
  private static final long serialVersionUID    = 1L;

  /**
   * Width and height both default to 150 until a setter replaces them.
   */
  private static final int       DEFAULT_WIDTH               = 150;
  private static final int       DEFAULT_HEIGHT              = 150;

  /**
   * Each constant carries a one-letter code, "h" or "v", that getText returns and the static
   * helpers match against.
   */
  public enum ORIENTATION {
    HORIZONTAL("h"),
    VERTICAL("v");
   
    private String _orientation;
   
    ORIENTATION(String orientation) {
      this._orientation = orientation;
    }
   
    public String getText()
    {
      return this._orientation;
    }
   
    /**
     * Compares case-insensitively against both codes, so "H" and "v" are valid while null, "" or
     * "x" give false.
     */
    public static boolean isValid(String orientation) {
      boolean isValidOrientation = false;
      if(orientation != null) {
        if(HORIZONTAL.getText().equalsIgnoreCase(orientation) || VERTICAL.getText().equalsIgnoreCase(orientation))
          isValidOrientation = true;
      }
      return isValidOrientation;
    }
   
    /**
     * Same matching as isValid, but returns the constant: "V" gives VERTICAL, and null or any
     * unmatched text gives null rather than throwing.
     */
    public static ORIENTATION getEnum(String orientation) {
      if(orientation == null)
        return null;
      else if(HORIZONTAL.getText().equalsIgnoreCase(orientation)) {
        return HORIZONTAL;
      }
      else if(VERTICAL.getText().equalsIgnoreCase(orientation)) {
        return VERTICAL;
      }
      return null;
    }

  }
 
  /**
   * Public so callers can fall back to it, for example when getEnum returns null.
   */
  public final static ORIENTATION DEFAULT_ORIENTATION             = ORIENTATION.HORIZONTAL;
  
  /**
   * Six-character color string used as the starting global inactive color.
   */
  private static final String    DEFAULT_GLOBAL_INACTIVE_COLOR    = "CCCCCC";
  private static final boolean   DEFAULT_ENHANCED_APPEARANCE      = true;
  private static final boolean   DEFAULT_AUTO_GHOSTING            = false;
  private static final boolean   DEFAULT_USE_GAD_DEFINED_INACTIVE_COLORS = false;
  private static final boolean   DEFAULT_USE_GLOBAL_INACTIVE_COLOR=        false;
  /**
   * Float defaults for the ghosting adjustments, 85 for saturation and 10 for brightness.
   */
  private static final float     DEFAULT_GHOST_SATURATION_BY      = (float) 85.0;
  private static final float     DEFAULT_GHOST_BRIGHTNESS_BY      = (float) 10.0;
  private static final boolean   DEFAULT_DISPLAY_SCALE            = true;

  private int                    width                            = DEFAULT_WIDTH;
  private int                    height                           = DEFAULT_HEIGHT;

  /**
   * Starts at -1 until setColumns stores another count.
   */
  private int                    columns                          = -1;
 
  private ORIENTATION            orientation                      = DEFAULT_ORIENTATION;

  private String                 globalInactiveColor              = DEFAULT_GLOBAL_INACTIVE_COLOR;
  private boolean                enhancedAppearance               = DEFAULT_ENHANCED_APPEARANCE;
  private boolean                autoColorGhosting                = DEFAULT_AUTO_GHOSTING;
  private boolean                useGADDefinedInactiveColors      = DEFAULT_USE_GAD_DEFINED_INACTIVE_COLORS;
  private boolean                useGlobalInactiveColor           = DEFAULT_USE_GLOBAL_INACTIVE_COLOR;
  private float                  ghostSaturationBy                = DEFAULT_GHOST_SATURATION_BY;
  private float                  ghostBrightnessBy                = DEFAULT_GHOST_BRIGHTNESS_BY;
  private boolean                displayScale                     = DEFAULT_DISPLAY_SCALE;

  /**
   * Range format defaults to the literal "NUMBER".
   */
  private String                 rangeFormat                       = "NUMBER";

  /**
   * No default; stays null until setSkin is called.
   */
  private String                 skin;

  
  /**
   * Boxed, so unlike the boolean fields above these can be set to null by their setters.
   */
  private Boolean dynamicallyScaleGauges = false;
  private Boolean showGaugeTitles = true;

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

  /**
   * Takes the enum, not its text code; accepts null, which getOrientation then returns as is.
   */
  public void setOrientation(ORIENTATION orientation)
  {
    this.orientation = orientation;
  }

  public ORIENTATION getOrientation()
  {
    return this.orientation;
  }

  /**
   * @param inactiveColor globalInactiveColor to set
   */
  public void setGlobalInactiveColor(String inactiveColor)
  {
    this.globalInactiveColor = inactiveColor;
  }

  /**
   * @return globalInactiveColor
   */
  public String getGlobalInactiveColor()
  {
    return this.globalInactiveColor;
  }

  public void setUseEnhancedAppearance(boolean isEnhanced)
  {
    this.enhancedAppearance = isEnhanced;
  }

  public boolean getUseEnhancedAppearance()
  {
    return this.enhancedAppearance;
  }

  public void setAutoColorGhosting(boolean autoGhost)
  {
    this.autoColorGhosting = autoGhost;
  }

  public boolean getAutoColorGhosting()
  {
    return this.autoColorGhosting;
  }

  public void setUseGADDefinedInactiveColors(boolean useGADDefinedInactiveColors)
  {
    this.useGADDefinedInactiveColors = useGADDefinedInactiveColors;
  }

  public boolean getUseGADDefinedInactiveColors()
  {
    return this.useGADDefinedInactiveColors;
  }

  public void setUseGlobalInactiveColor(boolean useGlobalInactiveColor)
  {
    this.useGlobalInactiveColor = useGlobalInactiveColor;
  }

  public boolean getUseGlobalInactiveColor()
  {
    return this.useGlobalInactiveColor;
  }

  public void setGhostSaturationBy(float ghostSaturation)
  {
    this.ghostSaturationBy = ghostSaturation;
  }

  public float getGhostSaturationBy()
  {
    return ghostSaturationBy;
  }

  public void setGhostBrightnessBy(float ghostBrightness)
  {
    this.ghostBrightnessBy = ghostBrightness;
  }

  public float getGhostBrightnessBy()
  {
    return ghostBrightnessBy;
  }

  public void setDisplayScale(boolean displayScale)
  {
    this.displayScale = displayScale;
  }

  public boolean getDisplayScale()
  {
    return this.displayScale;
  }

  public void setRangeFormat(String rangeFormat)
  {
    this.rangeFormat = rangeFormat;
  }

  public String getRangeFormat()
  {
    return this.rangeFormat;
  }

  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="CN_IDIOM_NO_SUPER_CALL", justification="Clone by serialization")  
  public Object clone() throws CloneNotSupportedException
  {
    // SerializationUtils.clone writes this object to bytes and reads it back, giving a deep copy
    // with no shared mutable state; super.clone is never called, so every field must be
    // serializable, and a serialization failure surfaces as commons-lang's unchecked
    // SerializationException rather than CloneNotSupportedException.
    return SerializationUtils.clone(this);
  } 

  public int getColumns()
  {
    return columns;
  }

  public void setColumns(int columns)
  {
    this.columns = columns;
  }

  public String getSkin()
  {
    return skin;
  }

  public void setSkin(String skin)
  {
    this.skin = skin;
  }

  public Boolean getDynamicallyScaleGauges()
  {
    return dynamicallyScaleGauges;
  }

  public void setDynamicallyScaleGauges(Boolean dynamicallyScaleGauges)
  {
    this.dynamicallyScaleGauges = dynamicallyScaleGauges;
  }

  public Boolean getShowGaugeTitles()
  {
    return showGaugeTitles;
  }

  public void setShowGaugeTitles(Boolean showGaugeTitles)
  {
    this.showGaugeTitles = showGaugeTitles;
  }


}
