package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Represents a single query to be issued to a model provider.
 * A set of property mappings can be done directly on instances
 * of this object.
 */
public class ModelQuery extends DashboardFrameworkEntity
{
	private String modelProvider = null;
	private LocalizedTextBundle textBundle = new LocalizedTextBundle();
	private Integer resultsLimit = null;
	/**
	 * Starts as an empty list, but setPropertyMappings may replace it with null, so the readers
	 * below check for null.
	 */
	private ArrayList propertyMappings = new ArrayList();
	private ArrayList unmappedColumns = null;
	
	private ArrayList allFieldNames = null;
	
	private boolean isEmpty = false;	//Occasionally if we get trimmed down, this is a handy marker.
	/**
	 * Defaults to FALSE, so a query is not cacheable until it is set explicitly.
	 */
	private Boolean shouldCache = Boolean.FALSE;
	
	private Long timeUntilRefresh = null;	//Standard use cases for modifying the polling? .. not currently used.
    private Long timeUntilStale = null;		//Standard use cases for modifying the staleness? not currently used.
    
    private String authenticationServiceURL = null;	//If using a provider like web service, provide this somehow.
    private String dateFormat = null;	//like "d-MMM-yyyy" used must match what we're doing in our 'query' strings, 
    private String nameFormat = null;
    private String valueFormat = null;
    private ArrayList providerMessages = null;
    private ArrayList auxilaryParameterList = null;
    private String repository = null;
    
    
    private ModelSourceData modelSourceData = null;
    
	public ModelQuery ()
	{}

	
	
	public ModelSourceData getModelSourceData()
	{
		return modelSourceData;
	}


	public String getAuthenticationServiceURL()
	{
		return authenticationServiceURL;
	}
	public void setAuthenticationServiceURL(String authenticationServiceURL)
	{
		this.authenticationServiceURL = authenticationServiceURL;
	}
	public String getDateFormat()
	{
		return this.dateFormat;
	}
	public void setDateFormat(String dateFormat)
	{
		this.dateFormat = dateFormat;
	}
	public void setModelProvider(String modelProvider)
	{
		this.modelProvider = modelProvider;
	}
	
	public String getModelProvider()
	{
		return modelProvider;
	}
	
	public void setAuxiliaryQueryParameters(ArrayList newParamList)
	{
		auxilaryParameterList = newParamList;
	}
	public ArrayList getAuxiliaryQueryParameters()
	{
		return auxilaryParameterList;
	}
	
	/**
	 * Discards any existing parameters and fills the list with size fresh, blank entries.
	 */
	public void resetAuxMappingsArray(int size)
	{
		auxilaryParameterList = new ArrayList();
		for (int i=0;i<size;i++)
		{
			AuxiliaryQueryParameter a  = new AuxiliaryQueryParameter();
			auxilaryParameterList.add(a);
		}
	}
	
	/**
	 * Returns null when there is no list or no group, and an empty list when nothing matches.
	 * Group names match without regard to case.
	 */
	public ArrayList getAuxiliaryQueryParameters(String group)
	{
		if (auxilaryParameterList == null ||
			group == null)
		{
			return null;
		}
		ArrayList groupedAuxParams = new ArrayList();
		Iterator itor = auxilaryParameterList.iterator();
		while(itor.hasNext())
		{
			AuxiliaryQueryParameter param = (AuxiliaryQueryParameter)itor.next();
			if (param != null && group.equalsIgnoreCase(param.getGroup()))
			{
				groupedAuxParams.add(param);
			}
		}
		return groupedAuxParams;
	}
	
	public boolean isEmpty()
	{
		return this.isEmpty;
	}
	public void setIsEmpty(boolean isEmpty)
	{
		this.isEmpty = isEmpty;
	}
	
	/**
	 * Set an ArrayList of {@link PropertyMapping} instances.
	 * These describe which columns and what properties they represent
	 * within this query query.
	 * 
	 * @param propertyMappings
	 */
	public void setPropertyMappings(ArrayList propertyMappings)
	{
		this.propertyMappings = propertyMappings;
	}
	/**
	 * Returns the ArrayList of {@link PropertyMapping} instances.
	 * Can be null.
	 * 
	 */
	public ArrayList getPropertyMappings()
	{
		return propertyMappings;
	}
	
	/**
	 * Replace the {@link PropertyMapping} instances with a new list
	 * holding the given number of empty mappings.
	 * 
	 * @param size
	 */
	public void resetPropertyMappingsArray(int size)
	{
		propertyMappings = new ArrayList();
		for (int i=0;i<size;i++)
		{
			PropertyMapping p  = new PropertyMapping();
			propertyMappings.add(p);
		}
	}
	
	/**
	 * Set a list of all the fieldname for this query.
	 * Namely, if the user knows them, they're included here.
	 * If a list is given, then the user-input fields that do not
	 * match whatever is retrieved from then query will result in an error.
	 * The allFields should contain fully qualified names.
	 * 
	 */
	public void setAllFieldNames(ArrayList list)
	{
		allFieldNames = list;
	}
	public ArrayList getAllFieldNames()
	{
		return allFieldNames;
	}
	/**
	 * Find the PropertyMapping that matches the given propId.
	 * 
	 * @param propId
	 * @return the PropertyMapping, or null if not found, or not defined.
	 */
	private PropertyMapping getPropertyMapping(String propId)
	{
		// Returns the first mapping whose property id matches, so later mappings with the same id
		// are never found here.
		for (int i=0;propertyMappings != null && i<propertyMappings.size();i++)
		{
			PropertyMapping propMapping = (PropertyMapping)propertyMappings.get(i);
			if (propMapping != null && propMapping.getPropertyId() != null &&
				propMapping.getPropertyId().equals(propId))
			{
				return propMapping;
			}
		}
		return null;
	}
	
	public String getNameMappingForProperty(String propId)
	{
		PropertyMapping propMapping = getPropertyMapping(propId);
		if (propMapping != null)
		{
			return propMapping.getNameMapping();
		}
		return null;
	}
	
	public String getLinkMappingForProperty(String propId)
	{
		PropertyMapping propMapping = getPropertyMapping(propId);
		if (propMapping != null)
		{
			return propMapping.getLinkMapping();
		}
		return null;
	}
	
	public String getLabelMappingForProperty(String propId)
	{
		PropertyMapping propMapping = getPropertyMapping(propId);
		if (propMapping != null)
		{
			return propMapping.getLabelMapping();
		}
		return null;
	}
	
	public ArrayList getUnmappedColumns()
	{
		return unmappedColumns;
	}
	public void setUnmappedColumns(ArrayList unmappedColumns)
	{
		this.unmappedColumns = unmappedColumns;
	}
	
	/**
	 * Collects each mapping's property id and its label, link and name columns in that order,
	 * leaving out nulls and repeats. For example, mapping (id a, label b) then (id b) yields [a,
	 * b]. Returns null rather than an empty list when there are no mappings.
	 */
	public List getVisibleColumns()
	{
		if (propertyMappings == null || propertyMappings.isEmpty())
		{
			return null;
		}
		ArrayList cols = new ArrayList();
		Iterator itor = propertyMappings.iterator();
		while (itor.hasNext())
		{
			// A null entry in the list would throw here, unlike getPropertyMapping, which skips
			// null entries.
			PropertyMapping propMapping = (PropertyMapping)itor.next();
			String col = propMapping.getPropertyId();
			if (col != null && !cols.contains(col))
			{
				cols.add(col);
			}
			col = propMapping.getLabelMapping();
			if (col != null && !cols.contains(col))
			{
				cols.add(col);
			}
			col = propMapping.getLinkMapping();
			if (col != null && !cols.contains(col))
			{
				cols.add(col);
			}
			col = propMapping.getNameMapping();
			if (col != null && !cols.contains(col))
			{
				cols.add(col);
			}
		}
		
		return cols;
	}
	
	/**
	 * Given the passed in id, determine if this
	 * is one of the allowed propIds. Currently every id is allowed.
	 * 
	 * @param propId
	 */
	public boolean isPropId(String propId)
	{
		//TODO do the regex here
		return true;
	}
	
	/**
	 * Return the meta name associated with the property. This allows you
	 * to know what the meta name of the column in the model was. If there is
	 * no such propId, or if there is no such column, then you get null.
	 */
	public String getMetaNameForProperty(String propId)
	{
		PropertyMapping propMapping = getPropertyMapping(propId);
		if (propMapping != null)
		{
			return propMapping.getMetaName();
		}
		return null;
	}
	
	/**
	 * Find out the Locales for which this ModelQuery has
	 * a query string localized.
	 * 
	 */
	public List getQueryLocaleIds()
	{
		return textBundle.getLocaleIds();
	}
	
	/**
	 * Returns the query string corresponding to whichever localeStr
	 * was passed in. Since this is localized, it could possibly be null
	 * for a given scenario.
	 * 
	 * @param localeStr in the format of "lang_country"
	 */
	public String getLocalizedQuery(String localeStr)
	{
		// When the locale string cannot be turned into a Locale, the getters return null while the
		// setters throw IllegalStateException.
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		return getLocalizedQuery(locale);
	}
	/**
	 * The query text, its name and its path are kept in one bundle under the keys query, queryName
	 * and queryPath.
	 */
	public String getLocalizedQuery(Locale locale)
	{
		if (locale == null)
		{
			return null;
		}
		return textBundle.getText(locale, "query", true);
	}
	
	/**
	 * Return a name relative to the Locale given.
	 * A ModelQuery instance can have multiple names, although the default is null
	 * 
	 * @param localeStr
	 */
	public String getLocalizedQueryName(String localeStr)
	{
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		return getLocalizedQueryName(locale);
	}
	public String getLocalizedQueryName(Locale locale)
	{
		if (locale == null)
		{
			return null;
		}
		return textBundle.getText(locale, "queryName", true);
	}
	
	public void setLocalizedQueryName(String localeStr, String query)
	{
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		if (locale == null)
		{
			Logger.error(this, "Didn't get Locale for: "+localeStr);
			throw new IllegalStateException("Didn't get Locale for: "+localeStr);
		}
		textBundle.setText(locale, "queryName", query);
	}
	
	/**
	 * A ModelQuery instance can have multiple query paths, one per Locale.
	 *  
	 * @param localeStr
	 */
	public String getLocalizedQueryPath(String localeStr)
	{
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		return getLocalizedQueryPath(locale);
	}
	public String getLocalizedQueryPath(Locale locale)
	{
		if (locale == null)
		{
			return null;
		}
		return textBundle.getText(locale, "queryPath", true);
	}
	
	public void setLocalizedQueryPath(String localeStr, String query)
	{
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		if (locale == null)
		{
			Logger.error(this, "Didn't get Locale for: "+localeStr);
			throw new IllegalStateException("Didn't get Locale for: "+localeStr);
		}
		textBundle.setText(locale, "queryPath", query);
	}
	
	/**
	 * The whole text list for the locale goes, covering query, name and path together.
	 */
	public void removeLocalizedQuery(String localeStr)
	{
		textBundle.removeLocalizedTextList(localeStr);
	}
	
	public void setLocalizedQuery(String localeStr, String query)
	{
		Locale locale = LocalizedTextBundle.makeLocaleFromLocaleId(localeStr);
		if (locale == null)
		{
			Logger.error(this, "Didn't get Locale for: "+localeStr);
			throw new IllegalStateException("Didn't get Locale for: "+localeStr);
		}
		textBundle.setText(locale, "query", query);
	}
	
	
	/**
	 * Sets the LocalizedTextBundle for this entity.
	 */
	@Override
	public void setLocalizedTextBundle(LocalizedTextBundle textBundle)
	{
		this.textBundle  = textBundle;
	}
	
	@Override
	public LocalizedTextBundle getLocalizedTextBundle()
	{
		return textBundle;
	}
	
	/**
	 * Unlike getLocalizedQuery, this checks the bundle for null but not the locale.
	 */
	public String getQueryString(Locale locale)
	{
		if (textBundle == null)
		{
			return null;
		}
		return textBundle.getText(locale, "query", true);
	}
	
	/**
	 * Sets the integer limit to be used to bound the
	 * number of results returned from a query.
	 * For example, in a dbase query, this could be a part
	 * of the query itself to limit the number of rows returned.
	 * For example, to get only the first 10 rows out:
	 * [Query "select * from TABLENAME limit(10)" ] );
	 * 
	 */
	public void setResultsLimit(Integer resultsLimit)
	{
		this.resultsLimit = resultsLimit;
	}
	
	public Integer getResultsLimit()
	{
		return resultsLimit;
	}
	
	/**
	 * Returns whether this ModelQuery is cacheable.
	 */
	public Boolean getIsCacheable()
	{
		return shouldCache;
	}
	public void setIsCacheable(Boolean b)
	{
		this.shouldCache = b;
	}
    
    public String getNameFormat() {
		return this.nameFormat;
	}
	public void setNameFormat(String nameFormat) {
		this.nameFormat = nameFormat;
	}
	public String getValueFormat() {
		return this.valueFormat;
	}
	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
	}
	
	/**
	 * The name of the repository in which service definition is defined.
	 */
	public String getRepository() {
		return repository;
	}
	public void setRepository(String repository) {
		this.repository = repository;
	}
	
	public List getMessages(){
		return providerMessages;
	}
	
	/**
	 * The list is created on first use, and a message already present is not added again.
	 */
	public void addMessage(String message){
		if(providerMessages == null)
		{
			clearMessages();
		}
		if(!providerMessages.contains(message))
		{
			providerMessages.add(message);
		}
	}
	
	/**
	 * This also starts the list, so getMessages returns an empty list afterwards instead of null.
	 */
	public void clearMessages(){
		this.providerMessages = new ArrayList();
	}
    
}
