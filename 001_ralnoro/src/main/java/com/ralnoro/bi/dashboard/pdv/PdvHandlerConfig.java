/*
 * Holds one handler's registration settings: class name, data series and gauge role lists,
 * name/value parameters, base URL, axis formats, group-by configs, and whether width and height
 * may be configured. Parameters are stored as a list of ParamNameValue objects and are read by
 * name through getParameter, which builds a lookup map from that list on its first call. The
 * number and colour getters convert the string they find and fall back to the caller's default
 * when it is missing or cannot be converted.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.param.ParamNameValue;

import java.awt.Color;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/** Encapsulates configuration data for a PDV handler registered with the PdvManager.
 * <p>
 * @see PdvHandler
 */
public class PdvHandlerConfig extends DashboardFrameworkEntity {

	private String classname = null;

	private ArrayList dataSeriesProps = null;
	private ArrayList gaugeIdList = null;
	private ArrayList paramNameValueList = null;
	/**
	 * Built from paramNameValueList on the first getParameter call and never rebuilt, so a
	 * setParameters call after that first lookup is not seen by later lookups.
	 */
	private HashMap paramNameValueMap = null;
	private String baseUrl = null;

	private ArrayList axisFormats = null;
	private ArrayList groupByConfigs = null;

	/**
	 * Both flags are TRUE until set.
	 */
	private Boolean isHeightConfigurable = Boolean.TRUE;
	private Boolean isWidthConfigurable = Boolean.TRUE;

	public void setHandlerClass(String classname)
	{
		this.classname = classname;
	}

    public Boolean getHeightConfigurable()
    {
        return this.isHeightConfigurable;
    }

    public Boolean getWidthConfigurable()
    {
        return this.isWidthConfigurable;
    }

    public void setHeightConfigurable(Boolean b)
    {
        isHeightConfigurable = b;
    }

    public void setWidthConfigurable(Boolean b)
    {
        isWidthConfigurable = b;
    }

	public String getHandlerClass()
	{
		return classname;
	}

	public void setDataSeriesSourceRoleProperties(ArrayList props)
	{
		dataSeriesProps = props;
	}

	public void setParameters( ArrayList params ) {
		paramNameValueList = params;
	}

	public ArrayList getParameters() {
		return paramNameValueList;
	}

	public void setGroupByConfigs(ArrayList groupByConfigs)
	{
		this.groupByConfigs = groupByConfigs;
	}

	public ArrayList getGroupByConfigs()
	{
		return groupByConfigs;
	}

	public String getParameter( String name ) {

		if (paramNameValueList == null)
			return null;

		if (paramNameValueMap == null) {
			// create a map that makes lookups fast rather than involving
			// a repeated search
			paramNameValueMap = new HashMap();
			Iterator itor = paramNameValueList.iterator();
			while(itor.hasNext()) {
				// If several entries share a name, the later one in the list wins.
				ParamNameValue param = (ParamNameValue)itor.next();
				String someParamName = param.getName();
				if ( name != null )
					paramNameValueMap.put(someParamName, param);
			}

		}

		ParamNameValue pnv = (ParamNameValue)paramNameValueMap.get(name);

		return pnv != null ? pnv.getValue() : null;
	}

	public String getParameter( String name, String defaultStr ) {
		String val = getParameter(name);
		return val != null ? val : defaultStr;
	}

	/**
	 * Tries Double's own syntax first, then the default-locale NumberFormat. Example with ',' as
	 * grouping: "1,500" fails the first parse and yields 1500.0 from the second. Anything neither
	 * accepts returns defaultNum.
	 */
	public Double getParameterAsNumber( String name, Double defaultNum ) {
		String param = getParameter(name);
		if (param == null)
			return defaultNum;

		try {
			return new Double( Double.parseDouble(param) );
		}
		catch (NumberFormatException e) {
			try {
				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				return new Double( nf.parse(param).doubleValue() );
			} catch (ParseException e1) {}
		}
		return defaultNum;
	}

	/**
	 * Converts the hex string through the graphics helper and returns defaultColor when the
	 * parameter is missing or the conversion gives null.
	 */
	public Color getParameterAsColor( String name, Color defaultColor ) {
		String param = getParameter(name);
		if (param == null)
			return defaultColor;

		Color c = SasGraphicsUtil.hexToColor(param);
		return (c != null ? c : defaultColor);
	}

    public ArrayList getDataSeriesSourceRoleProperties() {
		return dataSeriesProps;
	}

	public void setGaugeRoleList(ArrayList gaugeIdList)
	{
		this.gaugeIdList = gaugeIdList;
	}

	public ArrayList getGaugeRoleList()
	{
		return gaugeIdList;
	}

	public void setBaseUrl(String url)
	{
		baseUrl = url;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public void setAxisFormats(ArrayList axisFormats)
	{
		this.axisFormats = axisFormats;
	}

	public ArrayList getAxisFormats()
	{
		return axisFormats;
	}
}
