package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;
import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;

import java.util.Enumeration;
import java.util.Locale;

/**
 * The Class GaugeView represents a placeholder for a gauge, the appearance of
 * which is driven by a positioning and styling information. A gauge view does
 * not have a concrete implementation on the indicator (gauge). An indicator can
 * have multiple gauges.
 */
public class GaugeView extends DashboardFrameworkEntity
{
	private static final long serialVersionUID = 1L;

	/** The Constant DEFAULT_MULTIPOINT. */
	private static final boolean DEFAULT_MULTIPOINT = false;

	/** The Constant DEFAULT_DEPENDENTGAUGE. */
	private static final boolean DEFAULT_DEPENDENTGAUGE = false;
	
	/** The Constant NLS_DISPLAY_NAME. */
	private static final String NLS_DISPLAY_NAME = "displayName";
	
	/** The default gauge appearance def location. */
	private ObjectLocation defaultGaugeAppearanceDefLocation = null;
	
	/** The dynamic gauge preferences. */
	private DynamicGaugePreferences dynamicGaugePrefs = null;
	
	/** The parent gauge view id. */
	private String parentGauge = null;
	
	/** The is multipoint. */
	private boolean isMultipoint = DEFAULT_MULTIPOINT;
	
	/** The is dependent gauge. */
	private boolean isDependentGauge = DEFAULT_DEPENDENTGAUGE;
	
	/**
	 * Unlike the other flags this defaults to true, so a view is required unless a caller clears
	 * it.
	 */
	private boolean gaugeRequired=true;

	/**
	 * Sets the default gauge appearance def location.
	 * 
	 * @param location the new default gauge appearance def location
	 */
	public void setDefaultGaugeAppearanceDefLocation(ObjectLocation location)
	{
		defaultGaugeAppearanceDefLocation = location;
	}

	/**
	 * Gets the default gauge appearance def location.
	 * 
	 * @return the default gauge appearance def location
	 */
	public ObjectLocation getDefaultGaugeAppearanceDefLocation()
	{
		return defaultGaugeAppearanceDefLocation;
	}

	/**
	 * Sets the default dynamic gauge preferences.
	 * 
	 * @param dynamicGaugePreferences the new default dynamic gauge preferences
	 */
	public void setDefaultDynamicGaugePreferences(DynamicGaugePreferences dynamicGaugePreferences)
	{
		dynamicGaugePrefs = dynamicGaugePreferences;
	}
	
	/**
	 * Gets the default dynamic gauge preferences.
	 * 
	 * @return the default dynamic gauge preferences
	 */
	public DynamicGaugePreferences getDefaultDynamicGaugePreferences()
	{
		return dynamicGaugePrefs;
	}

	/**
	 * Sets the parent gauge.
	 * 
	 * @param parentGauge the new parent gauge
	 */
	public void setParentGaugeView(String parentGauge)
	{
		this.parentGauge = parentGauge;
	}

	/**
	 * Gets the parent gauge.
	 * 
	 * @return the parent gauge
	 */
	public String getParentGaugeView()
	{
		return parentGauge;
	}

	/**
	 * Sets the multipoint.
	 * 
	 * @param isMultipoint the new multipoint
	 */
	public void setMultipoint(boolean isMultipoint)
	{
		this.isMultipoint = isMultipoint;
	}

	/**
	 * Checks if is multipoint.
	 * 
	 * @return true, if is multipoint
	 */
	public boolean isMultipoint()
	{
		return isMultipoint;
	}

	/**
	 * Checks if this gauge can be sorted. Only multipoint gauges are sorted.
	 * 
	 * @return true, if is sortable
	 */
	public boolean isSortable()
	{
		// Sorting follows the multipoint flag alone; setting multipoint also makes the view
		// sortable.
		return isMultipoint();
	}

	/**
	 * Sets the checks if is dependent gauge.
	 * 
	 * @param isDependent the new checks if is dependent gauge
	 */
	public void setIsDependentGauge(boolean isDependent)
	{
		this.isDependentGauge = isDependent;
	}

	/**
	 * Gets the checks if is dependent gauge.
	 * 
	 * @return the checks if is dependent gauge
	 */
	public boolean getIsDependentGauge()
	{
		return isDependentGauge;
	}
	
	public boolean isGaugeRequired() {
		return gaugeRequired;
	}

	public void setGaugeRequired(boolean gaugeRequired) {
		this.gaugeRequired = gaugeRequired;
	}

	/**
	 * Set the Display Name for the Default Locale.
	 * 
	 * @param displayName the new display name
	 */
	public void setDisplayName(String displayName)
	{
		// This uses the JVM default locale, while getDisplayName() reads with
		// DashboardUtil.getLocale(), so a name set here may not be found there if the two differ.
		setDisplayName(Locale.getDefault(), displayName);
	}
	
	/**
	 * Set the Display Name for the provided Locale.
	 * 
	 * @param locale
	 * @param name
	 */
	public void setDisplayName(Locale locale, String name)
	{
		// With no text bundle the name is dropped without any error.
		LocalizedTextBundle textBundle = getLocalizedTextBundle();
		if (textBundle != null)
		{
			textBundle.setText(locale, NLS_DISPLAY_NAME, name);
		}
	}
	
	/**
	 * Get the Display Name for the Default Local.
	 * @return the display name
	 */
	public String getDisplayName()
	{
		return getDisplayName(DashboardUtil.getLocale());
	}
	
	/**
	 * Get the Display Name for the provided Locale.
	 * @param currentLocale
	 * @return the display name
	 */
	public String getDisplayName(Locale currentLocale)
	{
		// Stays null when there is no text bundle or no text for the locale, so callers must
		// handle null.
		String displayName = null;
		LocalizedTextBundle textBundle = getLocalizedTextBundle();
		if (textBundle != null)
		{
			displayName = textBundle.getText(currentLocale, NLS_DISPLAY_NAME);
		}
		return displayName;
	}
	
	/**
	 * Get the Display Name for the environment preferred Locales.
	 * @param prefLocales
	 * @return the display name
	 */
	public String getDisplayName(Enumeration<Locale> prefLocales)
	{
		// Stays null when there is no text bundle; the bundle chooses among the preferred locales.
		String displayName = null;
		
		LocalizedTextBundle textBundle = getLocalizedTextBundle();
		if (textBundle != null)
		{
			displayName = textBundle.getText(prefLocales, NLS_DISPLAY_NAME);
		}
		
		return displayName;
	}

}
