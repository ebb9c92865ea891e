package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.model.MutableDataPoint;
import com.ralnoro.bi.dashboard.oldsolutions.security.client.AuthenticationService;
import com.ralnoro.bi.dashboard.oldsolutions.security.client.ClientLoginDTO;
import com.ralnoro.bi.dashboard.oldsolutions.security.client.ContextDTO;
import com.ralnoro.bi.dashboard.oldsolutions.security.client.webservice.AuthenticationServiceServiceLocator;
import com.ralnoro.bi.dashboard.oldsolutions.security.dto.SecurityDTO;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bid.oldsolutions.spm.webservices.axis.client.SPMCellValueDTO;
import com.ralnoro.bid.oldsolutions.spm.webservices.axis.client.SpmWSServiceLocator;
import com.ralnoro.bid.oldsolutions.spm.webservices.axis.client.SpmWS_PortType;
import com.ralnoro.services.security.login.PFSCredential;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.text.SASNumericFormat;
import com.ralnoro.util.SasPasswordString;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.rpc.ServiceException;

/**
 * This provider is used to query data from a SAS Strategic Performance Management server through the SPM web services.
 * <pre> 
 * Assumptions:
 *   1) a DataSourceDef of the type com.ralnoro.bi.dashboard.provider.JDBCDataSourceDef is used to initialize the provider.  That
 *       object is referred to internally as "myDataSourceDef".
 *   2) an indicator query is passed in which is a string containing all of the SPM parameters to pull data. 
 * </pre>
 */
public class SPMProvider extends AbstractProvider {

    /**
     * variable for storing the model manager.
     */
    private IndicatorModelManager modelManager;

    /**
     * variable to hold the class local DataSourceDef.
     */
    private JDBCDataSourceDef myDataSourceDef = null;

    /**
     * String that contains the url string of the SASSolutions SSS authentication services.  This is appended to the servers root url.
     */
	private static String SOLUTIONSAUTHURL = "SASSolutions/services/AuthenticationService";
	
    /**
     * String that contains the SAS SPM uri software component name that we want to get the uri for.
     */
	private static String SPMSOFTWARECOMPONENTNAME = "Strategic Performance Management WebServices";
	
	// these identify the variable separations.  The constants are double pipe, single pipe and + symbol.
	
    /**
     * delimits each indicator call (different cell requests).  important for querying multiple cells (or numbers) and returning
     * them in the same order they were asked for.
     */
	private static String SPMQUERYDELIM = "\\|{2}";

    /**
     * another delimiter.. but this time for the actual call to make to the spm server to return the data.  delimted
     * by SPMQUERYVARDELIM.
     */
	private static String SPMQUERYVARDELIM = "\\|";

    /**
     * delimited parameters that tell the server how to output the labels.
     */
	private static String SPMQUERYFORMATDELIM = "\\+";
	
	/**
	 * key of the url in the parsed query values.
	 */
	private static String SPMQUERYURLSTRING = "url";
	/**
	 * key of the date string as it was written in the query.
	 */
	private static String SPMQUERYDATESTRINGVAR = "displaydate";

	private static String MISSINGVALUE = null;

	private String SPMURI = null;
	private String SPMURLLOC = null;
	private String SPMSERVICENAME = "/SpmWS";
	private double SPMVERSION;
	private boolean useBIDEntityKey;
	// we use this to cache whether or not we can use the entity key supplied by the application.
	private static HashMap remoteEKLookup = new HashMap();

   /**
    * the number of variables in the query string.  Used to validate the query string.
    */
	private static int SPMQUERYVARCOUNT = 7;      // controls the number of variables that need to be in the query string.
	// these identify the variables themselves, in the order they appear in every query.  An optional value after them
	//    is used if one wants to output a URL for the variable
	private static String TEMPLATEVAR = "template";
	private static String PROJECTVAR = "project";
	private static String SCORECARDVAR = "scorecard";
	private static String ELEMENTTYPEVAR = "elementtype";
	private static String ELEMENTVAR = "element";
	private static String METRICATTRVAR = "metricattribute";
	private static String DATEVAR = "date";
	
	private static String CURRENTDATE = "#";
    
	/**
	 * name of the metric value property and of the label token that stands for the value.
	 */
	private static String SPMQUERYVALUEVAR2 = "METRIC_VALUE";


// these are the names of the property mappings
	private static final String NAME_PREFIX = "_NAME_FOR_";
	private static final String LABEL_PREFIX = "_LABEL_FOR_";
	private static final String GROUP_PREFIX = "_GROUP";
	private static final String LINK_PREFIX = "_LINK_FOR_";
	private static final String NAME = "NAME";	
	
	
	
	
    /**
     * the method called by the model infrastructure to initialize this provider with system objects.
     */
    @Override
    public void init(IndicatorModelManager modelManager, DataSourceDef dataSourceDef) throws ProviderInitException {
        // init must run before getSourceData, which uses the model manager to create data points.
        this.modelManager = modelManager;

        // only be willing to deal with our own DataSourceDef.
        if (!(dataSourceDef instanceof JDBCDataSourceDef)) {
            throw new ProviderInitException("dataSourceDef: " + dataSourceDef + " not instanceof JDBCDataSourceDef");
        }
        this.myDataSourceDef = (JDBCDataSourceDef)dataSourceDef; // Get (cast) to the real DataSourceDef.
    }

    
    /**
     * returns the class of DataSourceDef for this provider.
     */
    @Override
    public Class getDataSourceDefClass() {
        try {
            // This class is loaded by name. If it cannot be loaded, the error is logged and null
            // is returned instead of throwing.
            return Class.forName("com.ralnoro.bi.dashboard.provider.JDBCDataSourceDef");
        } catch (Exception e) {
            Logger.log(this, e);
            return null;
        }
    }

    
    /**
     * Return the name of the mapping for the DataSourceDef used by this provider.
     */
    @Override
    public String[] getMapping() {
        return new String[] { "JDBCDataSourceDefMapping.xml" };
    }

    
    /**
     * get the name of the SPM provider.
     * 
     * @param locale -- the locale to get the name for.
     */
    public String getProviderName(Locale locale) {
        return myDataSourceDef != null ? myDataSourceDef.getName(locale) : null;
    }

    /**
     * get the description of the SPM provider.
     * 
     * @param locale -- the locale to get the description for.
     */
    public String getProviderDescription(Locale locale) {
        return myDataSourceDef != null ? myDataSourceDef.getDescription(locale) : null;
    }

    
    /**
     * get the name of the DataSourceDef we are using.
     */
    public String getDataSourceName(Locale locale) {
        return myDataSourceDef != null ? myDataSourceDef.getName(locale) : null;
    }

    
    
    /**
     * the indicator query is really all of the information we need to place a call to the SPM web services.  the query will be parsed and
     * attempted in this method.
     * 
     * this is the "main" method of the class called by the infrastructure to populate a model.
     */
    @Override
    public ModelSourceData getSourceData(ModelQuery modelQuery, ParamResolver resolver, DashboardContext dashboardContext) throws ProviderDataException 
    {
    	
    	String entityKey = null;
    	String authenticationServicesURL = null;
    	
    	try
    	{
	        ModelSourceData msd = new ModelSourceData();
    		ArrayList dp = new ArrayList();
    		
    		// this is to keep up with all of the datapoint properties supplied (so that those not supplied in a particular datapoint can be populated as null).
    		List allColumns = new ArrayList();
    		// Ids are recorded here the first time they are seen. The check against this list
    		// keeps allColumns free of duplicates.
    		List metricColumns = new ArrayList();
    		
    		// These six base columns are always listed first, in this order, for both call styles.
    		allColumns.add(TEMPLATEVAR);
    		allColumns.add(PROJECTVAR);
    		allColumns.add(SCORECARDVAR);
    		allColumns.add(ELEMENTTYPEVAR);
    		allColumns.add(ELEMENTVAR);
    		allColumns.add(DATEVAR);    

    		// ask the infrastructure for the query string.  Do not allow missing queries.
    		String queryStr = getQueryString(dashboardContext, modelQuery);
    		if (queryStr == null)
    		{
    			throw new ProviderDataException(RB.getString("SPMProviderCreateInvalidQuery.txt", dashboardContext.getLocale()));
    		}
    		// don't allow for a multi-line query.  remove carriage returns and line feeds from the string.
    		queryStr = removeCRLF(queryStr);
    		
    		// get the formatting variables.
    		String nameVal = modelQuery.getNameFormat();
    		String valueVal = modelQuery.getValueFormat();
    		
    		// set up buffer work areas.
    		StringBuffer tmpURL = new StringBuffer();
    		
    		// first thing to do is to ping the solutions SSS services to get a list of URIs for various services.  We want the SPM URI.
       		
    		// get the url defined for the authentication service and append the solutions services path to it.
    		authenticationServicesURL = modelQuery.getAuthenticationServiceURL();
    		tmpURL.append(authenticationServicesURL);
    		if (!authenticationServicesURL.endsWith("/"))
    		{
    			tmpURL.append("/");
    		}
    		tmpURL.append(SOLUTIONSAUTHURL);
    		authenticationServicesURL = tmpURL.toString();
    		Logger.debug(this, "going to use this url for solutions services web services: " + authenticationServicesURL);

    		// look up the spm uri and version from the contexts of the solutions services.
    		setSPMURIAndVersion(authenticationServicesURL);
    		
    		// now we need to get something that can be used as an entity key.  
    		// our first attempt at this is to use the shared entity key of the dashboard context.
    		//    check to see if this entity key works.  if it doesn't, then we must log in ourselves.
    		
    		entityKey = dashboardContext.getSharedEntityKey();
    		Logger.debug(this, "going to try the entityKey from the shared services.");
    		
    		// test this entity key and determine if it is useable.
    		useBIDEntityKey = isRemoteEntityKeyValid(entityKey, authenticationServicesURL);
    		// When the shared key is not usable, a key is obtained here by logging in. That key
    		// must be logged out after the data is read, and again in the outer catch block.
    		if (!useBIDEntityKey)
    		{
    			Logger.debug(this, "call with shared entityKey failed, attemting to authenticate to SPM server.");
    			// log in with the user's own credentials
    			entityKey = getSPMEntityKey(dashboardContext.getUserContext(), authenticationServicesURL);
    		}
    		
    		// create the port
    		SpmWS_PortType port;
    		try
    		{
    			Logger.debug(this, "getting spm web service locator.");
    			SpmWSServiceLocator spmLoc = new SpmWSServiceLocator();
    			Logger.debug(this, "setting spm web service locator: " + this.SPMURI);
    			spmLoc.setSpmWSEndpointAddress(SPMURI);
    			port = spmLoc.getSpmWS();
    			Logger.debug(this, "got the port");
    		} catch (Exception e)
    		{
    			Logger.error(this, "could not get the spm web service port.");
    			Logger.log(this, e);
    			throw new ProviderDataException(RB.getString("SPMProviderCreateNoWSPort.txt", dashboardContext.getLocale()));
    		}
    		
    		
    		DateFormat dtFormat;
    		// set up the date string
    		try
    		{
    			String dateFormat = modelQuery.getDateFormat();
    			Logger.debug(this, "using a date format of: " + dateFormat);
    			dtFormat = new SimpleDateFormat(dateFormat);
    		} catch (Exception e)
    		{
    			Logger.error(this, "could not get a valid date format.");
    			Logger.log(this, e);
    			throw new ProviderDataException(RB.getString("SPMProviderCreateInvalidDateFmt.txt", dashboardContext.getLocale()));
    		}
    		
    		Logger.debug(this, "going to read in query string");
    		Object[] parsedQueryVals;
    		try
    		{
    			// The version read from the contexts decides the query format. At 2.4 and above
    			// the result is an array of SPMCellValueDTO. Below that it is an array of HashMap,
    			// one per query, with null slots where a query was skipped.
    			if (SPMVERSION >= 2.4)
    				parsedQueryVals = parseQueryString(queryStr, dtFormat, useBIDEntityKey);
    			else
    				parsedQueryVals = parseQueryStringOld(queryStr, dtFormat);
    			// An empty array, or one where every slot is null, means no query had the required
    			// seven fields. Both cases are reported as an invalid query.
    			if (parsedQueryVals.length <= 0)
    			{
    				throw new Exception();
    			}
    			boolean validCheck = false;
    			
    			for (int i = 0; i < parsedQueryVals.length; i++)
    			{
    				if (parsedQueryVals[i] != null)
    				{
	        			validCheck = true;
	        			break;
    				}
    			}
    			if (!validCheck)
    			{
    				throw new Exception();
    			}
    			
    		} catch (Exception e)
    		{
    			Logger.error(this, "could not parse query.");
    			Logger.log(this, e);
    			throw new ProviderDataException(RB.getString("SPMProviderCreateInvalidQuery.txt", dashboardContext.getLocale()));
    		}
    		
    		if (SPMVERSION >= 2.4)
    		{
    			// this is the new way to call where we return a dtoObject that could potentially contain many values instead of just a single value.
    			HashMap dpProps = new HashMap();
    			Logger.debug(this, "calling getSpmCellValues with array of length: " + parsedQueryVals.length);
    			// This is a single batched call for every parsed cell. The loop below reads the
    			// returned DTOs in array order, so the data points come out in the order the
    			// server returns them.
    			Object[] returnDtos = port.getSpmCellValues(entityKey, parsedQueryVals, true);
    			
    			// create data point values objects as we iterate over each indicator that the user asked for.
    			for (int i = 0; i < returnDtos.length; i++)
    			{
    				SPMCellValueDTO dto = (SPMCellValueDTO)returnDtos[i];
    				String templateName = dto.getTemplateName();
        			MutableDataPoint mdp = modelManager.createMutableDataPoint();

        			Iterator nonMetricAttrIter = allColumns.iterator();
        			while(nonMetricAttrIter.hasNext())
        			{
        				String nonMetricAttr = (String)nonMetricAttrIter.next();
                        if (TEMPLATEVAR.equals(nonMetricAttr)) 
                        {
                            mdp.setPropertyObject(TEMPLATEVAR, templateName, null, null, this.getPropertyMetaName(modelQuery, TEMPLATEVAR), "STRING", null);						
                        } else if (PROJECTVAR.equals(nonMetricAttr)) 
                        {
                            mdp.setPropertyObject(PROJECTVAR, dto.getProjectName(), null, null, this.getPropertyMetaName(modelQuery, PROJECTVAR), "STRING", null);
                        } else if (SCORECARDVAR.equals(nonMetricAttr)) 
                        {
                            mdp.setPropertyObject(SCORECARDVAR, dto.getScorecardName(), null, null, this.getPropertyMetaName(modelQuery, SCORECARDVAR), "STRING", null);
                        } else if (ELEMENTTYPEVAR.equals(nonMetricAttr)) 
                        {
                            mdp.setPropertyObject(ELEMENTTYPEVAR, dto.getElementTypeName(), null, null, this.getPropertyMetaName(modelQuery, ELEMENTTYPEVAR), "STRING", null);
                        } else if (ELEMENTVAR.equals(nonMetricAttr)) 
                        {
                            mdp.setPropertyObject(ELEMENTVAR, dto.getElementName(), null, null, this.getPropertyMetaName(modelQuery, ELEMENTVAR), "STRING", null);
                        } else if (DATEVAR.equals(nonMetricAttr)) 
                        {					
                            mdp.setPropertyObject(DATEVAR, dto.getDisplayDate(), null, null, this.getPropertyMetaName(modelQuery, DATEVAR), "STRING", null);
                        }
        			}
        			
    				
                    // metric attributes are dynamic.  we don't know what they are when we create the model.
        			// now for each metric attr in the dto, create a new typed value item and from the varying property names and labels.
        			HashMap urls = dto.getUrls();
        			HashMap metricAttrs = dto.getMetricAttrValues();
       				Iterator metricAttrIter = metricAttrs.keySet().iterator();
       				if (metricAttrIter.hasNext())
       				{
       					Logger.debug(this, "created a MutableDataPoint with the values.");
       					while(metricAttrIter.hasNext())
       					{
       						// perform sanity check on this value to make sure that it is actually a number.  if not, the value is null.
       						String metricAttrName = (String)metricAttrIter.next();
       						String metricAttrValue = (String)metricAttrs.get(metricAttrName);
       						Double cellValue;
       						if ((metricAttrValue != null) && (!metricAttrValue.equals("")))
       						{
       							try
       							{
       								// Values that are not numbers become null rather than failing
       								// the whole request.
       								Double x = new Double(metricAttrValue);
       								cellValue = x;
       							} catch (Exception e)
       							{
       								cellValue = null;
       							}
       						} else
       						{
       							cellValue = null;
       						}

       						Logger.debug(this, "now going to create the labels for this metricAttr: " + getPropertyMetaName(modelQuery, metricAttrName) + "  value: " + cellValue + "  url: " + (String)urls.get(metricAttrName));
       						generateLabels(dto, nameVal, valueVal, cellValue, getPropertyMetaName(modelQuery, metricAttrName), dashboardContext.getLocale());
       						String nameLabel = dto.getNameLabel();
       						String valueLabel = dto.getValueLabel();

       						String metricAttrLabel = metricAttrName;
       						if (valueLabel != null)
       						{
       							// generateLabels ends each odd position with ": " and each even
       							// one with " ". A value label that is only a separator means the
       							// lookup produced nothing, so no value label is set.
       							if (": ".equals(valueLabel) || " ".equals(valueLabel))
       							{
       								valueLabel = null;
       							} else
       							{
       								// A label starting with ":" has an empty first part.
       								// substring(2) drops the ": " that follows it.
       								if (valueLabel.startsWith(":"))
       								{
       									valueLabel = valueLabel.substring(2);
           								
       								} else
       								{
       									// A label such as "Actual: 12.5 " splits into "Actual" and
       									// "12.5". The first part replaces the attribute name as
       									// the label. A label that does not start with ":" and
       									// contains no ":" gives a one-element array, so test[1]
       									// throws.
       									String[] test = valueLabel.split(":");
       									metricAttrLabel = test[0].trim();
       									valueLabel = test[1].trim();
       								}
       							}
       						}

       						// The property id joins the template name and the attribute name with
       						// no separator, so the same attribute under a different template
       						// becomes a separate column.
       						String propertyId = templateName + metricAttrName;

    						mdp.setPropertyObject(propertyId, cellValue, nameLabel, valueLabel, metricAttrLabel, "NUMERIC" , (String)urls.get(metricAttrName));

        					// we now need to compile a list of every unique property added to the mutable data point (need to know property names).
        					//   must check here and add to the columns in the modelSourceData object as well as to set all columns
        					//   to be represented even when not asked for.
        					
       						if (!metricColumns.contains(propertyId))
       						{
       							allColumns.add(propertyId);
       							metricColumns.add(propertyId);
       							dpProps.put(propertyId, new String[]{nameLabel, nameLabel});
       						}
       						
        					// do the run through to add the properties that aren't affected by this mdp.
        					for (int x = 0; x < dp.size(); x++)
        					{
        						MutableDataPoint tmpMdp = (MutableDataPoint)dp.get(x);
        						if (!tmpMdp.getPropertyIds().contains(propertyId))
        						{
        							tmpMdp.setPropertyObject(propertyId, null, nameLabel, null, metricAttrLabel, "NUMERIC" , null);
        						}
        					}						
       					}
       				}
       				
    				// do the run through to add the properties that aren't affected by this mdp.
    				for (int x = 0; x < metricColumns.size(); x++)
    				{
    					String pId = (String)metricColumns.get(x);
    					if (!mdp.getPropertyIds().contains(pId))
    					{
    						String[] tmpArray = (String[])dpProps.get(pId);
    						if (tmpArray != null)
    						{
    							mdp.setPropertyObject(pId, null, tmpArray[0], null, tmpArray[1], "NUMERIC", null);
    						}
    					}        					
    				}
    				
    				// now add the model to the list.
    				dp.add(mdp);        			
    			}// ok, got all of the values here.
    		} else
    		{
        		// In the older format each data point has one numeric property, under the
        		// METRIC_VALUE name.
        		allColumns.add(SPMQUERYVALUEVAR2);

    		
    			// iterate through the indicator requests.
    			for (int i = 0; i < parsedQueryVals.length; i++)
    			{
	    			// one call to the server for each requested cell.
	    			SPMProviderDTO dto = new SPMProviderDTO();
	    			HashMap varVals = (HashMap)parsedQueryVals[i];
	    			if (varVals == null)
	    			{
	    				continue;
	    			}
	    			dto.setVarVals(varVals);
	    			// DATEVAR holds a Long that parseQueryStringOld stored from the parsed date. A
	    			// slot left null by a skipped query is passed over above.
	    			Logger.debug(this, "going to call getSpmCellValue(" + (String)varVals.get(TEMPLATEVAR) + ", " + (String)varVals.get(PROJECTVAR) + ", " + (String)varVals.get(SCORECARDVAR) + ", " + (String)varVals.get(ELEMENTTYPEVAR) + ", " + (String)varVals.get(ELEMENTVAR) + ", " + (String)varVals.get(METRICATTRVAR) + ", " + ((Long)varVals.get(DATEVAR)).longValue() + ")");
	    			String value = port.getSpmCellValue(entityKey, (String)varVals.get(TEMPLATEVAR), (String)varVals.get(PROJECTVAR), (String)varVals.get(SCORECARDVAR), (String)varVals.get(ELEMENTTYPEVAR), (String)varVals.get(ELEMENTVAR), (String)varVals.get(METRICATTRVAR), (Long)varVals.get(DATEVAR));
	    			Logger.debug(this, "got back this value: " + value);
	    			dto.setValue(value);
	
	    			// now we note that sometimes we will have a url on this value.
	    			dto.setUrl((String)varVals.get(SPMQUERYURLSTRING));
	    			
	    			Logger.debug(this, "now going to create the labels.");
	    			generateLabelsOld(dto, value, nameVal, valueVal);
	
	
	    			// now put the value and the labels back into our datastructure.
	    			MutableDataPoint mdp = modelManager.createMutableDataPoint();
	    			
	    			Iterator nonMetricAttrIter = allColumns.iterator();
	    			String nameLabel = dto.getNameLabel();
		            String valueLabel = dto.getValueLabel();
	    			while(nonMetricAttrIter.hasNext())
	    			{
	    				String nonMetricAttr = (String)nonMetricAttrIter.next();
	                    if (TEMPLATEVAR.equals(nonMetricAttr)) 
	                    {
	                        mdp.setPropertyObject(TEMPLATEVAR, varVals.get(TEMPLATEVAR), null, null, this.getPropertyMetaName(modelQuery, TEMPLATEVAR), "STRING", null);						
	                    } else if (PROJECTVAR.equals(nonMetricAttr)) 
	                    {
	                        mdp.setPropertyObject(PROJECTVAR, varVals.get(PROJECTVAR), null, null, this.getPropertyMetaName(modelQuery, PROJECTVAR), "STRING", null);
	                    } else if (SCORECARDVAR.equals(nonMetricAttr)) 
	                    {
	                        mdp.setPropertyObject(SCORECARDVAR, varVals.get(SCORECARDVAR), null, null, this.getPropertyMetaName(modelQuery, SCORECARDVAR), "STRING", null);
	                    } else if (ELEMENTTYPEVAR.equals(nonMetricAttr)) 
	                    {
	                        mdp.setPropertyObject(ELEMENTTYPEVAR, varVals.get(ELEMENTTYPEVAR), null, null, this.getPropertyMetaName(modelQuery, ELEMENTTYPEVAR), "STRING", null);
	                    } else if (ELEMENTVAR.equals(nonMetricAttr)) 
	                    {
	                        mdp.setPropertyObject(ELEMENTVAR, varVals.get(ELEMENTVAR), null, null, this.getPropertyMetaName(modelQuery, ELEMENTVAR), "STRING", null);
	                    } else if (DATEVAR.equals(nonMetricAttr)) 
	                    {					
	                        mdp.setPropertyObject(DATEVAR, varVals.get(SPMQUERYDATESTRINGVAR), null, null, this.getPropertyMetaName(modelQuery, DATEVAR), "STRING", null);
	                    }
	    			}
		            
	                if ((value != null) && (!value.equals("")))
	                {
	        			Logger.debug(this, "created a MutableDataPoint with the value.");
	            		// The value string comes straight from the server. If it cannot be read as
	            		// a number, new Double throws, and the whole request ends up in the outer
	            		// catch block.
	            		mdp.setPropertyObject(SPMQUERYVALUEVAR2, new Double(value), nameLabel, valueLabel, this.getPropertyMetaName(modelQuery, SPMQUERYVALUEVAR2), "NUMERIC" , dto.getUrl());
	                } else
	                {
	        			// A missing or empty value is shown as 0 with no labels or link. The 2.4
	        			// path uses null in this case.
	        			mdp.setPropertyObject(SPMQUERYVALUEVAR2, new Double(0), null, null, this.getPropertyMetaName(modelQuery, SPMQUERYVALUEVAR2), "NUMERIC" , null);
	                }
	                dp.add(mdp);
    			}
    		}
    		
            // done.  ok, everything should be harvested.  now free up the space that we created on the server.
            if (!useBIDEntityKey)
            {
            	logoutSPM(entityKey, authenticationServicesURL);
            	Logger.debug(this, "logged off entitykey.");
            }

    		// all done here, add the dp array to the msd and send it back
    		msd.setDataPoints(dp);
    		msd.setFieldNames(allColumns);
    		return msd;
    		
    	} catch (Exception e)
    	{
    		Logger.log(this, e);
            // useBIDEntityKey is a field, so if an exception comes before it is set in this call,
            // it still holds the previous call's value. entityKey may also still be null at this
            // point.
            if (!useBIDEntityKey)
            {
            	logoutSPM(entityKey, authenticationServicesURL);
            	Logger.debug(this, "logged off entitykey.");
            }
    		throw new ProviderDataException("ProviderDataException: " + RB.getString("SPMProviderCreateNoModelCreatedCauses.txt", dashboardContext.getLocale()));
    	}

    } // end getSourceData
    

	private String getMissingValue()
	{
		// The value is looked up once and cached in a static field. A missing property is stored
		// as "", so the lookup is not repeated.
		if (MISSINGVALUE == null)
		{
			MISSINGVALUE = AppConfig.getInstance().getSPMQueryLabelMissingValue();
			if (MISSINGVALUE == null)
			{
				MISSINGVALUE = "";
			}
		}
		return MISSINGVALUE;
	}

	// adds a data point with an empty metric value to the list and puts the list into the modelSourceData object.
	
	private ModelSourceData getEmptySPMDataPoint(ArrayList dpList, ModelSourceData msd)
	{
        MutableDataPoint mdp = modelManager.createMutableDataPoint(); 
		// The property is added with a null value and METRIC_VALUE as its label.
		mdp.setPropertyObject(SPMQUERYVALUEVAR2, null, null, null, SPMQUERYVALUEVAR2, "NUMERIC", null);
		dpList.add(mdp);
        msd.setDataPoints(dpList);
        return msd;
	}
	
	private Object[] parseQueryString(String queryVal, DateFormat dtFormat, boolean useBIDEntityKey) throws ParseException
	{
		 // first split it by the delimiter
		 String[] queries= queryVal.split(SPMQUERYDELIM);
		 List returnDTOs = new ArrayList();
		 
		 // now, as long as there are at least seven variables for each call, create a dto of parameters for the web service call.
		 for (int i = 0; i < queries.length; i++)
		 {
			 String spmCall = queries[i];
			 if (spmCall.length() > 0)
			 {
				 String[] vars = spmCall.split(SPMQUERYVARDELIM);
				 // Queries with too few fields are skipped without an error. In the 2.4 path this
				 // leaves no gap in the result, so the output has fewer entries than the input.
				 if (vars.length < SPMQUERYVARCOUNT)
				 {
					 // not enough variables?  skip it.
					 Logger.debug(this, "wrong number of variables delimited in the query: " + spmCall);
				 } else
				 {
					 SPMCellValueDTO dto = new SPMCellValueDTO();
					 dto.setTemplateName(vars[0].trim());
					dto.setProjectName(vars[1].trim());
					dto.setScorecardName(vars[2].trim());
					dto.setElementTypeName(vars[3].trim());
					dto.setElementName(vars[4].trim());
					String metricAttrName = vars[5];
					if (metricAttrName != null)
					{
						 metricAttrName = metricAttrName.trim();
					}
					// this sets up a hashmap with a key for the metric attribute name, right now with a blank value assigned.  later, it
					// will be populated with the return set.

					if (metricAttrName != null)
					{
						 HashMap metricAttrs = new HashMap();
						 metricAttrs.put(metricAttrName, "");
						 dto.setMetricAttrValues(metricAttrs);
					}
					String testDate = vars[6].trim();
					Date convertedDate;
					
					// "#" stands for the current date. It is formatted back with the same pattern
					// so the display date matches what was written in the query.
					if (CURRENTDATE.equals(testDate))
					{
						convertedDate = new Date();
						testDate = dtFormat.format(convertedDate);

					} else
					{
						// A date that does not fit the pattern throws ParseException.
						// getSourceData reports this as an invalid query.
						convertedDate = dtFormat.parse(testDate);
					}
					dto.setDate(convertedDate.getTime());
					dto.setDisplayDate(testDate);
					
					if (metricAttrName != null)
					{
						 // the url, if given, follows the other variables.
						 
						 HashMap urls = new HashMap();
						 if (vars.length > SPMQUERYVARCOUNT)
						 {
							 // Only the eighth field is used as the url. Any fields after it are
							 // ignored.
							 urls.put(metricAttrName, vars[SPMQUERYVARCOUNT]);
							 dto.setUrls(urls);
						 }
					}
					
					dto.setSpmUrlLocation(SPMURLLOC);
					dto.setUseEntityKeyInURL(useBIDEntityKey);
					returnDTOs.add(dto);
				 }
			 }
		 }
		 return returnDTOs.toArray();
		 
		 
	}

	private void generateLabels(SPMCellValueDTO spmDTO, String nameVal, String valueVal, Double value, String metricAttrName, Locale locale)
	{
		// Label specifications are lists of tokens separated by "+". Each token is looked up
		// through labelLookup, and a token that matches nothing is copied as written.
		String[] nameVals = nameVal.split(SPMQUERYFORMATDELIM);
		String[] valueVals = valueVal.split(SPMQUERYFORMATDELIM);

		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < nameVals.length; j++)
		{
			sb.append(labelLookup(nameVals[j], spmDTO, value, metricAttrName, locale));
			sb.append(" ");
		}
		spmDTO.setNameLabel(sb.toString());
		
		sb = new StringBuffer();
		// Value-label tokens are read as pairs. Odd positions end with ": " and even ones with "
		// ", so "metricattribute+METRIC_VALUE" gives "Actual: 12.5 ". The split in getSourceData
		// depends on this layout.
		boolean odd = true;
		for (int j = 0; j < valueVals.length; j++)
		{
			sb.append(labelLookup(valueVals[j], spmDTO, value, metricAttrName, locale));
            sb.append(odd ? ": " : " ");
            odd = !odd;
		}
		spmDTO.setValueLabel(sb.toString());
	}

	private String labelLookup(String tmpLabel, SPMCellValueDTO spmDto, Double value, String metricAttrName, Locale locale)
	{
		// An exact match on METRIC_VALUE, ignoring case, gives the raw number, or the configured
		// missing-value text if the number is null.
		if (SPMQUERYVALUEVAR2.equalsIgnoreCase(tmpLabel))
		{
			if (value != null)
				return value.toString();
			else
				return getMissingValue();
		}

		String hmLookup = null;
        String tmpLabelLowerCase = tmpLabel.toLowerCase().trim();

        // The date token is matched with case kept, and it gives the date in epoch milliseconds,
        // not the display date. The other names are matched in lower case.
        if (DATEVAR.equals(tmpLabel.trim())) 
        {
        	hmLookup = Long.toString(spmDto.getDate());
        }
        else if (tmpLabelLowerCase.equals(TEMPLATEVAR)) 
        {
        	hmLookup = spmDto.getTemplateName();
        }
        else if (tmpLabelLowerCase.equals(PROJECTVAR)) 
        {
        	hmLookup = spmDto.getProjectName();
        }
        else if (tmpLabelLowerCase.equals(SCORECARDVAR)) 
        {
        	hmLookup = spmDto.getScorecardName();
        }
        else if (tmpLabelLowerCase.equals(ELEMENTTYPEVAR)) 
        {
        	hmLookup = spmDto.getElementTypeName();
        }
        else if (tmpLabelLowerCase.equals(ELEMENTVAR)) 
        {
        	hmLookup = spmDto.getElementName();
        }
        else if (tmpLabelLowerCase.equals(METRICATTRVAR)) 
        {
        	hmLookup = metricAttrName;
        }
        if (hmLookup != null)
		{
			return hmLookup;
		}
		
		String inParens;
		// check to make sure this string is formatted with numeric parameters.
		int po = tmpLabel.indexOf("(");
		int pc = tmpLabel.indexOf(")");
		// A token such as "COMMA12.2(METRIC_VALUE)" is read as a SAS format name applied to the
		// value. Only the first "(" and the first ")" are used.
		if ((po >= 0) && (pc > 0))
		{
			inParens = tmpLabel.substring(po + 1, pc);
		} else
		{
			inParens = null;
		}
		if (SPMQUERYVALUEVAR2.equalsIgnoreCase(inParens))
		{
			if (value == null)
			{
				return getMissingValue(); 
			}
			String formatName = tmpLabel.substring(0, po).trim();
			// If no format is found under that name, execution falls through and returns the token
			// text unchanged.
			SASNumericFormat fmt = (SASNumericFormat)SASNumericFormat.getInstance(formatName, locale);
			if (fmt != null)
			{
				Logger.debug(this, "formatting value with format: " + formatName + " with locale: " + locale.toString());
				return fmt.format(value);
			}
		} else
		{
			if (value != null)
			{
				if (SPMQUERYVALUEVAR2.equalsIgnoreCase(tmpLabel.trim()))
				{
					return value.toString();
				}
			} else
			{
				// If the value is null, any token that is not a known name and not a format call
				// is replaced by the missing-value text rather than copied as written.
				return getMissingValue();
			}
		}
		
		return tmpLabel;
	}
	
	private HashMap[] parseQueryStringOld(String queryVal, DateFormat dtFormat) throws ParseException
	{
		 // first split it by the delimiter
		 String[] queries= queryVal.split(SPMQUERYDELIM);
		 // Each slot lines up with its query's position in the input. Skipped or empty queries
		 // leave null slots.
		 HashMap[] spmCalls = new HashMap[queries.length];
		 // now, as long as there are at least seven variables for each call, create a hash map of parameters for the web service call.
		 for (int i = 0; i < queries.length; i++)
		 {
			 String spmCall = queries[i];
			 if (spmCall.length() > 0)
			 {
				 String[] vars = spmCall.split(SPMQUERYVARDELIM);
				 if (vars.length < SPMQUERYVARCOUNT)
				 {
					 // not enough variables?  skip it.
					 Logger.debug(this, "wrong number of variables delimited in the query: " + spmCall);
				 } else
				 {
					 HashMap hm = new HashMap();
					 hm.put(TEMPLATEVAR, vars[0].trim());
					 hm.put(PROJECTVAR, vars[1].trim());
					 hm.put(SCORECARDVAR, vars[2].trim());
					 hm.put(ELEMENTTYPEVAR, vars[3].trim());
					 hm.put(ELEMENTVAR, vars[4].trim());
					 hm.put(METRICATTRVAR, vars[5].trim());
					 Date convertedDate = dtFormat.parse(vars[6].trim());
					 hm.put(DATEVAR, new Long(convertedDate.getTime()));
					 hm.put(SPMQUERYDATESTRINGVAR, vars[6].trim());
					 spmCalls[i] = hm;
				 }
			 }
		 }
		 return spmCalls;
		 
		 
	}

	private void generateLabelsOld(SPMProviderDTO spmDTO, String value, String nameVal, String valueVal)
	{
		String[] nameVals = nameVal.split(SPMQUERYFORMATDELIM);
		String[] valueVals = valueVal.split(SPMQUERYFORMATDELIM);
		
		// the value label is built on a fresh buffer, after the name label.
		
		StringBuffer sb = new StringBuffer();
		HashMap hm = spmDTO.getVarVals();
		for (int j = 0; j < nameVals.length; j++)
		{
			sb.append(labelLookupOld(nameVals[j], value, hm));
			sb.append(" ");
		}
		spmDTO.setNameLabel(sb.toString());
		
		sb = new StringBuffer();
		for (int j = 0; j < valueVals.length; j++)
		{
			sb.append(labelLookupOld(valueVals[j], value, hm));
			sb.append(" ");
		}
		spmDTO.setValueLabel(sb.toString());
	}

	private String labelLookupOld(String tmpLabel, String value, HashMap hm)
	{
		// In the older path the value is a raw string. A format call on a non-numeric value
		// makes Double.valueOf throw. An empty value is formatted as 0.
		if (SPMQUERYVALUEVAR2.equalsIgnoreCase(tmpLabel))
		{
			return value;
		}
		String hmLookup;
        if (DATEVAR.equals(tmpLabel.trim())) 
        {
        	hmLookup = (String)hm.get(SPMQUERYDATESTRINGVAR); 
        } else
        {
        	// Tokens other than the date are looked up by their lower-case form among the parsed
        	// query keys, such as "project" or "metricattribute".
        	hmLookup = (String)hm.get(tmpLabel.toLowerCase().trim());
        }
        if (hmLookup != null)
		{
			return hmLookup;
		}
		
		String inParens;
		// check to make sure this string is formatted with numeric parameters.
		int po = tmpLabel.indexOf("(");
		int pc = tmpLabel.indexOf(")");
		if ((po >= 0) && (pc > 0))
		{
			inParens = tmpLabel.substring(po + 1, pc);
		} else
		{
			inParens = null;
		}
		if (SPMQUERYVALUEVAR2.equalsIgnoreCase(inParens))
		{
			String formatName = tmpLabel.substring(0, po).trim();
			SASNumericFormat fmt = (SASNumericFormat)SASNumericFormat.getInstance(formatName);
			if (fmt != null)
			{
				Logger.debug(this, "formatting value with format: " + formatName);
				return fmt.format(Double.valueOf((value == null || value.equals("")) ? "0" : value));
			}
		} else if (SPMQUERYVALUEVAR2.equalsIgnoreCase(tmpLabel.trim()))
		{
			return value;
		}
		
		return tmpLabel;
	}
	
	// checks whether the entity key can be used with the authentication service.  the result is cached per service url.
	private boolean isRemoteEntityKeyValid(String entityKey, String authenticationServicesURL)
	{
		// first test the hashmap

		AuthenticationServiceServiceLocator assl = new AuthenticationServiceServiceLocator();

		// The cache is static and keyed by service url, and holds the answer for the last entity
		// key checked against that url, followed by that key. "Y" means reconnect returned a
		// login, and "N" means it returned null or threw.
		String isOk = (String)remoteEKLookup.get(authenticationServicesURL);
		if (("Y" + entityKey).equals(isOk))
		{
			return true;
		} else if (("N" + entityKey).equals(isOk))
		{
			return false;
		}
		
		assl.setAuthenticationServiceEndpointAddress(authenticationServicesURL);
		try
		{
			AuthenticationService as = assl.getAuthenticationService();
			Logger.debug(this, "testing the entityKey with sss.");
			ClientLoginDTO dto = as.reconnect(entityKey);
			if (dto != null)
			{
				Logger.debug(this, "logged in ok.");
				remoteEKLookup.put(authenticationServicesURL, "Y" + entityKey);
				return true;
			} else
			{
				remoteEKLookup.put(authenticationServicesURL, "N" + entityKey);
				return false;
			}
		}
		catch (Exception e)
		{
			remoteEKLookup.put(authenticationServicesURL, "N" + entityKey);
			return false;
		}
	}
	
	// logs in to the authentication service with the user's credentials and gets an entity key to use during the session.
	// this happens if the shared entity key can't be used.
	private String getSPMEntityKey(UserContextInterface userContext, String authenticationServicesURL) throws ProviderDataException
	{
		
		AuthenticationServiceServiceLocator assl = new AuthenticationServiceServiceLocator();
		
		// set the port
		assl.setAuthenticationServiceEndpointAddress(authenticationServicesURL);
		try
		{
			AuthenticationService as = assl.getAuthenticationService();
				
			Logger.debug(this, "getting entityKey from sss web service.");
			
			Set privateCredentials = userContext.getPrivateCredentials();
			// The first identity of the user context supplies the user id. The password is taken
			// from the first private credential whose user id matches. If none matches, the
			// password stays empty and encryptCredential throws.
			UserIdentityInterface uii = (UserIdentityInterface)userContext.getIdentities().iterator().next();
			String userid = uii.getUserIdentity();
			String pw = "";
			for (Iterator it = privateCredentials.iterator(); it.hasNext();)
			{
				PFSCredential pfsc = (PFSCredential)it.next();
				if(userid.equals(pfsc.getUserId()))
				{
					pw = pfsc.getPassword();
					break;
				}
			}
			// the login method requires an encoded password.
			ClientLoginDTO dto = as.login(userid, encryptCredential(pw));
			SecurityDTO secDTO = dto.getSecurity();
			String entityKey = secDTO.getEntityKey();
			Logger.debug(this, "got an entityKey.");
			return entityKey;
		}
		catch (Exception e)
		{
			Logger.log(this, e);
			throw new ProviderDataException("ProviderDataException - authentication problem: " + e.getMessage());
		}
		
		
	}

	// looks up the spm uri and version from the solutions services contexts.  the spmurl location is also set for constructing url links.
	private void setSPMURIAndVersion(String authenticationServicesURL) throws ServiceException, RemoteException
	{
		// have we done this before for this server?
		
		int p = authenticationServicesURL.indexOf("/", authenticationServicesURL.indexOf("//") + 2);
		if ((SPMURI == null) || (!SPMURI.startsWith(authenticationServicesURL.substring(0, p))))
		{
			AuthenticationServiceServiceLocator assl = new AuthenticationServiceServiceLocator();
			assl.setAuthenticationServiceEndpointAddress(authenticationServicesURL);
			AuthenticationService as = assl.getAuthenticationService();
			ContextDTO[] cdtos = as.getContexts();
			Logger.debug(this, "trying to get spm uri, searching through " + cdtos.length + " contexts looking for: " + SPMSOFTWARECOMPONENTNAME);
			for (int i = 0; i < cdtos.length; i++)
			{
				if (SPMSOFTWARECOMPONENTNAME.equals(cdtos[i].getSoftwareComponentName()))
				{
					this.SPMURI = cdtos[i].getUri() + this.SPMSERVICENAME;
					try
					{
						Logger.debug(this, "going to try to convert specversion to long: " + (cdtos[i].getSpecVersion()));
						SPMVERSION = Double.parseDouble(cdtos[i].getSpecVersion().trim());
					} catch (Exception e)
					{
						// The version picks the call style in getSourceData. Any value below 2.4,
						// including this fallback of 1.0, makes the provider use one
						// getSpmCellValue call per cell.
						SPMVERSION = 1.0;	// if can't parse from services thing, just say its version 1.
						Logger.debug(this, "couldn't set specversion to long, set to 1.");
					}
					p = this.SPMURI.indexOf("SASScorecard");
					if (p > 0)
					{
						this.SPMURLLOC = this.SPMURI.substring(0, p + 12);
					}
					Logger.debug(this, "got it, set SPMURI to: " + SPMURI + "  and SPMVERSION to: " + SPMVERSION);
					break;
				}
			}
		}
	}


	// logs the entity key out of the authentication service.
	
	private void logoutSPM(String entityKey, String authenticationServicesURL) throws ProviderDataException
	{
		
		AuthenticationServiceServiceLocator assl = new AuthenticationServiceServiceLocator();
		
		// set the port
		assl.setAuthenticationServiceEndpointAddress(authenticationServicesURL);
		try
		{
			AuthenticationService as = assl.getAuthenticationService();
			SecurityDTO secDto = new SecurityDTO();
			secDto.setEntityKey(entityKey);
			as.logout(secDto);
		}
		catch (Exception e)
		{
			Logger.log(this, e);
			throw new ProviderDataException("ProviderDataException - logout problem: " + e.getMessage());
		}
		
		
	}
	
	// encodes the password for the login call.  a blank or missing password is an error.

	private String encryptCredential(String pw) throws ProviderDataException 
	{
		if (("".equals(pw)) || (pw == null))
		{
			throw new ProviderDataException("ProviderDataException - encryption problem: pw was blank or null");
		}
		String encryptedPw = pw;
		try
		{
			// The password is encoded with the "sas001" scheme of SasPasswordString before login.
			encryptedPw = SasPasswordString.encode("sas001", pw);
		}
		catch(Exception e)
		{
			Logger.log(this, e);
			throw new ProviderDataException("ProviderDataException - encryption problem: " + e.getMessage());
		}
		return encryptedPw;
	}

	// the query may span multiple lines, so remove carriage returns and line feeds (and double quotes, and collapse
	//    repeating spaces) before parsing.

	private String removeCRLF(String inString)
	{
		Logger.debug(this, "going to parse this string for crlf: " + inString);
		// The replacements run in order. Runs of spaces are collapsed first, then CRLF and then
		// lone LF are removed, and finally every double quote is dropped. A lone CR is kept. A
		// null input becomes "".
		inString = (inString != null ? inString.replaceAll("\\x20+", " ") : ""); // replace all repeating spaces with a single space.
		inString = (inString != null ? inString.replaceAll("\\r\\n", "") : "");
		inString = (inString != null ? inString.replaceAll("\\n", "") : "");
		inString = (inString != null ? inString.replaceAll("\"", "") : "");
		return inString;
	}
	
    
    
    
	
	
    /**
     * Implement to return the Id of the provider.
     */
    public String getId() {
        return myDataSourceDef != null ? myDataSourceDef.getId() : null;
    }

    
    /**
     * Implements property mapping support.
     */
    public boolean isPropertyMappingSupported() {
        return true;
    }

    
    /**
     * Builds default name mapping.
     */
    public String makeDefaultNameMapping(String propId) {
    	return NAME_PREFIX + propId;
    }


    /**
     * Builds default label mapping.
     */
    public String makeDefaultLabelMapping(String propId) {
    	return LABEL_PREFIX + propId;
    }
  
    /**
     * Builds default link mapping.
     */
    public String makeDefaultLinkMapping(String propId) {
    	return LINK_PREFIX + propId;
    }

	
    /**
     * Builds default universal name mapping.
     */
    @Override
    public String getUniversalDefaultNameMapping() {
    	return NAME;
    }
    
    
	/**
	 * Gets the path to the query editor tile.
	 */
	@Override
	public String getQueryEditorTile() {
		return "/tiles-components/spmQueryPane.jsp";
	}
	
	
	
	// this is an object to store information about a single spm cell request on a pre-2.4 server: the parsed query values,
	//    the value, the url and the labels.
	private class SPMProviderDTO
	{
		private HashMap hm;
		private String valueLabel;
		private String nameLabel;
		private String value;
		private String url;
		private HashMap getVarVals()
		{
			return hm;
		}
		private void setVarVals(HashMap hm)
		{
			this.hm = hm;
		}
		private String getNameLabel()
		{
			return nameLabel;
		}
		private void setNameLabel(String nameLabel)
		{
			this.nameLabel = nameLabel;
		}
		private String getValueLabel()
		{
			return valueLabel;
		}
		private void setValueLabel(String valueLabel)
		{
			this.valueLabel = valueLabel;
		}
		private String getValue()
		{
			return value;
		}
		private void setValue(String value)
		{
			this.value = value;
		}
		private String getUrl()
		{
			return url;
		}
		private void setUrl(String url)
		{
			this.url = url;
		}
		
	}
	
}
