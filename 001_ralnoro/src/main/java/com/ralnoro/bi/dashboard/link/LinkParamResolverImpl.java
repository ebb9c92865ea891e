package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPoint;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;
import com.ralnoro.bi.dashboard.range.GaugeInfo;

/**
 * LinkParamResolverImpl
 * 
 * Link parameter resolver.
 * This object resolves a parameter by looking up the property value first in the
 * current data point, then in the dashboard context and then at the scope of the indicator.
 */
public class LinkParamResolverImpl implements TypedParamResolver 
{
	private ClassifiedDataPoint currentDp;
	private Indicator indicator;
	private DashboardContext context;
	private IndicatorConfig config;

	/**
	 * Constructor
	 * @param currentDp This is the data point where the link is specified.
	 * @param gI The guage where the link is specified.
	 * @param indicator the indicator.
	 * @param context The current dashboard context.
	 */
	public LinkParamResolverImpl(ClassifiedDataPoint currentDp, GaugeInfo gI, Indicator indicator, DashboardContext context)
	{
		this.currentDp  = currentDp;
		this.indicator  = indicator;
		this.context    = context;
		this.config     = config;
	}
	
	/**
	 * Resolve the parameter lookup string and return its String value. If no value is resolvable, then null is returned.
	 * @param dParam The value to resolve.
	 * @return The string value of the resolved property.
	 */
	public String resolveParameter(DashboardParam dParam)
	{
		// A null parameter yields null without any lookup.
		if (dParam == null)
			return null;
		
		return resolveParameter(dParam.getSourceLookup());
	}

	/**
	 * Resolve the parameter lookup string and return its String value. If no value is resolvable, then null is returned.
	 * @param param The value to resolve.
	 * @return The string value of the resolved property.
	 */
	public String resolveParameter(String param)
	{
		String retVal = null;
		// Sources are tried in order: the current data point, then the dashboard context, then an
		// indicator data point of the same name. The first non-null value wins, so an empty string
		// from an earlier source stops the fallback.
		TypedValue val = resolveParameterFromDataPoint(param, currentDp);

		if( val != null )
		{
			retVal = val.getValueObjectAsString();
		}

		if( retVal == null && context != null)
		{
			retVal = context.resolveParameter(param);
		}

		if( retVal == null && indicator != null )
		{
			ClassifiedDataPoint dp = indicator.getDataPoint(param);
			retVal = (dp != null ? dp.getValueAsString() : null);
		}


		
		// Values from every source are trimmed, so " 42 " becomes "42".
		return (retVal!=null ? retVal.trim() : null);
	}
	
	/**
	 * Resolve the property lookup string and return the value as a TypedValue object.  If the property
	 * cannot be resolved, then null will be returned.
	 * @param dParam The parameter to resolve.
	 * @return The string value of the resolved property as a TypedValue.
	 */
	public TypedValue resolveParameterAsTypedValue(DashboardParam dParam)
	{
		// The typed lookup consults only the current data point. It can return null where
		// resolveParameter finds a string in the context or the indicator.
		return resolveParameterAsTypedValue(dParam.getSourceLookup());
	}
	
	/**
	 * Resolve the property lookup string and return the value as a TypedValue object.  If the property
	 * cannot be resolved, then null will be returned.
	 * @param param The value to resolve.
	 * @return The string value of the resolved property as a TypedValue.
	 */
	public TypedValue resolveParameterAsTypedValue(String param)
	{
		return resolveParameterFromDataPoint(param, currentDp);
	}

	/**
	 *  This method resolves the parameter from the given data point.
	 *  "VALUE" maps to the primary property of the data point.
	 */
	private TypedValue resolveParameterFromDataPoint(String param, ClassifiedDataPoint someDp)
	{
		TypedValue retVal = null;
		if( param == null )
		{
			return null;
		}

		// The name is trimmed, and "VALUE" is matched ignoring case, so " value " selects the
		// primary property.
		param = param.trim();
		
		if( param.equalsIgnoreCase("VALUE") )
		{
			retVal = ( someDp != null ? someDp.getPrimaryProperty() : null );
			// When the primary property is null, the code falls through to an ordinary property
			// lookup under the same name.
			if( retVal != null )
			{
				return retVal;
			}
		}

		// Without a data point every lookup yields null.
		TypedValue val = ( someDp != null ? someDp.getProperty(param) : null );
		return val;
	}
}
