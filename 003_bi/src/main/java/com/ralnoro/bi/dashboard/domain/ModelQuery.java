package com.ralnoro.bi.dashboard.domain;

import com.ralnoro.bi.dashboard.domain.text.LocalizableTextBundle;
import com.ralnoro.bi.dashboard.model.AuxiliaryQueryParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Query settings for a data model: which provider to use, how property values are mapped, and how
 * results are formatted, cached and limited.
 */
public class ModelQuery extends DomainObject
{
    private static final long serialVersionUID = 1L;
    private LocalizableTextBundle textBundle;
    private boolean shouldCache;
    private List<PropertyMapping> propertyMappings;
    private List<AuxiliaryQueryParameter> auxilaryParameterList;
    private String modelProvider;
    private int resultsLimit;
    private String authenticationServiceURL;
    private String dateFormat;
    private String nameFormat;
    private String valueFormat;
    private String repository;

    /**
     * Constructor
     */
    public ModelQuery()
    {
        // A new query starts with an empty text bundle and an empty mapping list. It has no
        // auxiliary parameters (null rather than empty), caching is off, and the results limit is
        // -1.
        this.textBundle = new LocalizableTextBundle();
        this.shouldCache = false;
        this.propertyMappings = new ArrayList<PropertyMapping>();
        this.auxilaryParameterList = null;
        this.modelProvider = null;
        // -1 is the starting value when no limit has been configured.
        this.resultsLimit = -1;
        this.authenticationServiceURL = null;
        this.dateFormat = null;
        this.nameFormat = null;
        this.valueFormat = null;
        this.repository = null;
    }

    /**
     * @return the localized text bundle
     */
    public LocalizableTextBundle getLocalizedTextBundle()
    {
        return textBundle;
    }

    /**
     * @param bundle
     *            the localized text bundle to set
     */
    public void setLocalizedTextBundle(LocalizableTextBundle bundle)
    {
        this.textBundle = bundle;
    }

    /**
     * @return the shouldCache
     */
    public Boolean getIsCacheable()
    {
        // The primitive field is autoboxed, so this getter never returns null.
        return shouldCache;
    }

    /**
     * @param cacheable
     *            the shouldCache to set
     */
    public void setIsCacheable(Boolean cacheable)
    {
        // Passing null throws a NullPointerException when it is unboxed into the primitive field.
        this.shouldCache = cacheable;
    }

    /**
     * @return the propertyMappings
     */
    public List<PropertyMapping> getPropertyMappings()
    {
        // This returns the live list, so changes a caller makes are seen by this query.
        return propertyMappings;
    }

    /**
     * @param propertyMappings
     *            the propertyMappings to set
     */
    public void setPropertyMappings(List<PropertyMapping> propertyMappings)
    {
        this.propertyMappings = propertyMappings;
    }

    /**
     * @return the auxilaryQueryParam
     */
    public List<AuxiliaryQueryParameter> getAuxiliaryQueryParameters()
    {
        // Returns null until a list is set, unlike propertyMappings, which starts out empty.
        return auxilaryParameterList;
    }

    /**
     * @param newParamList
     *            the auxilaryQueryParam to set
     */
    public void setAuxiliaryQueryParameters(List<AuxiliaryQueryParameter> newParamList)
    {
        // The list is stored as given, not copied.
        this.auxilaryParameterList = newParamList;
    }

    /**
     * @return the modelProvider - the model data provider
     */
    public String getModelProvider()
    {
        return modelProvider;
    }

    /**
     * @param modelProvider
     *            - the model data provider to set
     */
    public void setModelProvider(String modelProvider)
    {
        this.modelProvider = modelProvider;
    }

    /**
     * @return the resultsLimit
     */
    public int getResultsLimit()
    {
        return resultsLimit;
    }

    /**
     * @param resultsLimit
     *            the resultsLimit to set
     */
    public void setResultsLimit(int resultsLimit)
    {
        this.resultsLimit = resultsLimit;
    }

    /**
     * @return the authenticationServiceURL
     */
    public String getAuthenticationServiceURL()
    {
        return authenticationServiceURL;
    }

    /**
     * @param authenticationServiceURL
     *            the authenticationServiceURL to set
     */
    public void setAuthenticationServiceURL(String authenticationServiceURL)
    {
        this.authenticationServiceURL = authenticationServiceURL;
    }

    /**
     * @return the dateFormat - the format used for model data dates
     */
    public String getDateFormat()
    {
        return dateFormat;
    }

    /**
     * @param dateFormat the dateFormat to set
     */
    public void setDateFormat(String dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    /**
     * @return the nameFormat - the format used for model data names
     */
    public String getNameFormat()
    {
        return nameFormat;
    }

    /**
     * @param mdbNameFormat
     *            the nameFormat to set
     */
    public void setNameFormat(String mdbNameFormat)
    {
        this.nameFormat = mdbNameFormat;
    }

    /**
     * @return the valueFormat
     */
    public String getValueFormat()
    {
        return valueFormat;
    }

    /**
     * @param mdbValueFormat
     *            the valueFormat to set
     */
    public void setValueFormat(String mdbValueFormat)
    {
        this.valueFormat = mdbValueFormat;
    }

    /**
     * @return the repository
     */
    public String getRepository()
    {
        return repository;
    }

    /**
     * @param olapRepository
     *            the repository to set
     */
    public void setRepository(String olapRepository)
    {
        this.repository = olapRepository;
    }
}
