package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPoint;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;
import com.ralnoro.bi.dashboard.range.GaugeInfo;

import java.util.List;

/**
 * LinkParamResolverImpl fetches values of link parameters from data values,
 * and passes unresolved parameters on to the context and the indicator.
 *
 */
public class LinkParamResolverImpl implements TypedParamResolver {

	/**
	 * Lookup order is the current data point, then the context, then the indicator's data points.
	 * The first non-null value wins.
	 */
	private ClassifiedDataPoint	currentDp;
	private Indicator			indicator;
	private DashboardContext	context;

	public LinkParamResolverImpl(ClassifiedDataPoint currentDp, GaugeInfo gaugeInfo,
			Indicator indicator, DashboardContext context) {
		this.currentDp = currentDp;
		this.indicator = indicator;
		this.context = context;
	}

	public String resolveParameter(DashboardParam dParam) {
		// A null param resolves to null and never reaches the lookup.
		if (dParam == null) return null;

		return this.resolveParameter(dParam.getSourceLookup());
	}

	public String resolveParameter( String param) {
		// proper order to look for the parameter
		// 1. Check on the current data point
		// 2. Check on the context
		// 3. Check on the indicator's data points

		String retVal = null;

		// check on the current data point
		TypedValue val = resolveParameterFromDataPoint( param, currentDp);
		if (val != null) {
			// DATE values use their display label and other types use their raw value string, so a
			// date link shows what the user sees.
			if ("DATE".equals(val.getType())) {
			    retVal = val.getValueLabel();
			} else {
			    retVal = val.getValueObjectAsString();
			}
		}

		// check on context
		if (retVal == null && context != null) {
            // Reached only when the data point yielded nothing. A present value that is empty
            // still counts as found.
            retVal = context.resolveParameter(param);
		}

		if (retVal == null && indicator != null) {
			ClassifiedDataPoint dp = indicator.getDataPoint( param);
			if ( dp != null) {
				// Assumes a data point returned by the indicator always has a value. A null
				// getValue() throws here.
				val = dp.getValue();
				if ("DATE".equals(val.getType())) {
				    retVal = val.getValueLabel();
				} else {
				    retVal = val.getValueObjectAsString();
				}
			}
		}

		// Values are trimmed, so padding from any source is removed. A whitespace-only value
		// becomes "".
		return (retVal != null ? retVal.trim() : null);

	}// end resolveParameter()

	public TypedValue resolveParameterAsTypedValue( DashboardParam dParam) {
	    // A null param throws here, unlike resolveParameter.
	    return resolveParameterAsTypedValue(dParam.getSourceLookup());
	}

    public TypedValue resolveParameterAsTypedValue( String param) {
        // Only the current data point is consulted. The context and indicator fallbacks are not.
        return resolveParameterFromDataPoint(param, this.currentDp);
    }

	private TypedValue resolveParameterFromDataPoint(String param, ClassifiedDataPoint someDp) {
		TypedValue retVal = null;

		if (param == null) return null;
		param = param.trim();
		// "VALUE", in any case, maps to the primary property. If that is null, lookup falls
		// through to a property literally named by the trimmed name.
		if (param.equalsIgnoreCase("VALUE")) {
			retVal = (someDp!=null ? someDp.getPrimaryProperty() : null);
			if (retVal != null) {
			    return retVal;
			}
		}
		return (someDp != null ? someDp.getProperty(param) : null);
	}

	/**
	 * This method is present for compliance with the interface.  This implementation,
	 * used for hyperlinks, does not handle 'all' type parameters.
	 */
    public boolean hasMultipleValues(String paramName) {
        // No check
        return false;
    }

	/**
	 * This method is present for compliance with the interface.  This implementation,
	 * used for hyperlinks, does not handle 'all' type parameters.
	 */
    public List<String> resolveParameters(String paramName) {
        // Returns null, not an empty list.
        return null;
    }

	/**
	 * This method is present for compliance with the interface.  This implementation,
	 * used for hyperlinks, does not handle 'all' type parameters.
	 */
    public boolean isAllValue(String paramName) {
        return false;
    }

}
