package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.MutableIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A dashboard can be configured through a DashboardConfig dto, and 
 * defines an ordered list of indicators. 
 * The lifecycle and thread safety of this object are left to the
 * framework specific manager that creates it.
 */
public class Dashboard {
  
  /*******************************************************************************/
  /*                                                                    */
  /***************************     Globals    **************************/
  /*                                                                    */


  int currentIndicator = 0;

  DashboardConfig dashboardConfig = null;
  DashboardDisplayConfig displayConfig = null;
  private int defaultWidth = 600;
  private int defaultHeight = 150;
  private String layout = "HorizontalLayout";

  private DashboardContext ctx = null;  

  private List indicators = null;


  /*******************************************************************************/
  /*                                                                    */
  /*****************   Instance Access Customization Methods *********************/
  /*                                                                    */
  
  public String getName()
  {
    return  dashboardConfig != null ?  dashboardConfig.getName() : null ;
  }

  public boolean isIndicatorFrameOn()
  {
    return  dashboardConfig != null ?  
        dashboardConfig.getIndicatorFrameOn() : 
          false;
  }

  public String getId()
  {
    if( this.dashboardConfig == null ) 
      return null;
    return this.dashboardConfig.getId();
  }

  public String getLayout() { 
    return layout; 
  }  

  public String getLayoutUrl() { 
    return "/tiles-layouts/"+layout+".jsp"; 
  }  

  /**
   * @return Returns the indicators list, or an empty list if none are registered
   */
  public List getIndicators()
  {
    // The empty list returned here is a fresh one, so adding to it does not register an indicator.
    return indicators != null ? indicators : new ArrayList(); 
  }


  public int getWidth()
  {
    int width = this.defaultWidth;
    Integer widthInt = this.displayConfig != null ? this.displayConfig.getWidth() : null;
    if( widthInt != null ) width = widthInt.intValue();
    return width;
  }

  public int getHeight()
  {
    int height = this.defaultHeight;
    Integer heightInt = this.displayConfig != null ? this.displayConfig.getHeight() : null;
    if( heightInt != null ) height = heightInt.intValue();
    return height;
  }

  public int getMaxIndicatorWidth()
  {
    // This throws if init has not set up the indicators list.
    return this.getMaxIndicatorWidth(0, indicators.size());
  } 

  public int getMaxIndicatorHeight()
  {
    return this.getMaxIndicatorHeight(0, indicators.size());
  }

  /** 
   * Determine which indicator in the indicator list could be the 
   * last in rendered in this
   * dashboard given a starting indicator's position.
   * The indicators positions in array count first at zero then from
   * left to right within each row and then from top to bottom of the
   * whole list of rows. 
   * <br/><br/>
   * If multiple rows exist from the dashboard exist, this method
   * will calculate the position an left starting position.
   * */
  public int getLastIndicatorPosForRow( int startPos, int spacer ) 
  {
    // An out-of-range start position is returned unchanged.
    if( startPos < 0 || startPos >= indicators.size() )
      return startPos;

    int rowWidth = 0;
    int dboardWidth = this.getWidth(); 

    for( int i=startPos; i<indicators.size(); i++ ) 
    {
      Indicator indicator = (Indicator) indicators.get(i);
      int someWidth = indicator.getWidth();
      // The spacer is added after every indicator, including the last one. For example, with a
      // width of 600, widths of 200 and a spacer of 10, the third indicator reaches 630, so index
      // 1 is returned.
      rowWidth += someWidth + spacer;
      if( rowWidth > dboardWidth )
        return (i > startPos) ? i-1 : startPos;
    }
    // Returns the list size, one past the last index, when every remaining indicator fits.
    return indicators.size();
  }

  public int getMaxIndicatorWidth(int startIndx, int endIndx)
  {
    // An empty or reversed range gives 0. An endIndx past the list size will throw.
    if( indicators == null || endIndx <= startIndx || endIndx <= 0 )
      return 0;

    int maxWidth = 0;
    for( int indx=startIndx; indx < endIndx; indx++ )
    {
      Indicator someIndicator = (Indicator) indicators.get(indx);
      int someWidth = someIndicator.getWidth();
      maxWidth = (maxWidth < someWidth) ? someWidth : maxWidth;
    }
    return maxWidth; 

  } 

  public int getMaxIndicatorHeight(int startIndx, int endIndx)
  {
    if( indicators == null || endIndx <= startIndx || endIndx <= 0 )
      return 0;

    int maxHeight = 0;
    for( int indx=startIndx; indx < endIndx; indx++ )
    {
      Indicator someIndicator = (Indicator) indicators.get(indx);
      int someHeight = someIndicator.getHeight();
      maxHeight= (maxHeight < someHeight) ? someHeight : maxHeight;
    }
    return maxHeight; 
  } 

  /*******************************************************************************/
  /*                                                                    */
  /***************************  Initialization and Load Methods *******************/
  /*                                                                    */



  
  /**
   * The form the dashboard manager and the indicator HTML action call. This version registers
   * the indicators through the indicator manager alone; the dashboard manager is not needed.
   */
  public void init(
    DashboardDisplayConfig displayConfig, 
    DashboardConfig config, 
    DashboardContext ctx,
    DashboardManager dashboardManager,
    IndicatorManager indicatorManager) 
  throws DashboardInitException
  {
    init(displayConfig, config, ctx, indicatorManager);
  }

  
  /**
   * A dashboard can have its content configured at construction time by
   * registering (id) placeholder instances of indicators it can support.
   * These indicators can later be opened on load.
   */
  public void init(
    DashboardDisplayConfig displayConfig, 
    DashboardConfig config, 
    DashboardContext ctx,
    IndicatorManager indicatorManager) 
  throws DashboardInitException
  {
    this.ctx = ctx;
    this.displayConfig = displayConfig;
    this.dashboardConfig = config;
    // assume default layout unless display config says otherwise
    if( this.displayConfig != null )
      this.layout = this.displayConfig.getLayout().getText(); 
    registerIndicators(config, ctx, indicatorManager);
  }

  
  /**
   * The load method gets results from all the indicator's in the
   * dashboard. The load is fault tolerant: a single failing indicator
   * is logged and does not prevent the remaining indicators from
   * being loaded.
   */
  public void load()
  {
    Logger.debug(this, "load Dashboard called");
    this.loadIndicators();
  }
  
  /*****************************     Internals    *****************/
 
  
  public void registerToPresentationLayer(HttpServletRequest request) 
  {
    request.setAttribute("CURRENT_DASHBOARD", this);
  }
    
  private void registerIndicators( 
    DashboardConfig config, 
    DashboardContext ctx, 
    IndicatorManager indicatorManager
    )
  {
    List indicatorIds = null;

    // config must not be null here, or this throws.
    indicatorIds = config.getIndicatorDefinitionLocations();

    if (indicatorIds == null)
    {
      indicators = new ArrayList();
      return;
    }

    // indicators is never left null after registration, which the width and height helpers rely
    // on.
    indicators = indicatorManager.getValidIndicators(indicatorIds, ctx);

    if (indicators == null)
      indicators = new ArrayList();

  }
 
  /**
   * Load the dashboard's indicators.
   */
  private void loadIndicators()
  {
    if (indicators == null) return;
    Logger.debug(this, "Loading " + indicators.size() + " indicators");
    Iterator itor = indicators.iterator();
    while (itor.hasNext())
    {
      try {
    	  // A cast failure or load failure is logged, and the remaining indicators still load.
    	  MutableIndicator indicator = (MutableIndicator) itor.next();
    	  indicator.load(this.ctx);
      }
      catch(Exception e) {
    	  Logger.log(this, e);
      }
    }
  }
   
}
