package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * ModelQuery class is a general query object used mostly to configure
 * IndicatorModelConfig objects. It can also represent InfoMap selections via
 * the AuxiliaryQueryParameter class. The PropertyMapping class is
 * used to map properties from the data provider (the source) to indicator
 * properties (the target).
 * 
 * 
 */
public class ModelQuery implements BaseFrameworkEntity, Cloneable {
	/**
	 * Kept fixed so serialized queries stay readable after field changes.
	 */
	private static final long serialVersionUID = 4784134633085919936L;

	private String id = null;

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String modelProvider = null;

	/**
	 * Holds the query, query name and query path texts per locale under the keys "query",
	 * "queryName" and "queryPath".
	 */
	private LocalizedTextBundle textBundle = new LocalizedTextBundle();
    private Integer resultsLimit = null;
	/**
	 * Starts as an empty list, but the setter may replace it with null; readers check for that.
	 */
	private List<PropertyMapping> propertyMappings = new ArrayList<PropertyMapping>();
	private List<String> unmappedColumns = null;
	private List<String> allFieldNames = null;
	private boolean isEmpty = false;

	// The shouldCache property determines if the dash should cache the query
	// data or not.
	private Boolean shouldCache = Boolean.FALSE;
	private String authenticationServiceURL = null;
	private String dateFormat = null;
	private String nameFormat = null;
	private String valueFormat = null;
    private List<String> providerMessages = null;
    private List<String> availableFilters;

	/**
	 * Null until set or reset, so callers must handle a null list.
	 */
	private List<AuxiliaryQueryParameter> auxilaryParameterList = null;

    private String repository = null;
    
    
    private ModelSourceData modelSourceData = null;


	public void setModelSourceData(ModelSourceData modelSourceData)
	{
		this.modelSourceData = modelSourceData;
	}

    /**
	 * gets the authentication service url to be used in this model query
	 * 
	 * @return authentication service current url
	 */
	public String getAuthenticationServiceURL() {
		return authenticationServiceURL;
	}

    /**
     * Sets the authentication service url
     *
     * @param authenticationServiceURL value to set as the current url
     */
	public void setAuthenticationServiceURL(String authenticationServiceURL) {
		this.authenticationServiceURL = authenticationServiceURL;
	}

    /**
     * Gets the current date format
     *
     * @return current date format
     */
	public String getDateFormat() {
		return dateFormat;
	}

    /**
     * Sets the current date format
     *
     * @param dateFormat current date format
     */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * sets the model provider as a fully qualified Java class name for the data
	 * provider class associated with this model.
	 * 
	 * @param modelProvider
	 *            String that specifies the fully qualified Java class name for
	 *            the Provider class
	 */
	public void setModelProvider(String modelProvider) {
		this.modelProvider = modelProvider;
	}

	/**
	 * gets the model provider as a fully qualified Java class name of the data
	 * provider associated with this model query.
	 * 
	 * @return String that represents the fully qualified Java class name for
	 *         the Provider
	 */
	public String getModelProvider() {
		return modelProvider;
	}

	/**
	 * sets the list of parameter values for auxiliary query arguments
	 * 
	 * @param newParamList
	 *            parameters that contain query arguments
	 */
	public void setAuxiliaryQueryParameters(List<AuxiliaryQueryParameter> newParamList) {
		auxilaryParameterList = newParamList;
	}

	/**
	 * gets the list of parameter values for auxiliary query arguments
	 * 
	 * @return list of parameters that contain query arguments
	 */
	public List<AuxiliaryQueryParameter> getAuxiliaryQueryParameters() {
		return auxilaryParameterList;
	}

	/**
	 * replaces the AuxiliaryQueryParameter list with a new list holding the
	 * given number of blank elements
	 * 
	 * @param size
	 *            the new size
	 */
	public void resetAuxMappingsArray(int size) {

		// Replaces any existing list; a size of 0 or less gives an empty list.
		auxilaryParameterList = new ArrayList<AuxiliaryQueryParameter>();
		for (int i = 0; i < size; i++) {
			auxilaryParameterList.add(new AuxiliaryQueryParameter());
		}
	}

	/**
	 * gets the auxiliary query parameters belonging to the given group
	 * 
	 * @param group
	 *            the group to match, ignoring case
	 * @return parameters of the group, null if there are no parameters or no
	 *         group
	 */
	public List<AuxiliaryQueryParameter> getAuxiliaryQueryParameters(
			String group) {
		// Returns a new list of the matching entries, possibly empty; null entries and entries
		// with a null group are skipped.
		if (auxilaryParameterList == null || group == null) {
			return null;
		} else {
			List<AuxiliaryQueryParameter> groupedAuxParams = new ArrayList<AuxiliaryQueryParameter>();
			Iterator<AuxiliaryQueryParameter> itor = auxilaryParameterList
					.iterator();
			while (itor.hasNext()) {
				AuxiliaryQueryParameter param = itor.next();
				if ( param != null && group.equalsIgnoreCase(param.getGroup())) {
					groupedAuxParams.add(param);
				}
			}
			return groupedAuxParams;
		}
	}

	/**
	 * isEmpty indicates whether this model query is empty
	 * 
	 * @return true / false depending on whether or not query is empty
	 */
	public boolean isEmpty() {
		return isEmpty;
	}

	/**
	 * setIsEmpty sets whether the model query should be empty
	 * 
	 * @param isEmpty
	 *            set to true if query should be empty, false if it is not to be
	 *            empty
	 */
	public void setIsEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}


	public void setPropertyMappings(List<PropertyMapping> propertyMappings) {
		this.propertyMappings = propertyMappings;
	}

	public List<PropertyMapping> getPropertyMappings() {
		return this.propertyMappings;
	}

	/**
	 * replaces the PropertyMapping list with a new list holding the given
	 * number of blank elements
	 * 
	 * @param size
	 *            the new size
	 */
	public void resetPropertyMappingsArray(int size) {

		// Replaces any existing mappings; the blank entries have no property id, so lookups by id
		// never match them.
		propertyMappings = new ArrayList<PropertyMapping>();
		for (int i = 0; i < size; i++) {
			propertyMappings.add(new PropertyMapping());
		}
	}

	/**
	 * Sets all field names.
	 * 
	 * @param list
	 *            all the field names
	 */
	public void setAllFieldNames(List<String> list) {
		allFieldNames = list;
	}

	/**
	 * Gets all field names returns.
	 * 
	 * @return all the field names
	 */
	public List<String> getAllFieldNames() {
		return allFieldNames;
	}

	private PropertyMapping getPropertyMapping(String propId) {
		// Linear scan for the first mapping whose property id equals propId; a null propId never
		// matches.
		for (int i = 0; propertyMappings != null
				&& i < propertyMappings.size(); i++) {
			PropertyMapping propMapping = propertyMappings.get(i);
			if (propMapping != null) {
				if (propMapping.getPropertyId() != null &&
						propMapping.getPropertyId().equals(propId)) {
					return propMapping;
				}
			}
		}
		return null;
	}

	/**
	 * returns name mapping 
	 * 
	 * @param propId 
	 * @return name mapping for the property
	 */
	public String getNameMappingForProperty(String propId) {
		PropertyMapping propMapping = getPropertyMapping(propId);
		if (propMapping != null) {
			return propMapping.getNameMapping();
		}
		return null;
	}

	/**
	 * returns link mapping for the property
	 * 
	 * @param propId 
	 * @return link mapping for property
	 */
	public String getLinkMappingForProperty(String propId) {
		PropertyMapping propMapping = getPropertyMapping(propId);
		if (propMapping != null) {
			return propMapping.getLinkMapping();
		}
		return null;
	}

	/**
	 * returns label mapping for the property
	 * 
	 * @param propId 
	 * @return label mapping for the property
	 */
	public String getLabelMappingForProperty(String propId) {
		PropertyMapping propMapping = getPropertyMapping(propId);
		if (propMapping != null) {
			return propMapping.getLabelMapping();
		}
		return null;
	}

	/**
	 * Gets unmapped columns for this model query
	 * 
	 * @return the list of unmapped columns
	 */
	public List<String> getUnmappedColumns() {
		return unmappedColumns;
	}

	/**
	 * Sets up unmapped columns for this model query
	 * 
	 * @param unmappedColumns
	 *            unmapped columns to set
	 */
	public void setUnmappedColumns(List<String> unmappedColumns) {
		this.unmappedColumns = unmappedColumns;
	}


	/**
	 * Gets the list of columns that are contained in the mappings (property
	 * values, labels, url, names).
	 * 
	 * @return the list of visible columns that are contained in a propertyMapping, null
	 *         if the propertyMappings do not exist
	 */
	public List<String> getVisibleColumns() {
		// Returns null, not an empty list, when there are no mappings.
		if (propertyMappings == null || propertyMappings.isEmpty()) {
			return null;
		}

		// Collects property, label, link and name columns in that order per mapping, without
		// duplicates; for example one mapping with property "A" and label "A" yields just [A].
		List<String> cols = new ArrayList<String>();
		Iterator<PropertyMapping> itor = propertyMappings.iterator();
		String col;

		while (itor.hasNext()) {
			// A null mapping in the list throws here.
			PropertyMapping propMapping = itor.next();

			// include only the columns that are associated with the property
			col = propMapping.getPropertyId();
			if (col != null) {
				if (!cols.contains(col)) {
					cols.add(col);
				}
			}

			col = propMapping.getLabelMapping();
			if (col != null) {
				if (!cols.contains(col)) {
					cols.add(col);
				}
			}


			col = propMapping.getLinkMapping();
			if (col != null) {
				if (!cols.contains(col)) {
					cols.add(col);
				}
			}

			col = propMapping.getNameMapping();
			if (col != null) {
				if (!cols.contains(col)) {
					cols.add(col);
				}
			}

		}

		return cols;
	}

	/**
	 * checks if the input prop Id is a property id
	 * 
	 * @param propId 
	 * @return always true
	 */
	public boolean isPropId(String propId) {
		// Ignores its argument and always returns true.
		return true;
	}

	/**
	 * gets the meta name for the input property Id
	 * 
	 * @param propId 
	 * @return the meta name for this property
	 */
	public String getMetaNameForProperty(String propId) {
		PropertyMapping propMapping = getPropertyMapping(propId);
		if (propMapping != null) {
			return propMapping.getMetaName();
		}
		return null;
	}

	/**
	 * Gets the locales which have associated query text. This method works with
	 * the getLocalizedQuery(String localeStr).
	 * 
	 * @return locales
	 */
	public List<String> getQueryLocaleIds() {
		return textBundle.getLocaleIds();
	}

	/**
	 * Gets the localized query string which is associated with a given locale
	 * String. If the corresponding one was not found, a default one will be
	 * given
	 * 
	 * @param localeStr
	 *            locale string
	 * @return query string
	 */
	public String getLocalizedQuery(String localeStr) {
		// A locale id that cannot be parsed gives a null locale and thus a null result.
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		return getLocalizedQuery(locale);
	}

	/**
	 * Gets the localized query string which is associated with a given locale.
	 * If the corresponding one was not found, a default one will be given
	 * 
	 * @param locale
	 *            Java locale
	 * @return query
	 */
	public String getLocalizedQuery(Locale locale) {
		if (locale == null) {
			return null;
		}
		// The true flag asks the bundle for a fallback text when the locale has none.
		return textBundle.getText(locale, "query", true);
	}

	/**
	 * Gets the localized query name which is associated with a given locale
	 * String. If the corresponding one was not found, a default one will be
	 * given
	 * 
	 * @param localeStr
	 *            locale string
	 * @return query name
	 */
	public String getLocalizedQueryName(String localeStr) {
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		return getLocalizedQueryName(locale);
	}

	/**
	 * Gets the localized query name which is associated with a given locale.
	 * If the corresponding one was not found, a default one will be given
	 * 
	 * @param locale
	 *            Java locale
	 * @return query name
	 */
	public String getLocalizedQueryName(Locale locale) {
		if (locale == null) {
			return null;
		}
		return textBundle
				.getText(locale, "queryName", true);
	}

	/**
	 * Sets the localized query name which is associated with a given locale.
	 * 
	 * @param localeStr
	 * @param query
	 */
	public void setLocalizedQueryName(String localeStr, String query) {
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		// Setters reject an unparsable locale id with an exception instead of storing the text.
		if (locale == null) {
			Logger.getLogger(ModelQuery.class).error(
					"Didn't get Locale for: " + localeStr);
			throw new IllegalStateException("Didn't get Locale for: "
					+ localeStr);
		}
		textBundle.setText(locale, "queryName", query);
	}

	/**
	 * Gets the localized query path string which is associated with a given
	 * locale. If the corresponding one was not found, a default one will be
	 * given
	 * 
	 * @param localeStr
	 *            locale string
	 * @return query path string
	 */
	public String getLocalizedQueryPath(String localeStr) {
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		return getLocalizedQueryPath(locale);
	}

	/**
	 * Gets the localized query path string which is associated with a given
	 * locale. If the corresponding one was not found, a default one will be
	 * given
	 * 
	 * @param locale
	 *            Java locale
	 * @return query path
	 */
	public String getLocalizedQueryPath(Locale locale) {
		if (locale == null) {
			return null;
		}
		return textBundle
				.getText(locale, "queryPath", true);
	}

	/**
	 * Sets the localized query path string which is associated with a given
	 * locale.
	 * 
	 * @param localeStr
	 * @param query
	 */
	public void setLocalizedQueryPath(String localeStr, String query) {
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		if (locale == null) {
			Logger.getLogger(ModelQuery.class).error(
					"Didn't get Locale for: " + localeStr);
			throw new IllegalStateException("Didn't get Locale for: "
					+ localeStr);
		}
		textBundle.setText(locale, "queryPath", query);
	}

	/**
	 * Removes the localized query text associated with a given locale.
	 * 
	 * @param localeStr
	 */
	public void removeLocalizedQuery(String localeStr) {
		textBundle.removeLocalizedTextList(localeStr);
	}

	/**
	 * Sets the localized query string which is associated with a given locale.
	 * 
	 * @param localeStr
	 * @param query
	 */
	public void setLocalizedQuery(String localeStr, String query) {
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		if (locale == null) {
			Logger.getLogger(ModelQuery.class).error(
					"Didn't get Locale for: " + localeStr);
			throw new IllegalStateException("Didn't get Locale for: "
					+ localeStr);
		}
		textBundle.setText(locale, "query", query);
	}

	/**
	 * Sets the LocalizedTextBundle for this model
	 * 
	 * @param bundle
	 */
	public void setLocalizedTextBundle(LocalizedTextBundle bundle) {
		textBundle = bundle;
	}

	/**
	 * Gets the LocalizedTextBundle for this model
	 * 
	 * @return LocalizedTextBundle
	 */
	public LocalizedTextBundle getLocalizedTextBundle() {
		return textBundle;
	}

	/**
	 * getQueryString returns the query text for the given locale
	 * 
	 * @param locale
	 *            get the current locale
	 * @return query string for the input locale, null if there is no text
	 *         bundle
	 */
	public String getQueryString(Locale locale) {
		// Only this getter checks for a null bundle, which setLocalizedTextBundle can set; the
		// other accessors would throw.
		if (textBundle == null) {
			return null;
		}
		return textBundle.getText(locale, "query", true);
	}

	/**
	 * setResultsLimit set the limit on the number of results to be returned
	 * stored as an Integer.
	 * 
	 * @param resultsLimit
	 *            : Integer
	 */
    public void setResultsLimit(Integer resultsLimit) {
        this.resultsLimit = resultsLimit;
    }

	/**
	 * getResultsLimit get the limit on the number of results to be returned
	 * stored as an Integer.
	 * 
	 * @return resultsLimit
	 */
    public Integer getResultsLimit() {
        return resultsLimit;
    }

    public Boolean getIsCacheable() {
        return shouldCache;
    }

    public void setIsCacheable(Boolean b) {
        shouldCache = b;
    }

	public String getNameFormat() {
		return nameFormat;
	}

	public void setNameFormat(String nameFormat) {
		this.nameFormat = nameFormat;
	}

	public String getValueFormat() {
		return valueFormat;
	}

	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
	}

	/**
	 * returns the SAS metadata server repository URI, if applicable, from which
	 * this model query data is derived.
	 * 
	 * @return repository.
	 */
    public String getRepository() {
        return repository;
    }

	/**
	 * setRepository sets the SAS metadata server repository URI, if applicable,
	 * from which this model query data is derived.
	 * 
	 * @param repository
	 */
	public void setRepository(String repository) {
		this.repository = repository;
	}

	public String getQueryText() {
		// A null locale asks the bundle for its locale-independent text under the same key.
		return textBundle.getText(null, "query", true);
	}

	public void setQueryText(String queryText) {
		textBundle.setText("query", queryText);
	}

	public String getQueryName() {
		return textBundle.getText(null, "queryName", true);
	}

	public void setQueryName(String queryName) {
		textBundle.setText("queryName", queryName);
	}

	public String getQueryPath() {
		return textBundle.getText(null, "queryPath", true);
	}

	public void setQueryPath(String queryPath) {
		textBundle.setText("queryPath", queryPath);
	}

	public List<String> getMessages(){
		return providerMessages;
	}

	public void addMessage(String message){
		// Creates the list on first use so messages can be added without a prior clear.
		if(providerMessages == null){
			clearMessages();
		}
		// Duplicate messages are kept only once; order of first addition is preserved.
		if(!providerMessages.contains(message)){
			providerMessages.add(message);
		}
	}

	public void clearMessages(){
		// Replaces the list, so any list previously returned by getMessages is no longer updated.
		providerMessages = new ArrayList<String>();
	}

	public List<String> getAvailableFilters() {
		return availableFilters;
	}

	public void setAvailableFilters(List<String> availableFilters) {
		this.availableFilters = availableFilters;
	}


}
