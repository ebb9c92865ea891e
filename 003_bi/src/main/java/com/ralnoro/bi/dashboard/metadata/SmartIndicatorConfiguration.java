package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.bi.dashboard.domain.IndicatorConfig;
import com.ralnoro.bi.dashboard.domain.MappingBinder;
import com.ralnoro.entities.GUID;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * SmartIndicatorConfiguration is a very simple ReportEntryInterface implementation
 * for indicator configuration metadata definitions.
 * 
 *
 */
public class SmartIndicatorConfiguration extends SmartDashboardFramework implements SmartIndicatorConfigurationInterface
{
	private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(SmartIndicatorConfiguration.class);
    private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.INDICATORCONFIGURATION;
    
    /**
     * Stored as a string property; only "true" in any letter case counts as set.
     */
    public static String PROPERTY_HAS_ALERTS = "hasAlerts";
    public static boolean PROPERTY_HAS_ALERTS_DEFAULT = false;

	/**
	 * Default Constructor
	 * @throws RemoteException
	 */
	public SmartIndicatorConfiguration() throws RemoteException
	{
	}
	
	/**
	 * Constructor with Pointer to Metadata Object
	 * @param t Pointer to Metadata Object  
	 * @throws RemoteException
	 */
	public SmartIndicatorConfiguration(Transformation t) throws RemoteException
	{
		super(t);
	}
	
	/**
	 * Constructor with TransformationImpl Metadata Object
	 * @param t TransformationImpl Metadata Object
	 * @throws RemoteException
	 */
	
	public SmartIndicatorConfiguration(TransformationImpl t) throws RemoteException
	{
		super(t);
	}
	
	/**
	 * Constructor with TransformationImpl_Stub
	 * @param t TransformationImpl_Stub Metadata Object
	 * @throws RemoteException
	 */
	public SmartIndicatorConfiguration(TransformationImpl_Stub t) throws RemoteException
	{
		super(t);
	}
	
	/**
     * Returns the TYPE_KEY of this metadata object.
     * 
     * @return the TYPE_KEY of this metadata object
     */
	@Override
    public DashboardUtil.TYPE_KEY getTypeKey()
	{
		return type_key;
	}

	/**
     * Returns the class responsible for this object type
     * 
     * @return the class that represents this object type
     */
	@Override
    public Class<?> getServiceObjectClass()
	{
		return OMRIndicatorConfigurationEntry.class;
	}
	
    /**
     * @return true if configuration has indicator with alerts.
     * 
     */
    public boolean hasAlerts()
    {
        try
        {
            String val = PropertySetter.getProperty(this,PROPERTY_HAS_ALERTS);
            // A missing property gives the default false; any other text also gives false.
            return val == null?PROPERTY_HAS_ALERTS_DEFAULT:"true".equalsIgnoreCase(val);
        }
        catch(Exception ignore)
        {
            
        }
        return PROPERTY_HAS_ALERTS_DEFAULT;
    }
		
    @Override
    protected Document fixImportedObjectContent(Document doc, String[] importedSystem, String[] currentSystem, Map<String, InputStream> inputStreamMap, ImportOperationInterface importOperator)
    {
        Document newDoc = null;
        String idefPath = null;
        
        try
        {
            idefPath = getPathUrl().toString();
            // The document is turned into an IndicatorConfig so its id can be replaced before it
            // is written out again.
            Object obj = MappingBinder.getInstance().unmarshall(SmartIndicatorConfiguration.class, doc);
            IndicatorConfig indConfig = (IndicatorConfig) obj;
            
            //generate a new id
            indConfig.setId(GUID.newGUID());
            
            newDoc = MappingBinder.getInstance().marshall(SmartIndicatorConfiguration.class, indConfig);
        }
        catch (Exception e)
        {
            // On failure newDoc stays null, so the caller keeps the original content and its old
            // id.
            logger.warn("Failed to recreate id of indicator config: " + idefPath);
        }
                
        return newDoc;
    }


	

}
