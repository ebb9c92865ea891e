/*
 * Turns chart request parameters, taken from a URL string or a servlet request, into one call
 * object. The constructor hands a ParamFetcher to inflate, which reads the scalar settings (sizes,
 * flags, colour style, locale, axis bounds and format). It then reads the numbered data series
 * "_pdv_dsN_*" and range sets "_pdv_rsN_*" until the first missing number, and fills id-keyed
 * lookup maps. Series ids, labels and label ids are kept in lists parallel to dataSeriesList, so
 * lookups by id find a position in the id list and read the same position elsewhere. Equality
 * rests only on the query string with its session parameters removed.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.FormatDescriptors;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class PdvCall {
  /**
   * Width and height come from "_pdv_width" and "_pdv_height"; each is null when the parameter is
   * missing or not an integer.
   */
  private Integer width = null;
  private Integer height = null;
  private Integer origWidth = null;
  private Integer origHeight = null;
  private boolean resizeImage = false;
  private int indicatorWidth = -1;
  private int indicatorHeight = -1;
  private int generateWidth = -1;
  private int generateHeight = 1;
  private int finalWidth = -1;
  private int finalHeight = -1;
  private String program = null;
  private double goal;
  /**
   * Holds one list of PdvRange per range set, in the order "_pdv_rs1", "_pdv_rs2" and so on; empty
   * range sets are never added.
   */
  private ArrayList rangesList = new ArrayList();
  /**
   * Holds one PdvDataSeries per "_pdv_dsN" found, at index N-1; the three meta-name lists below
   * are meant to line up with it by position.
   */
  private ArrayList dataSeriesList = new ArrayList();
  private ArrayList names = new ArrayList(); 
  private ArrayList dataSeriesMetaNameList = new ArrayList();
  private ArrayList dataSeriesMetaNameIdList = new ArrayList();
  /**
   * Holds an empty string in place of a label id for series whose datatype is missing or "STRING",
   * so that positions stay aligned with the id list.
   */
  private ArrayList dataSeriesMetaNameLabelIdList = new ArrayList();
  private HashMap axisFormatMap = new HashMap();
  private HashMap propertyFormatMap = new HashMap();
  private HashMap propertyDataTypeMap = new HashMap();
  private HashMap extAttributeMap = new HashMap();
  private HashMap gaugeViewRangeTargetMap = new HashMap();
  private boolean isThumbnail = false;
  private boolean isSparkTable = false;
  private String colorStyle = "ColorStyleDefault";
  private String formatStr = null;
  private PdvAxis responseAxis;
  private ParamFetcher paramFetcher = null;
  private String handlerStr = null;
  /**
   * Query string with the session id parameters stripped; equals compares only this value.
   */
  private String paramStr = null;
  private String lookupKey = null;
  private Locale locale = null;

  public Locale getLocale() {
      // A locale string that gives no locale leaves this null, and callers then get the default
      // locale.
      if (locale == null)
          return DashboardUtil.DEFAULT_LOCALE;
      else
          return locale;
  }

  public void setLocale(Locale locale) {
      this.locale = locale;
  }
  
  public PdvCall(String url) {
    super();
    // inflate must run before paramStr is set; it reads only through the fetcher, never through
    // paramStr.
    this.paramFetcher = new UrlParamFetcher(url);
    this.inflate(paramFetcher);
    this.paramStr = url;
    this.paramStr = fixParamString(paramStr);
  }
  
  public PdvCall(HttpServletRequest request) {
    super();
    this.paramFetcher = new HttpRequestParamFetcher(request);
    // With a null request the fetcher is still created, but every parsed field keeps its default
    // and paramStr stays null.
    if (request != null ) {
        this.inflate(paramFetcher);
        this.paramStr = request.getQueryString();
        this.paramStr = fixParamString(paramStr);
    }
  }
  
  /**
   * Strips session parameters so that two requests differing only in session can still compare
   * equal through paramStr.
   */
  private String fixParamString(String paramStr) {
    if (paramStr == null)
      return null;
    paramStr = removeParam(paramStr, "com.ralnoro.bip.sessionid");
    paramStr = removeParam(paramStr, "saspfs_sessionid");
    return paramStr;
  }
    
  /**
   * Cuts from the parameter name up to and including the next '&'. Nothing is removed when the
   * name is at position 0 or has no '&' after it. Example: in "a=1&saspfs_sessionid=X&b=2", indx
   * is 4 and the '&' after the name is at 22. That leaves "a=1&" plus "b=2", which gives
   * "a=1&b=2".
   */
  private String removeParam(String paramStr, String paramName) {
      int indx = paramStr.indexOf(paramName);
      if (indx > 0) {
          int endIndx = paramStr.indexOf("&",indx);
          if (endIndx > 0) {
            paramStr  = paramStr.substring(0,indx) + paramStr.substring(endIndx + 1,paramStr.length());
          }
      }
      return paramStr;
  }
  

  protected void setLookupKey(String key) {
    lookupKey = key;
  }

  public String getLookupKey() {
      return lookupKey;
  }  

  public String getParameter(String key) {
    return paramFetcher.getParameter(key);
  }

  public Iterator getParameterNames() {
    return paramFetcher.getParameterNames();
  }

  public String[] getParameterValues(String key) {
    return paramFetcher.getParameterValues(key);
  }
  
  /**
   * Two calls are equal when their stripped query strings match; two null strings also count as
   * equal, as for two calls built from null requests.
   */
  public boolean equals(Object o) {
    if (!( o instanceof PdvCall))
      return false;
    
    if (o == null)
      return false;

    PdvCall otherCall = (PdvCall) o;
    if (paramStr == null) {
      if (otherCall.paramStr == null)
        return true;
      else
        return false;
    } else {
      return paramStr.equals(otherCall.paramStr);
    }
  }
    
  /**
   * The mapped format is written back to formatStr, so every later call maps the value that was
   * already mapped.
   */
  public String getRangeDisplayFormat() {
    if (formatStr != null) {
      formatStr = FormatDescriptors.getMappedSASFormat(formatStr);
    }
    return formatStr;
  }
  
  /**
   * Walks both lists in step and returns true only when they end together and every pair matches.
   * A pair matches when both entries are null or PdvRange.equals holds; a null on just one side
   * makes the lists unequal.
   */
  private boolean compareRanges(List ranges, List otherRanges) {
    if ((ranges == null) && (otherRanges == null))
      return true;
    
    if ((ranges == null) || (otherRanges == null))
      return false;
    
    Iterator thisRangesItor = ranges.iterator();
    Iterator otherRangesItor = otherRanges.iterator();
    
    while (true) {
      boolean otherHasNext = otherRangesItor.hasNext();
      boolean thisHasNext =  thisRangesItor.hasNext();
    
      if (!otherHasNext && !thisHasNext)
        return true;

      if (!otherHasNext || !thisHasNext)
        return false;
      
      PdvRange thisRange  = (PdvRange) thisRangesItor.next();
      PdvRange otherRange = (PdvRange) otherRangesItor.next();
      
      if (thisRange == null && otherRange == null)
        continue;
      if (thisRange == null || otherRange == null)
        return false;
      
      boolean comp = thisRange.equals(otherRange);
      if (comp == false)
        return false;
    }    
  }

  /**
   * Null lists are equal only to each other. Otherwise the sizes must match, and the entries must
   * match position by position under the same null rules as compareRanges.
   */
  private boolean compareDataValues(List dataValues, List otherDataValues) {

    if (dataValues == null && otherDataValues != null)
      return false;

    if (otherDataValues == null && dataValues != null)
      return false;

    if (otherDataValues == null && dataValues == null)
      return true;

    if (dataValues.size() != otherDataValues.size())
      return false;    

    for (int i = 0; i < dataValues.size(); i++) {

      Object myDV = dataValues.get(i);
      Object otherDV = otherDataValues.get(i);

      if (myDV == null && otherDV != null || myDV != null && otherDV == null)
        return false;
      if (myDV != null) {        // Assume both are not null (see above)
        boolean comp = myDV.equals(otherDV);
        if (comp == false)
          return false;     
      }
    }
    return true;
  }
  
  /**
   * Adds width, height, the value count of the series at index 1 (the second series) and the
   * number of range sets. Example: width 200, height 100, a second series of 5 values and 2 range
   * sets give 307.
   */
  public int hashCode() {
    int code = 0;
    
    if (width != null)
      code += width.intValue(); 
    if (height != null)
      code += height.intValue(); 
    
    ArrayList dataValues = null;
    PdvDataSeries ds = getDataSeries(1);
    if (ds != null)
        dataValues = ds.getDataSeries();
    if (dataValues != null)
      code += dataValues.size();
    
    if (rangesList != null)
      code += rangesList.size();
    
    return code;
  }

  /**
   * Fills every parsed field in one pass. The format maps are built before the series loop, and
   * the gauge and extended-attribute maps after the ranges.
   */
  private void inflate(ParamFetcher paramFetcher) {
    this.handlerStr = paramFetcher.getParameter(PdvConstants.PDV_HANDLER);
    
    this.program = paramFetcher.getParameter("_pdv_program");
    
    this.width = intFromParam(paramFetcher, "_pdv_width");
    this.height = intFromParam(paramFetcher, "_pdv_height");
    
    this.origWidth =  intFromParam(paramFetcher, "_pdv_origwidth");
    this.origHeight =  intFromParam(paramFetcher, "_pdv_origheight");    

    this.isThumbnail = boolFromParam(paramFetcher, "_pdv_thumbnail");
    this.isSparkTable = boolFromParam(paramFetcher, "_pdv_sparktable");
    // An empty colour style counts as missing, and both fall back to "ColorStyleDefault".
    this.colorStyle = paramFetcher.getParameter("_pdv_color_style");
    if (this.colorStyle == null || this.colorStyle.equals(""))
       this.colorStyle = "ColorStyleDefault";

    String localeStr = paramFetcher.getParameter("_pdv_locale");
    locale = DashboardUtil.getLocaleFromString(localeStr);

    this.formatStr = paramFetcher.getParameter("_pdv_ds1_sclfm");

    // Axis bounds are parsed with the default locale's number format, not with the request's
    // locale.
    NumberFormat serverNf = NumberFormat.getInstance(DashboardUtil.DEFAULT_LOCALE);
    Double axisLowerBound = doubleFromString(paramFetcher.getParameter("_pdv_ds1_scl_lb"), serverNf);
    Double axisUpperBound = doubleFromString(paramFetcher.getParameter("_pdv_ds1_scl_ub"), serverNf);  
    responseAxis = new PdvAxis(axisLowerBound, axisUpperBound, formatStr);
    
    PdvDataSeries someDataSeries = null;
    int i = 1;
    
    // Start with first dataseries
    
    createAxisFormatMap(paramFetcher);
    createPropertyFormatMap(paramFetcher);
    createPropertyDataTypeMap(paramFetcher);
    
    // These arrays are indexed by series number minus one, so their Nth value belongs to
    // "_pdv_dsN".
    String[] metaNames = paramFetcher.getParameterValues("_pdv_ds_metaname");
    String[] metaNameIds = paramFetcher.getParameterValues("_pdv_ds_metaname_id");
    String[] metaNameLabelIds = paramFetcher.getParameterValues("_pdv_ds_metaname_for_label");
    String[] formats = paramFetcher.getParameterValues("_pdv_ds_format");
    String[] datatypes = paramFetcher.getParameterValues("_pdv_ds_datatype");   
    
    // Stops at the first N with no "_pdv_dsN_val" parameter, because createDataValues returns null
    // only then. A gap in numbering hides all later series.
    do {

      String format = null;
      if (formats != null &&  i-1 < formats.length)
        format = formats[i - 1];

      String datatype = null;
      if (datatypes != null &&  i-1 < datatypes.length)
          datatype = datatypes[i - 1];
      
      someDataSeries = createDataValues(paramFetcher, i, format, datatype);
      
      if (someDataSeries != null) {
        dataSeriesList.add(someDataSeries);
        
        // Each meta-name list gets an entry only when its array reaches this series, so a short
        // array puts that list out of step with dataSeriesList.
        if (metaNames != null && i-1 < metaNames.length)
          dataSeriesMetaNameList.add(metaNames[i - 1]);
        
        if (metaNameIds != null && i-1 < metaNameIds.length)
          dataSeriesMetaNameIdList.add(metaNameIds[i -1]);
        
        if (metaNameLabelIds != null && i-1 < metaNameLabelIds.length) {
            // Only series with a datatype other than "STRING" keep their label id; the rest get ""
            // to hold the position.
            if (datatype != null && !datatype.equals("STRING"))
                dataSeriesMetaNameLabelIdList.add(metaNameLabelIds[i - 1]);
            else
                dataSeriesMetaNameLabelIdList.add("");
        }
      }
      ++i;

    } while (someDataSeries != null);

    List someRanges = null;
    i = 1;
    // Reads range sets from "_pdv_rs1" on and stops at the first set that yields no ranges.
    do {
      someRanges = createRanges(paramFetcher, i++);
      if (someRanges != null && someRanges.size() > 0) 
        rangesList.add(someRanges);        
    } while (someRanges != null && someRanges.size() > 0);

    createGaugeViewRangeTargetMap(paramFetcher);
    createExtendedAttributeMap(paramFetcher);
  }

  public String getHandlerId() {
    return this.handlerStr;
  }

  public PdvAxis getResponseAxis() {
    return responseAxis;
  }

  public String getGraphId() {
    return this.paramFetcher.getParameter("_pdv_graph_id");
  }

  /**
   * The index is zero-based over the id list; an index at or past its end gives null.
   */
  public String getDataSeriesId(int i) {
    if (i < dataSeriesMetaNameIdList.size())
      return (String)dataSeriesMetaNameIdList.get(i);
    else
      return null;
  }
	
  public String getDataSeriesLabel(int i) {
    if (i < dataSeriesMetaNameList.size())
      return (String)dataSeriesMetaNameList.get(i);
    else
      return null;
  }
  
  /**
   * Uses the first position of id in the id list to read the label list, so the answer is right
   * only while both lists are aligned.
   */
  public String getDataSeriesLabelForId(String id) {
    int pos = dataSeriesMetaNameIdList.indexOf(id);
    if (pos == -1) {
      return null;
    } else {
      return (String)dataSeriesMetaNameList.get(pos);
    }
  }
  
  /**
   * Gives "" instead of null for a known series whose datatype is missing or "STRING".
   */
  public String getLabelIdForDataSeriesId(String id) {
    int pos = dataSeriesMetaNameIdList.indexOf(id);
    if (pos == -1) {
      return null;
    } else {
      return (String)dataSeriesMetaNameLabelIdList.get(pos);
    }
  }
  
  public PdvDataSeries getDataSeriesById(String id) {
    int pos = dataSeriesMetaNameIdList.indexOf(id);
    if (pos == -1) {
      return null;
    } else {
      return (PdvDataSeries)dataSeriesList.get(pos);
    }
  }

  /**
   * Formats are stored as raw strings and mapped through FormatDescriptors only when asked for.
   */
  public String getAxisFormat(String id) {
    String axisFormat = (String)axisFormatMap.get(id);
    if (axisFormat != null) {
      axisFormat = FormatDescriptors.getMappedSASFormat(axisFormat);
    }
    return axisFormat;
  }
  
  /**
   * Pairs ids and values by position up to the shorter array. Empty ids, and values that are empty
   * or the literal "null", are skipped, and a repeated id keeps its last value.
   */
  private void createAxisFormatMap(ParamFetcher paramFetcher) {
    String[] formatIds = paramFetcher.getParameterValues("_pdv_axis_format_id");
    String[] formatVals = paramFetcher.getParameterValues("_pdv_axis_format_value");
    if (formatIds == null) {
      return;
    }
    for (int i = 0; i < formatIds.length  && i < formatVals.length; i++) {
      String formatId = formatIds[i];
      String formatVal = formatVals[i];
      if (formatId != null && formatId.length() > 0) {
        if (formatVal != null && !formatVal.equals("null") && formatVal.length() > 0) {
          axisFormatMap.put(formatId, formatVal);
        }
      }
    }
  }

  public String getPropertyFormat(String id) {
    String propFormat = (String)propertyFormatMap.get(id);
    if (propFormat != null) {
      propFormat = FormatDescriptors.getMappedSASFormat(propFormat);
    }
    return propFormat;
  }
  
  /**
   * Uses the same id and format arrays as the series loop, keyed by series id instead of position,
   * with the same skipping rules as the axis format map.
   */
  private void createPropertyFormatMap(ParamFetcher paramFetcher) {
    String[] formatIds = paramFetcher.getParameterValues("_pdv_ds_metaname_id");
    String[] formatVals = paramFetcher.getParameterValues("_pdv_ds_format");
    if (formatIds == null || formatVals == null) {
      return;
    }
    for (int i = 0; i < formatIds.length && i < formatVals.length; i++) {
      String formatId = formatIds[i];
      String formatVal = formatVals[i];
      if (formatId != null && formatId.length() > 0) {
        if (formatVal != null && !formatVal.equals("null") && formatVal.length() > 0) {
          propertyFormatMap.put(formatId, formatVal);
        }
      }
    }
  }
  
  /**
   * Keys each datatype by series id. Missing, empty or "null" datatypes are not stored, so
   * getPropertyDataType returns null for them.
   */
  private void createPropertyDataTypeMap(ParamFetcher paramFetcher) {
    String[] propIds = paramFetcher.getParameterValues("_pdv_ds_metaname_id");
    String[] dataTypes = paramFetcher.getParameterValues("_pdv_ds_datatype");
    if (propIds == null || dataTypes == null) {
      return;
    }
    for (int i = 0; i < propIds.length && i < dataTypes.length; i++) {
      String propId = propIds[i];
      String dataType = dataTypes[i];
      if (propId != null && propId.length() > 0) {
        if (dataType != null && !dataType.equals("null") && dataType.length() > 0) {
          propertyDataTypeMap.put(propId, dataType);
        }
      }
    }
  }
  
  public String getPropertyDataType(String id) {
   return (String)propertyDataTypeMap.get(id);
  }
  
  public String getGaugeViewRangeTarget(String id) {
    return (String)gaugeViewRangeTargetMap.get(id);
  }
  
  /**
   * Links gauge view ids to target ids by position, with the same rules for empty and "null"
   * entries.
   */
  private void createGaugeViewRangeTargetMap(ParamFetcher paramFetcher) {
    String[] gaugeViewIds = paramFetcher.getParameterValues("_pdv_gv_id");
    String[] targetIds = paramFetcher.getParameterValues("_pdv_gv_target_id");
    if (gaugeViewIds == null) {
      return;
    }
    for (int i = 0; i < gaugeViewIds.length && i < targetIds.length; i++) {
      String gaugeViewId = gaugeViewIds[i];
      String targetId = targetIds[i];
      if (gaugeViewId != null && gaugeViewId.length() > 0) {
        if (targetId != null && targetId.length() > 0 && !targetId.equals("null")) {
          gaugeViewRangeTargetMap.put(gaugeViewId, targetId);
        }        
      }
    }
  }
  
  public String getExtendedAttribute(String id) {
    return (String)extAttributeMap.get(id);
  }
  
  /**
   * Links attribute ids to values by position; empty or "null" values leave the id absent, so
   * getExtendedAttribute gives null.
   */
  private void createExtendedAttributeMap(ParamFetcher paramFetcher) {
    String[] attributeIds = paramFetcher.getParameterValues("_pdv_ext_attribute_id");
    String[] attributeVals = paramFetcher.getParameterValues("_pdv_ext_attribute_value");
    if (attributeIds == null) {
      return;
    }
    for (int i = 0; i < attributeIds.length  && i < attributeVals.length; i++) {
      String attributeId = attributeIds[i];
      String attributeVal = attributeVals[i];
      if (attributeId != null && attributeId.length() > 0) {
        if (attributeVal != null && attributeVal.length() > 0 && !attributeVal.equals("null")) {
          extAttributeMap.put(attributeId, attributeVal);
        }
      }
    }
  }
  
  /**
   * Builds one series from the "_pdv_dsN_*" arrays. The value array decides how many properties
   * there are, and names, labels, range codes and range indexes fill in by position when present.
   */
  private PdvDataSeries createDataValues(ParamFetcher paramFetcher, int dataSeriesNum, String format, String dataType) {

    String[] valStrs = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum + "_val");
    String[] names = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum + "_name");
    
    String[] rangeCodes = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum + "_rangecode"); 
    String[] rangeIndexes = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum + "_rangeindex");
    String[] labels = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum + "_label");

    double minValue = Double.MAX_VALUE;
    double maxValue = -Double.MAX_VALUE;
    double current = Double.NaN;
        
    // A missing value array is the only null return, and inflate uses it to end its loop.
    if (valStrs == null)
      return null;
    
    ArrayList list = new ArrayList();

    NumberFormat serverNf = NumberFormat.getInstance(DashboardUtil.DEFAULT_LOCALE);

    for (int i = 0; i < valStrs.length; i++) {
      String valStr = valStrs[i];
      // An entry of "&", with or without surrounding blanks, becomes a missing value.
      if (valStr.trim().equals("&")) {
        valStr = null;
      }
      Double val = doubleFromString(valStr, serverNf);
      // Missing and NaN values still produce a property, but they are left out of min, max and
      // current.
      if (val == null || val.isNaN()) {
        // NA values
      } else {
        current = val.doubleValue();

        if (current < minValue)
           minValue = current;
        if (current > maxValue)
           maxValue = current;
      }
      String name = null;
      if (names != null && i < names.length)
        name = names[i];
      String label = null;
      if (labels != null && i < labels.length)
          label = labels[i];
      else
          label = valStr;
      String rangeCode = null;
      if (rangeCodes != null && i < rangeCodes.length)
          rangeCode = rangeCodes[i];
      Integer rangeIndx = null;
      if (rangeIndexes != null && i < rangeIndexes.length) {
          String rangeIndxStr = rangeIndexes[i];
          // A range index that is not an integer is left null instead of failing the series.
          try {
              rangeIndx = new Integer(Integer.parseInt(rangeIndxStr));
          }
          catch (NumberFormatException exc) { }
      }
      
      PdvClassifiedDataProperty prop = new PdvClassifiedDataProperty(name, val, label, rangeCode, rangeIndx);
      list.add(prop);
    }

    // current stays NaN only when no numeric value was seen, and then min and max are NaN too.
    // Example: values "3", "&", "7" give three properties with min 3 and max 7.
    if (!Double.isNaN(current))
      return new PdvDataSeries(list, new Double(minValue), new Double(maxValue), format, dataType);
    else
      return new PdvDataSeries(list, Double.NaN, Double.NaN, format, dataType);
    }

  /**
   * Builds ranges at positions 0, 1, 2 and so on. It stops at the first position that has no code,
   * lower bound, upper bound or colour; a label alone does not keep the range going. An empty list
   * ends the loop in inflate.
   */
  private List<PdvRange> createRanges(ParamFetcher paramFetcher, int rangeNum) {

    List<PdvRange> ranges = new ArrayList<PdvRange>();

    String[] lowerBounds = paramFetcher.getParameterValues("_pdv_rs" + rangeNum + "_lb");

    String[] upperBounds = paramFetcher.getParameterValues("_pdv_rs" + rangeNum + "_ub");

    String[] colors = paramFetcher.getParameterValues("_pdv_rs" + rangeNum + "_data_color");

    String[] rangeCodes = paramFetcher.getParameterValues("_pdv_rs" + rangeNum + "_id");

    String[] rangeLabels = paramFetcher.getParameterValues("_pdv_rs" + rangeNum + "_label");

    int i = 0;

    Double lowerBound;
    Double upperBound;
    String color;
    String rangeCode;
    String rangeLabel;

    NumberFormat serverNf = NumberFormat.getInstance(DashboardUtil.DEFAULT_LOCALE);
    while (true) {
      
      lowerBound = null;
      upperBound = null;
      color = null;
      rangeCode = null;
      rangeLabel = null;

      if (lowerBounds != null && lowerBounds.length > i)
        lowerBound = doubleFromString(lowerBounds[i], serverNf);

      if (upperBounds != null && upperBounds.length > i)
        upperBound = doubleFromString(upperBounds[i], serverNf);

      if (colors != null && colors.length > i)
        color =  colors[i];
      
      if (rangeCodes != null && rangeCodes.length > i)
        rangeCode =  rangeCodes[i];
      
      if (rangeLabels != null && rangeLabels.length > i)
          rangeLabel =  rangeLabels[i];

      if (rangeCode == null && lowerBound == null && upperBound == null && color == null)
        break;

      // The position i is stored as the range's index, matching its place in the returned list.
      PdvRange range = new PdvRange(i, rangeCode, rangeLabel, lowerBound, upperBound, color);
      ranges.add(range);
      
      ++i;
    }
    return ranges;
  }

  /**
   * Boolean.parseBoolean is true only for "true" in any case; a missing or other value gives
   * false.
   */
  private boolean boolFromParam(ParamFetcher paramFetcher, String name) {
    try {
      return Boolean.parseBoolean(paramFetcher.getParameter(name));
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * A missing parameter also ends up null, because the Integer constructor throws
   * NumberFormatException for null as well as for non-numeric text.
   */
  private Integer intFromParam(ParamFetcher paramFetcher, String name) {
    try {
      return new Integer(paramFetcher.getParameter(name));
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * Parses with Double's own syntax, whatever the locale; a missing or malformed value gives null.
   */
  private Double doubleFromParam(ParamFetcher paramFetcher, String name) {
    try {
      String doubleStr = paramFetcher.getParameter(name);
      return doubleStr != null ? new Double(doubleStr) : null;
    } catch (NumberFormatException ex) {
      return null;
    }
  }

    /**
     * Rewrites the separators to suit the formatter before parsing. Example with '.' as decimal
     * and ',' as grouping: "1.234,5" has grouping after decimal, so the dots are removed and the
     * comma becomes '.', giving 1234.5. "3,5" has only grouping, which is read as the decimal,
     * giving 3.5.
     */
    private Double doubleFromString(String val, NumberFormat formatter) {
        if (val == null)
            return null;

        char decChar = ((DecimalFormat)formatter).getDecimalFormatSymbols().getDecimalSeparator();
        int decPos = val.lastIndexOf(String.valueOf(decChar));
        boolean isDec = decPos >= 0;
        // '.' is a regex wildcard in replaceAll, so it is escaped; as a replacement, "\\." inserts
        // a literal dot.
        String decStr = (decChar == '.' ? "\\." : String.valueOf(decChar));

        char sepChar = ((DecimalFormat)formatter).getDecimalFormatSymbols().getGroupingSeparator();
        int sepPos = val.lastIndexOf(String.valueOf(sepChar));
        boolean isSep = sepPos >= 0;
        String sepStr = (sepChar == '.' ? "\\." : String.valueOf(sepChar));
        
        String newStr = null;
        if (isDec && isSep) {
            if (sepPos > decPos) {
                newStr = val.replaceAll(decStr, "").replaceAll(sepStr, decStr);
            }
            else {
                // no replacement to do
                newStr = val;
            }
        }
        else if (isSep) {
            newStr = val.replaceAll(sepStr, decStr);
        }
        else if (!isDec && (val.lastIndexOf(".") >= 0)) {
            newStr = val.replaceAll("\\.", decStr);
        }
        else {
            // no replacement to do
            newStr = val;
        }

        Double result;
        try {
            result = formatter.parse(newStr).doubleValue();
            return result;
        }
        catch(ParseException e) {
            // On failure the other convention is tried: grouping characters are dropped and the
            // remaining separator is swapped.
            if (",".equals(decStr)) {
                newStr = newStr.replaceAll(",","").replace('.',',');
            }
            else {
                newStr = newStr.replaceAll("\\.","").replace(',','.');
            }

            try {
                result = formatter.parse(newStr).doubleValue();
                return result;
            }
            catch (ParseException e1){
                try {
                    // The last try is Double's own parser on the untouched input; if that also
                    // fails, the value counts as missing.
                    return new Double(val);
                }
                catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
    }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public Integer getWidth() {
    return width;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public Integer getHeight() {
    return height;
  }

  public boolean isThumbnail() {
    return isThumbnail;
  }

  public void setIsThumbnail(boolean isThumbnail) {
    this.isThumbnail = isThumbnail;
  }

  public boolean isSparkTable() {
    return isSparkTable;
  }

  public void setIsSparkTable(boolean isSparkTable) {
      this.isSparkTable = isSparkTable;
  }

  public String getColorStyle() {
      return colorStyle;
  }

  public void setColorStyle(String colorStyle) {
      this.colorStyle = colorStyle;
  }

  /**
   * Replaces the range sets wholesale; a null list makes getRangeIndex return -3 and getRanges
   * return null.
   */
  public void setRangesList(ArrayList rangesList) {
    this.rangesList = rangesList;
  }

  public ArrayList getRangesList() {
    return rangesList;
  }
  
  /**
   * Searches only the first range set.
   */
  public int getRangeIndex(String code){
      return getRangeIndex(0, code);
  }
  
  public int getRangeIndex(int rangeIndx, String code) {
    if (rangesList == null)
        // -3 means no ranges have been loaded
        return -3;
    if (rangeIndx >= rangesList.size())
        // -2 means there is no range with the requested index
        return -2;
    ArrayList ranges = (ArrayList)rangesList.get(rangeIndx);
    // Returns the position in the range set, not PdvRange's stored index, of the first range whose
    // trimmed code equals code, ignoring case; ranges without a code are skipped.
    for (int i = 0; i < ranges.size(); i++) {
      PdvRange range = (PdvRange)ranges.get(i);
      String classCode = range.getClassificationCode();
      if (classCode != null) {
          boolean b = classCode.trim().equalsIgnoreCase(code);        
          if (b)
              return i;
      }
    }
    // -1 means no matching range code found
    return -1;
  }
  
    /**
     * Returns the first range set, or null when none was read.
     */
    public List getRanges() {
        if (rangesList != null && rangesList.size() >= 1) {
            return (List)rangesList.get(0);
        } else {
            return null;
        }
    }

    /**
     * When pos is inside the list, dataValues replaces the entry at pos. Otherwise the list is
     * padded with nulls up to pos and dataValues is appended, which
     * puts it at index pos only when the list size was at most pos.
     */
    public void setDataSeries(int pos, PdvDataSeries dataValues) {
          if (pos < dataSeriesList.size() ) {
              dataSeriesList.set(pos, dataValues);
              return;
          }
        for (int i = dataSeriesList.size(); i < pos; ++i)
              dataSeriesList.add(null);
        dataSeriesList.add(dataValues);
    }
    
    /**
     * The index is zero-based, so series "_pdv_ds1" is at 0; an index past the end gives null.
     */
    public PdvDataSeries getDataSeries(int i) {
      if (dataSeriesList != null && i < dataSeriesList.size()) {
          return (PdvDataSeries)dataSeriesList.get(i);
      }
      return null;
    }
    
    /**
     * Returns the live list, so changes through it affect this call.
     */
    public ArrayList<PdvDataSeries> getDataSerieses() {
      return dataSeriesList;
    }
    
  public String getProgram() {
    return this.program;
  }

  /**
   * Counts every slot, including nulls added as padding by setDataSeries.
   */
  public int getNumDataSeries() {
      return dataSeriesList != null ? dataSeriesList.size() : 0;
  }
    
  public Integer getOrigWidth() {
      return origWidth;
  }

  public void setOrigWidth(Integer origWidth) {
      this.origWidth = origWidth;
  }

  public Integer getOrigHeight() {
      return origHeight;
  }

  public void setOrigHeight(Integer origHeight) {
      this.origHeight = origHeight;
  }
    
   public int getIndicatorWidth() {
      return indicatorWidth;
  }

  public void setIndicatorWidth(int indicatorWidth) {
      this.indicatorWidth = indicatorWidth;
  }

  public int getIndicatorHeight() {
      return indicatorHeight;
  }

  public void setIndicatorHeight(int indicatorHeight) {
      this.indicatorHeight = indicatorHeight;
  }
  public int getGenerateWidth() {
      return generateWidth;
  }

  public void setGenerateWidth(int generateWidth) {
      this.generateWidth = generateWidth;
  }

  public int getGenerateHeight() {
      return generateHeight;
  }

  public void setGenerateHeight(int generateHeight) {
      this.generateHeight = generateHeight;
  }
  public int getFinalWidth() {
      return finalWidth;
  }

  public void setFinalWidth(int finalWidth) {
      this.finalWidth = finalWidth;
  }

  public int getFinalHeight() {
      return finalHeight;
  }

  public void setFinalHeight(int finalHeight) {
      this.finalHeight = finalHeight;
  }

  public boolean isResizeImage() {
      return resizeImage;
  }

  public void setResizeImage(boolean resizeImage) {
      this.resizeImage = resizeImage;
  }

}
