package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Castable;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.ExtendedAttribute;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.indicator.GraphDataSeriesRole;
import com.ralnoro.bi.dashboard.indicator.GraphGaugeRole;
import com.ralnoro.bi.dashboard.indicator.GroupByConfig;
import com.ralnoro.bi.dashboard.param.ParamNameValue;

import java.awt.Color;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PdvHandlerConfig is a concrete Java class specification of a pdv handler.
 * 
 * A Pdv handler is a custom java class implementing the PdvHandler interface and
 * located on the web app server classpath.
 * 
 * Objects of this class specify:
 * <ul>
 * <li>the data series, category and gauge roles the pdv uses</li>
 * <li>the name of the java class implementing the PdvHandler interface</li>
 * <li>parameters, axis formats, axis policies and groupings for the pdv</li>
 * </ul>
 */
public class PdvHandlerConfig extends PersistedDashboardFrameworkEntity implements Castable {
	private static final long serialVersionUID = 1L;
	private String classname = null;
	private boolean isHeightConfigurable = true, isWidthConfigurable = true;
	private List<GraphDataSeriesRole> dataSeriesProps = null;
	private List<GraphDataSeriesRole> categoryProps = null;
	private List<GraphGaugeRole> gaugeIdList = null;
	private List<ParamNameValue> paramNameValueList = null;
	private List<AxisFormat> axisFormats = null;
	private List<AxisPolicy> axisPolicies = null;
	private List<GroupByConfig> groupByConfigs = null;
	/**
	 * Built lazily on the first getParameter call and never rebuilt, so a list passed to
	 * setParameters afterwards is not seen by name lookups until this map is cleared.
	 */
	private Map<String, ParamNameValue> paramNameValueMap = null; // just to speed up the access
	private List<ExtendedAttribute> extendedAttributes = null;
	private String baseUrl = null;

	/**
	 * Set the name of the class that implements the PdvHandler service.
	 * @param classname
	 */
	public void setHandlerClass(String classname) {
		this.classname = classname;
	}

	/**
	 * Get the name of the class that implements the PdvHandler service.
	 */
	public String getHandlerClass() {
		return classname;
	}

	/**
	 * Set the PdvHandler so the height can be configured.
	 * @param b
	 */
	public void setHeightConfigurable(boolean b) {
		isHeightConfigurable = b;
	}

	/**
	 * Get the PdvHandler is height configurable.
	 */
	public boolean getHeightConfigurable() {
		return isHeightConfigurable;
	}

	/**
	 * Set the PdvHandler so the width can be configured.
	 * @param b
	 */
	public void setWidthConfigurable(boolean b) {
		isWidthConfigurable = b;
	}

	/**
	 * Get the PdvHandler is width configurable
	 */
	public boolean getWidthConfigurable() {
		return isWidthConfigurable;
	}

	/**
	 * Set a java.util.List of GraphDataSeriesRole objects that represent
	 * metrics that this PdvHandler request.
	 * 
	 * @param props
	 */
	public void setDataSeriesSourceRoleProperties(List<GraphDataSeriesRole> props) {
		dataSeriesProps = props;
	}

	/**
	 * Get a java.util.List of GraphDataSeriesRole objects.
	 */
	public List<GraphDataSeriesRole> getDataSeriesSourceRoleProperties() {
		return dataSeriesProps;
	}

	/**
	 * Set a java.util.List of GraphDataSeriesRole objects that represent
	 * categories that this PdvHandler request.
	 * 
	 * @param props
	 */
	public void setCategorySourceRoleProperties(List<GraphDataSeriesRole> props) {
		categoryProps = props;
	}

	/**
	 * Get a java.util.List of GraphDataSeriesRole objects.
	 */
	public List<GraphDataSeriesRole> getCategorySourceRoleProperties() {
		return categoryProps;
	}

	/**
	 * Set a java.util.List of GraphGaugeRole objects that represent gauges that
	 * this PdvHandler request. This method is provided so that we can look up
	 * GaugeViews on a particular indicator view.
	 * 
	 * @param gaugeIdList
	 */
	public void setGaugeRoleList(List<GraphGaugeRole> gaugeIdList) {
		this.gaugeIdList = gaugeIdList;
	}

	/**
	 * Get a java.util.List of GraphGaugeRole objects.
	 */
	public List<GraphGaugeRole> getGaugeRoleList() {
		return gaugeIdList;
	}

	/**
	 * Set a java.util.List of ParamNameValue objects. These parameters are
	 * passed to the PdvHandler as a list of parameter names and values.
	 * 
	 * @param params
	 */
	public void setParameters(List<ParamNameValue> params) {
		paramNameValueList = params;
	}

	/**
	 * Get a list of java.util.List of ParamNameValue objects.
	 */
	public List<ParamNameValue> getParameters() {
		return paramNameValueList;
	}

	/**
	 * Set a java.util.List of AxisFormat objects that represent the axis format
	 * for the pdv.
	 * 
	 * @param axisFormats
	 */
	public void setAxisFormats(List<AxisFormat> axisFormats) {
		this.axisFormats = axisFormats;
	}

	/**
	 * Get a java.util.List of AxisFormat objects that represent the axis format
	 * for the pdv
	 */
	public List<AxisFormat> getAxisFormats() {
		return axisFormats;
	}

	/**
	 * Set a java.util.List of GroupByConfig objects representing the groupings
	 * supported by this PdvHandler.
	 * @param groupByConfigs
	 */
	public void setGroupByConfigs(List<GroupByConfig> groupByConfigs) {
		this.groupByConfigs = groupByConfigs;
	}

	/**
	 * Get a java.util.List of GroupByConfig objects representing the groupings
	 * supported by this PdvHandler.
	 */
	public List<GroupByConfig> getGroupByConfigs() {
		return groupByConfigs;
	}

	/**
	 * Get a particular parameter value given its name.
	 * 
	 * @param name
	 *            the name of the parameter
	 * @return the value of the parameter in String form
	 */
	public String getParameter(String name) {
		if (paramNameValueList == null) {
			return null;
		}
		// The map is filled once from the list as it stood at that moment; later changes to the
		// list, or a new list, do not reach it.
		if (paramNameValueMap == null) { // just first time, set it up
			paramNameValueMap = new HashMap<String, ParamNameValue>();
			for (ParamNameValue param : paramNameValueList) {
				String someParamName = param.getName();
				// Parameters with a null name are left out of the map, so they can never be found
				// by name.
				if (someParamName != null) {
					// With duplicate names the last entry in the list wins, since each put
					// replaces the earlier one.
					paramNameValueMap.put(someParamName, param);
				}
			}
		}
		// A null name returns null, as a HashMap never holds a null key here.
		ParamNameValue pnv = paramNameValueMap.get(name);
		return (pnv != null) ? pnv.getValue() : null;
	}

	/**
	 * Get a particular parameter value given its name and a default.
	 * 
	 * @param name
	 *            the name of the parameter
	 * @param defaultStr
	 *            the default value
	 * @return the value of the parameter in String form
	 */
	public String getParameter(String name, String defaultStr) {
		String val = getParameter(name);
		// The default is used only when the parameter is missing; an empty string value is
		// returned as it is.
		return (val != null) ? val : defaultStr;
	}

	/**
	 * Get a particular parameter as a number.
	 * 
	 * @param name
	 *            the name of the parameter
	 * @param defaultNum
	 *            the default value if the param is not established or cannot be parsed
	 * @return the value of the parameter in java.lang.Double form
	 */
	public Double getParameterAsNumber(String name, Double defaultNum) {
		String param = getParameter(name);
		if (param == null) {
			return defaultNum;
		}
		try {
			// The plain Java form is tried first, so "1234.5" parses the same whatever the locale.
			return new Double(Double.parseDouble(param));
		}
		catch (NumberFormatException e) {
			/*
			 * The number could have been entered in another locale... Let's
			 * parse it with the default locale
			 */
			try {
				// Fallback for values typed with locale separators. NumberFormat.parse reads only
				// a leading number, so "12abc" yields 12 instead of the default.
				NumberFormat nf = NumberFormat.getInstance(DashboardUtil.DEFAULT_LOCALE);
				return new Double(nf.parse(param).doubleValue());
			}
			catch (ParseException e1) {
				// An unparsable value gives the default, the same as a missing one.
				return defaultNum;
			}
		}
	}

	/**
	 * Get a particular parameter given as a hexadecimal color value.
	 * @param name
	 *            the name of the parameter
	 * @param defaultColor
	 *            the default color
	 * @return the value of the parameter in java.awt.Color form
	 */
	public Color getParameterAsColor(String name, Color defaultColor) {
		String param = getParameter(name);
		if (param == null) {
			return defaultColor;
		}
		Color c = SasGraphicsUtil.hexToColor(param);
		// A value that is not a readable hex color falls back to the default.
		return (c != null) ? c : defaultColor;
	}

	/**
	 * @param baseUrl the baseUrl to set
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * @return the baseUrl
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	public List<ExtendedAttribute> getExtendedAttributes() {
		return extendedAttributes;
	}

	public void setExtendedAttributes(List<ExtendedAttribute> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	/**
	 * @return the axisPolicies
	 */
	public List<AxisPolicy> getAxisPolicies() {
		return axisPolicies;
	}

	/**
	 * @param axisPolicies the axisPolicies to set
	 */
	public void setAxisPolicies(List<AxisPolicy> axisPolicies) {
		this.axisPolicies = axisPolicies;
	}

	/**
	 * Not implemented.
	 */
	public boolean isContentCopied() {
		return false;
	}

	/**
	 * Not implemented.
	 */
	public void setContentCopy(byte[] content) {
	}

	/**
	 * Not implemented.
	 */
	public byte[] getContentCopy() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.common.Castable#cast()
	 */
	public void cast() {
		// Casting registers this config with the shared manager, which loads and starts its
		// handler class.
		PdvManager.getInstance().initPdvHandler(this);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.common.Castable#removeCast()
	 */
	public void removeCast() {
		// Drops the config and its handler from the manager, under the full location and under the
		// bare file name.
		PdvManager.getInstance().deinitPdvHandler(this);		
	}
}
