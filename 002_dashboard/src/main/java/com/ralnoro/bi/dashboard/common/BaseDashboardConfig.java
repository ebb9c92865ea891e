package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.metadata.PropertySetter;
import com.ralnoro.bi.dashboard.metadata.SmartDashboard;
import com.ralnoro.bi.dashboard.persistence.DTOContainer;
import com.ralnoro.bi.dashboard.persistence.DTOObject;
import com.ralnoro.bi.dashboard.remotesvcs.DashboardDTOWebSvc;
import com.ralnoro.bi.dashboard.remotesvcs.LayoutElementDTOWebSvc;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.services.information.metadata.MetadataInterface;

import flex.messaging.io.BeanProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the base class for objects that represent a Dashboard.
 */
public class BaseDashboardConfig extends PersistedShadowedDashboardFrameworkEntity implements DTOContainer, MetadataUpdatingEntity {
	
	private static final long serialVersionUID 						   = 1L;
	
	private static final String COMMA									= ",";
	@SuppressWarnings("deprecation")
	private static Logger logger 	  							        = Logger.getLogger(BaseDashboardConfig.class);

	public static final boolean DEFAULT_FRAME_ON                      =  false; 

	private boolean indicatorFrameOn 									= 
		                                                                  DEFAULT_FRAME_ON;
	private List<ObjectLocation> indicatorDefinitionLocations 			= null;
	private LayoutElement rootLayoutElement 								= null;
    private List<Interaction> interactions                              = null;
    private List<ObjectLocation> runtimeDefinitionLocations             = null;
	private List<RuntimeDefinition> runtimeDefinitions                  = null;
    
    
    private ObjectLocation dashboardTemplateLocation                      = null;
    private DashboardTemplate dashboardTemplate                           = null;
    private String guid                                                   = null;
	private List<DashboardTextFormat> dashboardTextProperties 			= null;
	private boolean _hasPrompts											= false;  // will be filled during read/update from SD


   /**
    * Exclude the dashboardTemplateLocation property from Flex bean serialization.
    */
    static { 
        // Runs once per class load, before any instance is serialized to Flex clients.
        BeanProxy.addIgnoreProperty(BaseDashboardConfig.class, 
                                    "dashboardTemplateLocation");
       }

	/**
	 * Constructor.
	 */
	public BaseDashboardConfig()
	{
		super();
	}

	public void setIndicatorFrameOn(boolean indicatorFrameOn) {
		this.indicatorFrameOn = indicatorFrameOn;
	}

	public boolean getIndicatorFrameOn() {
		return this.indicatorFrameOn;
	}

	public void setIndicatorDefinitionLocations(List<ObjectLocation> locations) {
		this.indicatorDefinitionLocations = locations;
	}
	
	public List<ObjectLocation> getIndicatorDefinitionLocations() {
		return this.indicatorDefinitionLocations;
	}

	public void setRootLayoutElement(LayoutElement rootLayoutElement) {
		this.rootLayoutElement = rootLayoutElement;
	}

	public LayoutElement getRootLayoutElement() {
		return this.rootLayoutElement;
	}
    
    public List<Interaction> getInteractions() {
        return this.interactions;
    }
    
    public void setInteractions(List<Interaction> interactions) {
        this.interactions = interactions;
    }
    
    public List<ObjectLocation> getRuntimeDefinitionLocations() {
        return this.runtimeDefinitionLocations;
    }
    
    public void setRuntimeDefinitionLocations(List<ObjectLocation> locations) {
        this.runtimeDefinitionLocations = locations;
    }   
	
	public List<RuntimeDefinition> getRuntimeDefinitions() {
        return this.runtimeDefinitions;
    }

    public void setRuntimeDefinitions(List<RuntimeDefinition> runtimeDefs) {
        this.runtimeDefinitions = runtimeDefs;
    }   
	
	
    
    public void setDashboardTemplateLocation(ObjectLocation location) {
        this.dashboardTemplateLocation = location;
    }
    
    public ObjectLocation getDashboardTemplateLocation() {
        return this.dashboardTemplateLocation;
    }

    public void setDashboardTemplate(DashboardTemplate template) {
        this.dashboardTemplate = template;
    }
    
    public DashboardTemplate getDashboardTemplate() {
        return this.dashboardTemplate;
    }
    
    public void setGuid(String guid) {
        this.guid = guid;
    }
    
    public String getGuid() {
        return this.guid;
    }
    
	public List<DashboardTextFormat> getDashboardTextProperties() {
		return dashboardTextProperties;
	}

	public void setDashboardTextProperties(
			List<DashboardTextFormat> dashboardTextProperties) {
		this.dashboardTextProperties = dashboardTextProperties;
	}

	/**
	 * Returns whether a dashboard has a prompt converted from SD or not  
	 */
	public boolean hasPrompts()
	{
		return _hasPrompts;
	}
	
	/**
	 * Updates metadata with entity values.
     *
     * @param ctx - Application context information
     * @param metadata Metadata entity to update
	 */
	public void update(DashboardContext ctx, MetadataInterface metadata) 
	{		
		// Any metadata that is not a SmartDashboard is ignored without error.
		if ( null == metadata || !(metadata instanceof SmartDashboard) ) 
			return;		

		final LayoutElement root = getRootLayoutElement();
		// A missing root layout element stores 0; negative sizes are clamped to 0, e.g. width -5
		// stores "0".
		int _width  = null == root ? 0: root.getWidth();
			_width  = _width  < 0 ? 0: _width;
		int _height = null == root ? 0: root.getHeight();
			_height = _height < 0 ? 0: _height;
		
		// always store most up-to-date width/height props to SD
		SmartDashboard sd = (SmartDashboard) metadata;
		// Each property is set in its own try so one failure does not stop the others.
		try { 
			PropertySetter.setProperty(sd, SmartDashboard.PROPERTY_WIDTH, String.valueOf(_width)); 
		} catch(Exception e) { logger.warn("Failed to update the width property of smart dashboard.", e); }
		try { 
			PropertySetter.setProperty(sd, SmartDashboard.PROPERTY_HEIGHT, String.valueOf(_height)); 
		} catch(Exception e) { logger.warn("Failed to update the height property of smart dashboard.", e); }
		// update has prompts property
		if (interactions != null && interactions.size() > 0) 
			_hasPrompts = true;
		else 
			_hasPrompts = false;
		try { 
			PropertySetter.setProperty(sd, SmartDashboard.PROPERTY_HAS_PROMPTS, String.valueOf(_hasPrompts)); 
		} catch(Exception e) { logger.warn("Failed to update the hasPrompts property of smart dashboard.", e); }
		// update runtimes as well
        if (runtimeDefinitions != null) {
    	    String runtimes = buildPropertyRuntimes();		                     
            try {
                //Set runtimes property
                if (runtimes != null)
                    PropertySetter.setProperty(sd, SmartDashboard.PROPERTY_RUNTIMES, runtimes);
                else 
                    PropertySetter.setProperty(sd, SmartDashboard.PROPERTY_RUNTIMES, ""); // if all runtimes are removed, then reset it to empty list
            } catch(Exception e) { logger.warn("Failed to update the runtimes property of smart dashboard.", e); }
		}
	}
	/**
	 * This will return list of CSV Runtimes ids from existing saved mobile runtimes
	 */
	protected String buildPropertyRuntimes()
	{
		// Joins ids with commas, e.g. ids a, b, c give "a,b,c"; an empty list yields null.
		// Requires runtimeDefinitions to be non-null.
		String runtimes = null;
	    for (RuntimeDefinition rt : runtimeDefinitions)
	    {
	        runtimes = (null==runtimes) ? rt.getId() : runtimes+COMMA+rt.getId();
	    }
	    return runtimes;
	}
	
	
	/**
	 * Load the values to the bean from Metadata
	 * @param ctx 					- current request context
	 * @param metadata 				- persisted data in metadata
	 */
	public void read(DashboardContext ctx, MetadataInterface metadata) 
	{
		if ( null == metadata || !(metadata instanceof SmartDashboard) ) 
			return;

		SmartDashboard sd = (SmartDashboard) metadata;		
		_hasPrompts	= sd.hasPrompts();  
		// only the hasPrompts flag is read from the SD
	}
	
	
	
	/**
	 * Used by the web service to get a DashboardDTO object associated
	 * with this BaseDashboardConfig object.
	 * 
	 * @return DashboardDTO instance associated with this object.
	 */
	public DTOObject getDTO()
	{
		// Create and populate DashboardDTO.
		DashboardDTO dto = new DashboardDTO();
		dto.setId(this.getLocationKey());
		dto.setName(this.getName());
		
		dto.setIndicatorFrameOn(this.getIndicatorFrameOn());
		
		List<ObjectLocation> locations = this.getIndicatorDefinitionLocations();
		if (locations == null) {
			locations = new ArrayList<ObjectLocation>();
		}
		// A null location list becomes an empty array, never null, in the DTO.
		dto.setIndicatorLocations(locations.toArray(new ObjectLocation[0]));
		
		// The root element is wrapped even when null.
		dto.setRootLayoutElement(new LayoutElementDTO(this.getRootLayoutElement()));
		
		// Populate a list of string values to hold the indicator IDs.
		List<String> indicatorIds = new ArrayList<String>();
        for (ObjectLocation location : locations)
        {
            indicatorIds.add(location.getKey());
        }
        dto.setIndicatorIds(indicatorIds.toArray(new String[0]));
		
		return dto;
	}
	
	/**
	 * Used by the web service to get a DashboardDTOWebSvc object associated
	 * with this BaseDashboardConfig object.
	 * 
	 * @return DashboardDTOWebSvc instance associated with this object.
	 */
	public DashboardDTOWebSvc getDTOWebSvc()
	{		
		// Create and populate DashboardDTOWebSvc.
		DashboardDTOWebSvc dto = new DashboardDTOWebSvc();
		dto.setId(this.getId());
		dto.setName(this.getName());
		
		dto.setIndicatorFrameOn(this.getIndicatorFrameOn());
		dto.setTimestamp(this.getTimestamp());
		if(interactions != null){
		    dto.setInteractions(interactions.toArray(new Interaction[0]));
		}
		
		List<ObjectLocation> locations = this.getIndicatorDefinitionLocations();
		if (locations == null) {
			locations = new ArrayList<ObjectLocation>();
		}
		dto.setIndicatorLocations(locations.toArray(new ObjectLocation[0]));
		
		// Create and populate an array of LayoutElementDTOWebSvc.
		// The array contains hierarchically ordered LayoutElementDTOWebSvcs
		// that represent all the layout elements in their defined hierarchy.
		ArrayList<LayoutElementDTOWebSvc> layoutElementsList = new ArrayList<LayoutElementDTOWebSvc>();		
		LayoutElementDTO layoutElementDTO = new LayoutElementDTO(this.getRootLayoutElement());
		layoutElementsList = new ArrayList<LayoutElementDTOWebSvc>();
		// The root is added with parent index -1; every descendant points to its parent's position
		// in the flat list.
		makeLayoutElements(layoutElementDTO, -1, 0, layoutElementsList);		
		dto.setLayoutElements(layoutElementsList.toArray(new LayoutElementDTOWebSvc[0]));
		
		logger.debug("DashboardDTOWebSvc=" + dto.toString());
		
		// dump a list of LayoutElementDTOWebSvcs associated with current dto before returning it
		if (layoutElementsList.size() > 0)
		{
			logger.debug("List of LayoutElementDTOWebSvcs begin");
			Iterator<LayoutElementDTOWebSvc> iter = layoutElementsList.iterator();
			LayoutElementDTOWebSvc ledto;
			int i=0;
	        while(iter.hasNext()){
	        	ledto = iter.next();
				logger.debug(ledto.toString());
				i++;
	        }
	        logger.debug("List of LayoutElementDTOWebSvcs end");
		}	
		else
			logger.debug("LayoutElementDTOWebSvc=<null>");
		
		return dto;
	}
		
	/**
	 * Recursive method that populates a specific array with hierarchically ordered LayoutElementDTOWebSvc
	 * objects that represent all layout elements in their defined hierarchy. Each LayoutElementDTOWebSvc
	 * in the array contains a zero based parent index value that represents the position of parent layout
	 * element in the array.
	 * 
	 * @param layoutElementDTO - The LayoutElementDTO object to use in populating layout element DTO object.
	 * @param parentIndex A zero based parent index value that represents the position of the parent layout 
	 * element in the array.
	 * @param count - The count of the items in the array.
	 * @param list The list of LayoutElementDTOWebSvc array object to be populated.
	 */
	private void makeLayoutElements(LayoutElementDTO layoutElementDTO, int parentIndex, int count, ArrayList<LayoutElementDTOWebSvc> list) 
	{
		LayoutElementDTOWebSvc layoutElementDTOWebSvc = new LayoutElementDTOWebSvc();
		layoutElementDTOWebSvc.setWidth(layoutElementDTO.getWidth());
		layoutElementDTOWebSvc.setHeight(layoutElementDTO.getHeight());
		layoutElementDTOWebSvc.setX(layoutElementDTO.getX());
		layoutElementDTOWebSvc.setY(layoutElementDTO.getY());
		layoutElementDTOWebSvc.setName(layoutElementDTO.getName());
		layoutElementDTOWebSvc.setLayoutElementType(layoutElementDTO.getType());
		layoutElementDTOWebSvc.setHidden(layoutElementDTO.getHidden());
		layoutElementDTOWebSvc.setScaleFactor(layoutElementDTO.getScaleFactor());
		layoutElementDTOWebSvc.setFoldout(layoutElementDTO.isFoldout());
		layoutElementDTOWebSvc.setZoomXOverride(layoutElementDTO.getZoomXOverride());
		layoutElementDTOWebSvc.setZoomYOverride(layoutElementDTO.getZoomYOverride());
		if (layoutElementDTO.getExtendedAttributes() != null)
		{
			layoutElementDTOWebSvc.setExtendedAttributes(layoutElementDTO.getExtendedAttributes());		
		}
		if (layoutElementDTO.getIndicatorDefinitionLocation() != null)
		{
			layoutElementDTOWebSvc.setIndicatorDefinitionLocation(layoutElementDTO.getIndicatorDefinitionLocation());
		}
		layoutElementDTOWebSvc.setParentIndex(parentIndex);		
		
		list.add(layoutElementDTOWebSvc);
		LayoutElementDTO[] szLayoutElementChildren = layoutElementDTO.getChildren();
		// The index of the element just added is size - 1, which each child receives as its parent
		// index.
		count = list.size();
		if (szLayoutElementChildren != null)
		{
			// Children are visited depth-first in order, so a parent always precedes its
			// descendants in the list.
			for(int i=0; i<szLayoutElementChildren.length; i++){						
				makeLayoutElements(szLayoutElementChildren[i], count-1, count, list);
			}
		}
		
		return;
	}
}
