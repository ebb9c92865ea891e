/*
 * Resolves the parameter names of a dashboard link to values, as strings or as typed values.
 * String lookup tries the current data point first, then the dashboard context, then a data point
 * of the indicator with the same name, and trims the result. Typed lookup consults only the
 * current data point. The sources are fixed at construction, and every parameter is reported as
 * single-valued.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPoint;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;
import com.ralnoro.bi.dashboard.range.GaugeInfo;

import java.util.List;

public class LinkParamResolverImpl implements TypedParamResolver {

	private DashboardContext context = null;

	private ClassifiedDataPoint currentDp = null;

	private Indicator indicator = null;

	public LinkParamResolverImpl(ClassifiedDataPoint currentDp, GaugeInfo gI,
			Indicator indicator, DashboardContext context) {
		this.currentDp = currentDp;
		this.indicator = indicator;
		this.context = context;
	}

	public String resolveParameter(DashboardParam dParam) {
		if (dParam == null)
			return null;
		return resolveParameter(dParam.getSourceLookup());
	}

	/**
	 * Resolve unspecified parameters. Try first in the current data point, then
	 * in the dashboard context, then in the indicator's data points.
	 */
	public String resolveParameter(String param) {

		String retVal = null;
		TypedValue val = resolveParameterFromDataPoint(param, currentDp);
		if (val != null) {
			// DATE values yield their label rather than the object's string form; any other type
			// uses the object's string form.
			if ("DATE".equals(val.getType())) {
				retVal = val.getValueLabel();
			} else {
				retVal = val.getValueObjectAsString();
			}
		}

		// Only null moves the lookup to the next source, so an empty string from the data point
		// ends the chain.
		if (retVal == null && context != null) {
			retVal = context.resolveParameter(param);
		}

		if (retVal == null && indicator != null) {
			// Here the indicator is searched with the raw, untrimmed parameter name.
			ClassifiedDataPoint dp = indicator.getDataPoint(param);
			if (dp != null) {
				val = dp.getValue();
				if ("DATE".equals(val.getType())) {
					retVal = val.getValueLabel();
				} else {
					retVal = val.getValueObjectAsString();
				}
			}
		}

		return (retVal != null ? retVal.trim() : null);
	}

	public TypedValue resolveParameterAsTypedValue(DashboardParam dParam) {
		return (resolveParameterAsTypedValue(dParam.getSourceLookup()));
	}

	/**
	 * Neither the context nor the indicator is consulted here.
	 */
	public TypedValue resolveParameterAsTypedValue(String param) {
		return resolveParameterFromDataPoint(param, currentDp);
	}

	private TypedValue resolveParameterFromDataPoint(String param,
			ClassifiedDataPoint someDp) {

		TypedValue retVal = null;
		if (param == null) {
			return null;
		}
		param = param.trim();

		// "VALUE" in any case maps to the primary property. If that is null, the lookup falls
		// through to an ordinary property named by the trimmed parameter.
		if (param.equalsIgnoreCase("VALUE")) {
			retVal = (someDp != null ? someDp.getPrimaryProperty() : null);
			if (retVal != null) {
				return retVal;
			}
		}
		TypedValue val = (someDp != null ? someDp.getProperty(param) : null);
		return (val);
	}

	public boolean hasMultipleValues(String param) {
		return false;
	}

	public boolean isAllValue(String param) {
		return false;
	}

	/**
	 * This resolver offers no list form and returns null.
	 */
	public List<String> resolveParameters(String param) {
		return null;
	}

}
