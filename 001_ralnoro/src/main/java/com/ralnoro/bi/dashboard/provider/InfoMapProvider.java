/*
 * Serves indicator model data from a business Information Map. The model query's string, up to its
 * first space, is the metadata key of the map to load. getSourceData loads the map and has
 * setupDataSelection turn its data items and filter items into a DataSelection, driven by the
 * query's auxiliary parameters. It then runs that selection through an OLAP adapter or, for
 * relational maps, a table adapter whose rows become data points via makeSourceDataPoint. Setup
 * reads and rewrites the auxiliary parameter list in place, so the role and filter choices made in
 * the editor round-trip through it. After each run the map's folder tree is rebuilt and kept for
 * the query editor, and adapters, connector, session attribute and lock are released in finally.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.MissingValues;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.model.AuxiliaryQueryParameter;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.model.MutableDataPoint;
import com.ralnoro.bi.dashboard.param.ParamNameValue;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.InformationMapFactory;
import com.ralnoro.iquery.metadata.business.MapFolder;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.OlapItem;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An <code>InfoMapProvider</code> instance allows the user to use a Business Information
 * Map as a data source. The <code>InfoMapProvider</code> turns a Business Information
 * Map into a data selection using the following rules:
 * 
 * <ul>
 * <li>{@link com.ralnoro.iquery.metadata.business.DataItem}
 * objects in the Information Map are included in the data selection.
 * Relational maps include only the query's visible columns; OLAP maps
 * place the items by the roles stored in the "ROLES" auxiliary parameters.</li>
 * <li>{@link com.ralnoro.iquery.metadata.business.FilterItem}
 * objects in the Information Map are treated as filter objects. Filter
 *  objects without prompts or with all prompts resolved  
 *  automatically are offered to the user; the visible ones are applied
 *  to the query prior to data retrieval.</li>
 * <li>In relational data sources, the number of
 * observations is limited to the data point limit.</li>
 * <li>No analysis tasks are applied to the data selection.</li>
 * <li>No sort order is applied to the data selection.</li>
 * </ul>
 */
public class InfoMapProvider extends AbstractProvider {
	
	/**
	 * Role values stored as the value of auxiliary parameters in the ROLES group; setRole matches
	 * these three case-insensitively to place an OLAP item as a column, row or background result
	 * item.
	 */
	public static final String COLUMN_ROLE		 = "COLUMN_ROLE";
	public static final String ROW_ROLE			 = "ROW_ROLE";
	public static final String BACKGROUND_ROLE	 = "BACKGROUND_ROLE";
	/**
	 * Marks an OLAP item with no placement. setRole still adds the item as a business item but
	 * gives it no result role. setRole also writes a parameter with this value for items that have
	 * no known role yet.
	 */
	public static final String NO_ROLE           = "NO_ROLE";


	/**
	 * Replaced at the end of each getSourceData run that gets past loading the map, so it reflects
	 * the map of the most recent call on this instance.
	 */
	private TreeNode fieldTreeRootFolder = null;
	private String proxyHost = null;
	private int proxyPort = -1;
	private JDBCDataSourceDef myDataSourceDef = null;
	private DashboardServices svcs = null;
	/**
	 * Taken from the data source definition in init; when true, getSourceData swaps in the admin
	 * dashboard context before loading the map and running the query.
	 */
	private boolean alwaysConnectAsAdminUser = false;	
	
	/**
	 * Initializes the <code>InfoMapProvider</code> instance.
	 * 
	 * @param dataSourceDef The <code>JDBCDataSourceDef</code> instance
	 * that provides the location of the Information Map.
	 * @throws ProviderInitException
	 */
	@Override
	public void init(IndicatorModelManager modelManager,DataSourceDef dataSourceDef)
		throws ProviderInitException {
		
		// The base class runs first; the null and type checks below then reject anything but a
		// JDBCDataSourceDef with ProviderInitException.
		super.init(modelManager,dataSourceDef);
		
		svcs = DashboardServices.getInstance();
		if(dataSourceDef == null)
			throw new ProviderInitException("Can't init InfoMapProvider with a null dataSourceDef");
		
		if(!(dataSourceDef instanceof JDBCDataSourceDef))
			throw new ProviderInitException("dataSourceDef: " + dataSourceDef.getName() + " not instanceof InfoMapDataSourceDef");
		// Reads the definition back through getDataSourceDef rather than using the argument
		// directly.
		myDataSourceDef = (JDBCDataSourceDef)getDataSourceDef();
		if(myDataSourceDef != null) {
			Boolean b = myDataSourceDef.getAlwaysConnectAsAdminUser();
			// A null flag in the definition leaves the field at its current value, which is false
			// on a fresh instance.
			alwaysConnectAsAdminUser = (b != null) ? b.booleanValue() : alwaysConnectAsAdminUser;
		}
	}
	
	/**
	 * Returns the <code>JDBCDataSourceDef</code> class
	 * that defines contextual information for <code>InfoMapProvider</code> instances.
	 * This is used to create a <code>JDBCDataSourceDef</code> instance for use with the
	 * <code>init</code> method.
	 * 
	 * @return The <code>JDBCDataSourceDef</code> class, or null if it can't be loaded.
	 */
	@Override
	public Class getDataSourceDefClass() {
		try {
			// Loaded by name; any failure is logged and null is returned instead of an exception
			// being thrown.
			return (Class.forName("com.ralnoro.bi.dashboard.provider.JDBCDataSourceDef"));
		} catch (Exception e) {
			Logger.log(this,e);
			return null;
		}
	}
	
	/**
	 * The name of the JDBC mapping.xml file
	 * 
	 * @return The mapping.xml file name
	 */
	@Override
	public String[] getMapping(){
		return new String[] { "JDBCDataSourceDefMapping.xml" };
	}
	
	/**
	 * Returns the tile used to edit the query.
	 */
	@Override
	public String getQueryEditorTile() {
		return "/tiles-components/infomapQueryPane.jsp"; 
	}
	
	/**
	 * Returns the localized name of the data source, or null if there is none.
	 */
	public String getProviderName(Locale locale) {
		return ((myDataSourceDef != null) ? myDataSourceDef.getName(locale) : null);
	}
	
	/**
	 * Returns the localized description of the data source, or null if there is none.
	 */
	public String getProviderDescription(Locale locale) {
		return ((myDataSourceDef != null) ? myDataSourceDef.getDescription(locale) : null);
	}
	
	/**
	 * Runs the query against the Information Map and returns its data.
	 */
	@Override
	public ModelSourceData getSourceData(ModelQuery query, 
					ParamResolver paramResolver,DashboardContext ctx) 
		throws ProviderDataException{
		
		// Messages from earlier runs are cleared so that only this run's errors reach the editor.
		query.clearMessages();
		ModelSourceData sourceData = null;
		BusinessQueryToTableModelAdapter adapter = null;
		SessionContextInterface sessCtx = null;
		Object lock = null;
		BusinessQueryToOLAPDataSetAdapter olapAdapter = null;
		QueryConnector connector = null;
		
		try {
	        DashboardServices dboardServices = DashboardServices.getInstance();
			// A null query string ends the call with null and no message.
			String iMapPath = getQueryString(ctx,query);
			
			if (iMapPath == null){
				return null;// query string is null
			}
			
			// Swapping ctx here means the map lookup, the session used for the query and the
			// session lock all come from the admin context.
			if(alwaysConnectAsAdminUser){
				ctx = dboardServices.getAdminDashboardContext();
			}
			
			// Everything after the first space is dropped, e.g. "Sales Map extra" yields the key
			// "Sales"; a key that is then blank returns null with no message.
			iMapPath = iMapPath.trim();
			int firstSpacePos = iMapPath.indexOf(" ");
			HashMap roleMap = null;
			if (firstSpacePos != -1) {
				// only the text before the first space is the map key
				String roleString = iMapPath.substring(firstSpacePos);
				iMapPath = iMapPath.substring(0,firstSpacePos);
			}			
			String key = iMapPath;
			if (key == null||key.trim().length() == 0) {
				return null;
			}
			
			if (ctx == null) throw new ProviderDataException("Can't run InformationMap: " + key + " with null DashboardContext");
			// Returns null without a message when the key does not resolve to an Information Map.
			InformationMap infoMap = getInformationMap(key,query,ctx);
			if (infoMap == null){
				return null;
			}
			
			// The list is handed to setupDataSelection, which edits it in place, and is then
			// stored on the result; a null list is replaced so later loops need no null checks.
			List auxRoleParams = query.getAuxiliaryQueryParameters();
			if (auxRoleParams == null) {
				auxRoleParams = new ArrayList();
			}
			// Field names are the labels of all data items in the map, not only the selected ones,
			// and they are set only on relational results.
			ArrayList colNames = getFieldNames(infoMap);
			Logger.debug(this, "Got InformationMap: " + infoMap.getLabel());
			DataSelection dataSelection = null;
			dataSelection = DataSelectionFactory.newDataSelection(infoMap);
			
			if(dataSelection == null) return null;
			
			Logger.debug(this, "Created dataSelection: " + dataSelection.getLabel());
			ArrayList paramsUsed = new ArrayList();
			// Returns item id to expression type and fills paramsUsed with the prompt values
			// chosen; the data point limit becomes the observation cap for relational maps.
			Map colNameToTypeMap = setupDataSelection(query,paramResolver,infoMap,auxRoleParams,dataSelection,getDataPointLimit(),paramsUsed,ctx);
			TreeNode rootTree = null;
			Logger.debug(this, "setupDataSelection complete");
	       	// The policy is given only to the relational adapter; the OLAP path does not use it.
	       	RetrievalPolicy retrievalPolicy = new RetrievalPolicy();
	        retrievalPolicy.setPolicyValue(0);
	        retrievalPolicy.getConnectionConfiguration().setConnectionLifetime(0);
			Logger.debug(this, "retrivalPolicy ready");		
			// isOLAP chooses both the adapter used below and the default image of the field tree.
			boolean isOLAP = infoMap.getStructure().isOLAP();
			sessCtx = ctx.getSessionContext();
			// One connector is created per call and closed with the session context in finally.
			connector = new QueryConnector();
			
			try {
				if (isOLAP) {
					try {
						olapAdapter = new BusinessQueryToOLAPDataSetAdapter();
						olapAdapter.setConnection(connector);
						olapAdapter.setModel(dataSelection);
						olapAdapter.executeQuery();
						// OLAP failures become query messages here and leave sourceData null, so
						// the call still returns an empty result with the field tree built.
						sourceData = OLAPHelper.getSourceData(this, olapAdapter, query,ctx.getLocale());
					} catch (ArrayIndexOutOfBoundsException aioobe) {
						query.addMessage(DashboardUtil.getLocalizedString("model.editor.preview.error.txt",ctx.getLocale()));
					} catch (Exception ex) {
						query.addMessage(getExceptionMessage(ex));
					}
							
				} else {
					adapter = new BusinessQueryToTableModelAdapter(dataSelection, connector, retrievalPolicy,true);
					// hold the session lock while infoMapProcessing is set; both are released in finally
					lock = sessCtx.lock("com.ralnoro.bi.dashboard.provider.InfoMapProvider");	
					Boolean b = (Boolean) sessCtx.getAttribute("infoMapProcessing");
					Logger.debug(this, "infoMapProcessing: " + b);
					adapter.setFormattedDataUsed(true);
					sessCtx.setAttribute("infoMapProcessing", b);
					Logger.debug(this, "is formatted data returned: " + adapter.isFormattedDataUsed());
							
					int rowCount = adapter.getRowCount();
					Logger.debug(this, "rowCount: " + rowCount);
					int columnCount = adapter.getColumnCount();
					Logger.debug(this, "columnCount: " + columnCount);
							
					// Maps each result column name to its index so makeSourceDataPoint can find
					// the name, label and link columns mapped for a property; a column whose
					// trimmed name is "Name" becomes the fallback name column.
					HashMap colNamesToPosMap = new HashMap();
					int defaultNamePos = -1;
					for (int i = 0; i < adapter.getColumnCount(); i++) {
						String colName = adapter.getColumnName(i);
						Logger.debug(this, "Column name: " + colName);
						colNamesToPosMap.put(colName, new Integer(i));
						if (colName != null && colName.trim().equals("Name")) {
							defaultNamePos = i;
						}
					}
							
					ArrayList dataPoints = new ArrayList();
					int numDataPoints = adapter.getRowCount();
					int maxDataPoints = getDataPointLimit();
					// Rows beyond the data point limit are dropped, e.g. 750 rows with a limit of
					// 500 give 500 data points.
					numDataPoints = (numDataPoints > maxDataPoints) ? maxDataPoints : numDataPoints;
					for (int i=0; i<numDataPoints; i++) {
						MutableDataPoint mDP = makeSourceDataPoint(query,adapter,colNamesToPosMap,colNameToTypeMap,i,defaultNamePos);
						dataPoints.add(mDP);
					}
					
					sourceData = new ModelSourceData();
					sourceData.setFieldNames(colNames);
					sourceData.setDataPoints(dataPoints);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// inform user
				String eMsg = getExceptionMessage(e);
				query.addMessage(eMsg);				
			}
			
			// The tree uses the auxiliary parameters as setupDataSelection left them, so the
			// EDITOR_QUERY_FILTER entries it rebuilt decide which filter items appear.
			rootTree = getRootTreeFolder(infoMap,auxRoleParams,ctx);
			rootTree.setDefaultImage((isOLAP) ? "InformationMapOLAP.gif" : "InformationMapRelational.gif");
			setFieldTreeRootFolder(rootTree);
			
			// An empty point list means callers never see null data points after a reported
			// failure.
			if (sourceData == null) {
				sourceData = new ModelSourceData();
				sourceData.setDataPoints(new ArrayList());
			}
			sourceData.setAuxiliaryParameters(auxRoleParams);
			sourceData.setParamsUsed(paramsUsed);      
		} catch (Exception e) {
			Logger.log(this,e);
			String eMsg = getExceptionMessage(e);
			String msg = RB.getString("model.editor.noinfomap.txt", ctx.getLocale()) + "<br><i>" + eMsg + "</i>";
			
	        query.addMessage(msg);
	        throw new ProviderDataException("ProviderDataException: " + eMsg);
		} finally {
			// Each resource is closed in its own try, so one failed close does not skip the rest;
			// the lock is released last, after the session attribute is removed.
			if (adapter != null) {
				try {
					adapter.close();
				} catch (ExecutionException e) {
					Logger.log(this,e);
				}
			}
			if (olapAdapter != null) {
				try {
					olapAdapter.close();
				} catch (Exception e) {
					Logger.log(this,e);
				}
			}
			if (connector != null) {
				try {
					connector.close(sessCtx);
				} catch (Exception e) {
					Logger.warn(this,"Exception closing queryConnector: " + e.getMessage());
					Logger.debug(this,"",e);
				}
			}
			if (sessCtx != null) {
				try {
					Logger.debug(this, "sessCtx: " + sessCtx.getAttribute("infoMapProcessing"));
					// The attribute is removed whenever a session context was obtained, on both
					// the OLAP and the relational path.
					sessCtx.removeAttribute("infoMapProcessing");
					// lock is non-null only on the relational path, once sessCtx.lock has
					// returned.
					if (lock != null) {
						sessCtx.unlock(lock);
					}
				} catch (RemoteException ex) {
					Logger.log(this,ex);
				}
			}			
		}
        return sourceData;
	}
		
	/**
	 * Builds one data point for the given row, with one property per result column, all added to a
	 * fresh point from the model manager.
	 */
	private MutableDataPoint makeSourceDataPoint(ModelQuery query, BusinessQueryToTableModelAdapter adapter,
						Map colNameToPosMap, Map colNameToTypeMap, int row, int defaultNamePos) {
		Logger.debug(this, "makeSourceDataPoint");
		
		MutableDataPoint dp = getModelManager().createMutableDataPoint();
		// Columns are walked in adapter order, and each property is keyed by its raw column name.
		int cCount = adapter.getColumnCount();
		Logger.debug(this, "Looping through " + cCount + " columns");

		for (int i = 0; i < cCount; i++) {
			String metaName = adapter.getColumnName(i);
			Logger.debug(this, "Examining column: " + metaName);
	
			// A column named exactly as the universal default name mapping becomes the name
			// fallback for itself and for the later columns of this row.
			if (metaName.equals(getUniversalDefaultNameMapping())) {
				defaultNamePos = i;
			}

			String fieldType = null;
			Class fieldClass = adapter.getUnformattedColumnClass(i);
			// Only columns whose unformatted class is Double are tagged numeric; other classes
			// leave fieldType null.
			if (fieldClass != null && fieldClass.getName().equals("java.lang.Double")) {
				fieldType = "numeric";
			}

			Integer type = null;
			if (type != null && type.intValue() == Types.NUMERIC) {
				fieldType = "numeric";
			}
			
			Object val = adapter.getUnformattedValueAt(row, i);
			// Missing values from the adapter are stored as null.
			if (val instanceof MissingValues) {
				val = null;
			}

			String directName = null;
			// The property's name comes from its mapped name column when that column exists in the
			// result, else from the default name column. Both are read as formatted values cast to
			// String, so a formatted value of another type fails the cast.
			String directNameField = getPropertyNameMapping(query,metaName);
			Integer directNamePos = (Integer)colNameToPosMap.get(directNameField);
			if (directNamePos != null) {
				directName = (String)adapter.getFormattedValueAt(row, directNamePos.intValue());
			}
			if (directName == null && defaultNamePos > -1) {
				directName = (String)adapter.getFormattedValueAt(row, defaultNamePos);
			}
			
			String label = null;
			// Without a mapped label column in the result, the label is the column's own formatted
			// value.
			String directLabelField = getPropertyLabelMapping(query,metaName);
			Integer directLabelPos = (Integer)colNameToPosMap.get(directLabelField);
			if (directLabelPos != null) {
				label = (String)adapter.getFormattedValueAt(row, directLabelPos.intValue());
			}
			else {
				label = (String)adapter.getFormattedValueAt(row, i);
			}
			
			String linkUrl = null;
			// With no mapped link column in the result, the link stays null.
			String linkUrlField = getPropertyLinkMapping(query,metaName);
			Integer linkFieldPos = (Integer)colNameToPosMap.get(linkUrlField);
			if (linkFieldPos != null) {
				linkUrl = (String)adapter.getFormattedValueAt(row, linkFieldPos.intValue());
			}
			
			// The raw column name stays as the property id, while the meta name may be remapped
			// for the query.
			String id = metaName;
			metaName = getPropertyMetaName(query,metaName);
			Logger.debug(this, "setting property with directName: " + directName + ", val: " + val);
			dp.setPropertyObject(id, val, directName, label, metaName, fieldType, linkUrl);
		}
		
		return dp;
	
	}
	
	/**
	 * Returns null for a null map, and also when the root folder can't be read, since
	 * MetadataException is only printed.
	 */
	private TreeNode getRootTreeFolder(InformationMap map,List auxRoleParams,DashboardContext ctx) {
		
		if(map == null) return null;
		
		MapFolder rootMapFolder = null;  
		TreeNode rootTreeFolder = null;  
		
		try {
			rootMapFolder = map.getRootMapFolder();
			rootTreeFolder = getTreeFolder(rootMapFolder,auxRoleParams,ctx);
		} catch (MetadataException e) {
			e.printStackTrace();
		}
		return rootTreeFolder;
	}
	
	/**
	 * Builds the tree recursively: the folder's own items first, then one child per subfolder,
	 * each built the same way.
	 */
	private TreeNode getTreeFolder(MapFolder node,List auxRoleParams,DashboardContext ctx) throws InvalidIDException {
		TreeNode root = new TreeNode(node.getLabel(),node.getLabel());
		root.setTitle(node.getLabel());
		List items = node.getItems();
		Iterator itor = items.iterator();
		while (itor.hasNext()) {						
			boolean isValidItem = true;
			BusinessItem item = (BusinessItem)itor.next();
			TreeNode itemNode = new TreeNode(item.getID(), item.getLabel());
			itemNode.setDescription(item.getDescription());
			
			// Data items are always shown, with the image set by the item's structure. A column
			// item with aggregate usage shows as a measure and other columns as categories.
			// Dimension, level and hierarchy items get their OLAP images.
			if(item instanceof DataItem){
				itemNode.setTitle(DashboardUtil.getLocalizedString("infomap.role_column.tooltip.txt",ctx.getLocale()));
				itemNode.setDefaultImage("CategoryItemType.gif");
				if (StructureOfDataItem.STRUCTURE_COLUMN == ((DataItem)item).getStructure()) {
					itemNode.setDefaultImage(DataItemActionType.USAGE_AGGREGATE == ((DataItem)item).getUsage() ? "MeasureItemType.gif" : "CategoryItemType.gif");
				} else if (StructureOfDataItem.STRUCTURE_MEASURE == ((DataItem)item).getStructure()) {
					itemNode.setDefaultImage("MeasureItemType.gif");
				}
				if (StructureOfDataItem.STRUCTURE_DIMENSION == ((DataItem)item).getStructure()) {
					itemNode.setDefaultImage("OLAPDimension.gif");
				}
	
				if (StructureOfDataItem.STRUCTURE_LEVEL == ((DataItem)item).getStructure()) {
					itemNode.setDefaultImage("OLAPLevel.gif");
				}
				if (StructureOfDataItem.STRUCTURE_HIERARCHY == ((DataItem)item).getStructure()) {
					itemNode.setDefaultImage("OLAPHierarchy.gif");
				}
			}
			
			// Filter items are shown only when some auxiliary parameter key equals the filter id,
			// ignoring case, in any group.
			if(item instanceof FilterItem){
				itemNode.setTitle(DashboardUtil.getLocalizedString("infomap.role_filter.tooltip.txt",ctx.getLocale()));
				itemNode.setDefaultImage("Filters.gif");
				isValidItem = false;
				
				Iterator selectedFiltersIter = auxRoleParams.iterator();  
				while (selectedFiltersIter.hasNext()){
					AuxiliaryQueryParameter auxQueryParam = (AuxiliaryQueryParameter)selectedFiltersIter.next();
					if(item.getID().equalsIgnoreCase(auxQueryParam.getKey())){
						isValidItem = true;
					}
				}
			}
			if(isValidItem){
				root.add(itemNode);
			}
		}
		
		// Subfolders are added even when empty; the check below only greys such a folder out.
		items = node.getSubfolders();
		itor = items.iterator();
		while (itor.hasNext()) {
			MapFolder item = (MapFolder)itor.next();
			root.add(getTreeFolder(item,auxRoleParams,ctx));
		}
		
		// A folder with no shown items and no subfolders gets the disabled folder image.
		if(!root.children().hasMoreElements()){	
			root.setDefaultImage("folderDisabled.gif");
		}
		
		return root;
	}
	
	private void setFieldTreeRootFolder(TreeNode fieldTreeRootFolder) {
		this.fieldTreeRootFolder = fieldTreeRootFolder;
	}
	
	/**
	 * @return my fieldTreeRootFolder folder.
	 */
	public TreeNode getFieldTreeRootFolder() {
		return fieldTreeRootFolder;
	}

	/**
	 * Finds the Information Map the model query names, as getSourceData does: the query string
	 * up to its first space is the map key.
	 * @return the map, or null when the query names none
	 */
	public InformationMap getInformationMap(IndicatorModelConfig modelConfig, ModelQuery query, DashboardContext ctx) throws ProviderDataException {
		return findInformationMap(query, ctx);
	}

	/**
	 * Parses the key the same way getSourceData does but uses ctx as given, with no admin context
	 * swap. A blank query string returns null, and any lookup failure is wrapped with its cause.
	 */
	private InformationMap findInformationMap(ModelQuery query, DashboardContext ctx) throws ProviderDataException {
		String iMapPath = getQueryString(ctx, query);
		if (iMapPath == null || iMapPath.trim().length() == 0) {
			return null;
		}
		iMapPath = iMapPath.trim();
		int firstSpacePos = iMapPath.indexOf(" ");
		if (firstSpacePos != -1) {
			iMapPath = iMapPath.substring(0, firstSpacePos);
		}
		try {
			return getInformationMap(iMapPath, query, ctx);
		} catch (Exception e) {
			throw new ProviderDataException("Can't get InformationMap: " + iMapPath, e);
		}
	}

	/**
	 * The folder tree of the Information Map the model query names; filter items are shown only
	 * when an auxiliary parameter selects them.
	 * @return the root folder, or null when the query names no map
	 */
	public TreeNode getRootTreeFolder(ModelQuery query, List<AuxiliaryQueryParameter> auxRoleParams, DashboardContext ctx) throws ProviderDataException {
		// A null list becomes an empty one, so no filter items are shown; otherwise a copy of the
		// list is passed.
		ArrayList auxParams = (auxRoleParams == null) ? new ArrayList() : new ArrayList(auxRoleParams);
		return getRootTreeFolder(findInformationMap(query, ctx), auxParams, ctx);
	}
	
	/**
	 * Get the labels of the map's data items
	 * @param map
	 * @return the labels, or null if there are none
	 */
	private ArrayList getFieldNames(InformationMap map) {
		if(map == null) return null;
		
		// Labels come in the order getObjects returns the data items; a null result from it yields
		// null rather than an empty list.
		List dataItems = map.getObjects(0,DataItem.class);
		
		if(dataItems == null) return null;
		ArrayList fieldNames = new ArrayList();
		Iterator itor = dataItems.iterator();
		while(itor.hasNext()){
			DataItem item = (DataItem) itor.next();			
			String name = item.getLabel();
			fieldNames.add(name);
		}
		return fieldNames;

	}
	
	/**
	 * True when any parameter's key equals the item id exactly, whatever the parameter's group or
	 * value; a null list or id gives false.
	 */
	private boolean doesItemHaveRole(String item, List auxRoleParams){
		if(auxRoleParams == null || item == null) return false;
		
		Iterator itor = auxRoleParams.iterator();
		while(itor.hasNext()){
			AuxiliaryQueryParameter auxParam = (AuxiliaryQueryParameter) itor.next();
			String key = auxParam.getKey();
			if(item.equals(key)) return true;
		}	
		return false;
	}
	
	/**
	 * Exact id match against a list of business items; null entries and null ids are skipped, and
	 * an item whose getID throws is logged and counted as no match.
	 */
	private boolean selectionHasItem(List items,String itemId){
		if(items != null){
			for(Iterator itemsItor = items.iterator();itemsItor.hasNext();){
				BusinessItem item = (BusinessItem)itemsItor.next();
				if(item != null){
					try{
						String id = item.getID();
						if(id != null){
							if(id.equals(itemId))
								return true;
						}
					}catch(Exception e){
						Logger.log(this,e);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Configures dataselection from the map and the auxiliary parameters, which it edits in place.
	 * For OLAP maps it drops stale role entries, seeds defaults, orders the items and places them
	 * by role. For both kinds of map it decides which filter items are eligible and visible and
	 * applies the visible ones. Returns item id to expression type for the items it added.
	 */
	private Map setupDataSelection(ModelQuery modelQuery,ParamResolver paramResolver,InformationMap map, List auxRoleParams,DataSelection dataselection, int maxObs,List paramsUsed,DashboardContext ctx) throws Exception {
		HashMap roleMap = new HashMap();
		Governing govenor = dataselection.newGoverning();
		
		boolean isOLAP = map.getStructure().isOLAP();
		// Only relational selections get the observation cap; OLAP selections are not limited
		// here.
		if(!isOLAP)
			govenor.setOutputObservations(maxObs);
		
		Logger.debug(this, "Governor created");
		
		//cache column name to expression type.
		HashMap colNameToTypeMap = new HashMap();
		List dataItems = map.getObjects(0,DataItem.class);
		List filterItems = map.getObjects(0,FilterItem.class);
		DataItemReference reference = null;
		
		//Clean up any aux params whose items are no longer in the map
		boolean auxParamsChanged = false;		
		if(isOLAP){
			int auxRoleParamsIndx = 0;
			// The index is not advanced after a removal, because the next entry shifts into the
			// same slot; an entry survives only if its key is the id of a data item or filter item
			// in the map.
			while(auxRoleParamsIndx < auxRoleParams.size()){
				AuxiliaryQueryParameter auxParam = (AuxiliaryQueryParameter) auxRoleParams.get(auxRoleParamsIndx);
				String itemId = auxParam.getKey();
				if(!selectionHasItem(dataItems,itemId) && !selectionHasItem(filterItems,itemId)){
					auxRoleParams.remove(auxParam);
					continue;
				}
				auxRoleParamsIndx++;
			}
			if(auxRoleParams.size() == 0 || auxParamsChanged){
				//no roles stored: take the column items of the measures dimension from the sample selection
				DataSelection sampleSelection = DataSelectionFactory.newSampleDataSelection(map,null);
				List resultItems = sampleSelection.getResultItems();
				DataItemReference ref = null;
				if(resultItems != null){
					for(Iterator resultItemsItor = resultItems.iterator();resultItemsItor.hasNext();){
						ref = (DataItemReference)resultItemsItor.next();
						
						DataItem item = ref.getBaseDataItem();
						
						if(item == null) continue;
						// Skips items that already have an entry, so an item listed twice in the
						// sample is seeded only once.
						if(!doesItemHaveRole(item.getID(),auxRoleParams)){
							Role r = sampleSelection.getResultItemRole(ref);
							if(r != null){
								if(r.equals(Role.COLUMN)){
									Object obj = item.getExpression();
									if(obj instanceof OlapItem){
										OlapItem olapItem = (OlapItem) obj;
										Dimension olapDim = olapItem.getOwningDimension();
										if(olapDim.getDimensionType() == 1){
											AuxiliaryQueryParameter auxParam = new AuxiliaryQueryParameter("ROLES", item.getID(), COLUMN_ROLE);
											auxRoleParams.add(auxParam);
										}
									}
								}
							}
						}
					}
				}
			}
			
			//now create the role map
			dataItems = reorderDataItems(dataItems,auxRoleParams);
			for(int i = 0;i<auxRoleParams.size();i++){
				AuxiliaryQueryParameter auxParam = (AuxiliaryQueryParameter) auxRoleParams.get(i);
				if(auxParam != null){
					String key = auxParam.getKey();
					if(key != null){
						if("ROLES".equalsIgnoreCase(auxParam.getGroup())){
							roleMap.put(key,auxParam);
						}
					}
				}
			}
		}
		
		Logger.debug(this, "Got dataItems for map: " + map.getLabel());
		
		Iterator iter = dataItems.iterator();
		while(iter.hasNext()){
			DataItem item = (DataItem) iter.next();
			if(item == null) continue;
			
			// OLAP maps take every data item; relational maps take only those the query lists as
			// visible columns, and only items taken here get an entry in colNameToTypeMap.
			if(isOLAP || isValidItemForDataSelection(modelQuery,item)){
				int expType = item.getExpressionType();
				colNameToTypeMap.put(item.getID(),new Integer(expType));
								
				// Every selected item is added as a business item before setRole decides whether
				// it also becomes a result item.
				reference = dataselection.newDataItemReference(item);
				dataselection.addBusinessItem(reference);
				
				//if not olap then must be a column role.
				setRole(modelQuery,roleMap,auxRoleParams,map, dataselection,reference,item);
			}
		}
				
		//get set up for filtering
		ArrayList filterList = new ArrayList();
		if(filterItems != null){					
			Logger.debug(this, "InfoMap has " + filterItems.size() + " filter objects.");						
			Iterator filtersIter = filterItems.iterator();						
			//First set all filters to hidden
			while(filtersIter.hasNext()){
				FilterItem filter = (FilterItem)filtersIter.next();
				// Each filter starts hidden; a matching auxiliary parameter whose value is "true"
				// unhides it, and when several parameters match, the last one decides.
				filter.setIsHidden(true);
				
				AuxiliaryQueryParameter auxParam = null;
				Iterator selectedFiltersIter = auxRoleParams.iterator();  
				while (selectedFiltersIter.hasNext()){
					AuxiliaryQueryParameter auxQueryParam = (AuxiliaryQueryParameter)selectedFiltersIter.next(); 
					if(filter.getID().equalsIgnoreCase(auxQueryParam.getKey())){
						auxParam = auxQueryParam;
						filter.setIsHidden(!"true".equals(auxQueryParam.getValue()));
						auxQueryParam.setKeyDisplayLabel(filter.getLabel());
					}
				}

				boolean isDefaultValueSet = true;
				List prompts = filter.getPrompts(0);
				Logger.debug(this, "- filter " + filter.getID() + ": " + filter.getLabel() + " (" + prompts.size() + " prompts)");
				Iterator promptsIter = prompts.iterator();
				while (promptsIter.hasNext()) {
					Prompt prompt = (Prompt)promptsIter.next();
					String label = prompt.getLabel();
					// Prompt values are resolved by the prompt's label; with no resolver the empty
					// string is used, which falls through to the default-value checks.
					String paramVal = (paramResolver != null) ? paramResolver.resolveParameter(label) : "";
					PromptDefinitionInterface promptDef = prompt.getPromptDefinition();
					// if explicit param value provided, use it instead of all the default stuff
					if (paramVal != null && paramVal.trim().length() > 0) {
						paramsUsed.add(new ParamNameValue(label,paramVal));
						continue;
					}
					// A prompt with no default and no resolved value makes the filter ineligible.
					// Its label is recorded with a null value, and the remaining prompts are not
					// examined.
					if (!promptDef.isDefaultValueSet()) {
						paramsUsed.add(new ParamNameValue(label,null));
						isDefaultValueSet = false;
						break;
					}
					
					//a text prompt that supports *ALL*, *OTHER* or *MISSING*
					//is left for the user to answer
					if(!(promptDef instanceof TextDefinition)) continue;
					
					// Non-text prompts reaching the check above have a default and count as
					// answered without any entry in paramsUsed; only text prompts get this far.
					TextDefinition txtDef = (TextDefinition)promptDef;
				
					// Text prompts that accept any special value make the filter ineligible just
					// like a missing default; other text prompts record their default value.
					if(txtDef.getSupportedSpecialValues().isAllSupported() || txtDef.getSupportedSpecialValues().isOtherSupported() ||
							txtDef.getSupportedSpecialValues().isMissingValuesSupported()){
						paramsUsed.add(new ParamNameValue(label,null));
						isDefaultValueSet = false;
						break;
					}else{
						paramsUsed.add(new ParamNameValue(label,promptDef.getDefaultValue()));
					}
				}
				//if any prompt value isn't set, don't put it in filterList
				if(prompts == null || prompts.size() == 0 || isDefaultValueSet == true){
			    	filterList.add(filter);
				}
			}
			// remove any aux params associated with query filters; they are rebuilt below.
			Logger.debug(this, filterList.size() + " filter objects available.");	
			int auxRoleParamsIndx = 0;

			// EDITOR_QUERY_FILTER entries are dropped and rebuilt from the eligible filters, so a
			// filter that lost eligibility vanishes from the editor and each eligible one gets an
			// entry whose value is "true" exactly when it is visible.
			while(auxRoleParamsIndx < auxRoleParams.size()){
				AuxiliaryQueryParameter auxParam = (AuxiliaryQueryParameter) auxRoleParams.get(auxRoleParamsIndx);

				if("EDITOR_QUERY_FILTER".equalsIgnoreCase(auxParam.getGroup())){
					auxRoleParams.remove(auxParam);
					continue;
				}
				auxRoleParamsIndx++;
			}
			ArrayList filtersToApply = new ArrayList();
			boolean containsTimeDimensionFilter = false;
			Iterator selectedFiltersIter = filterList.iterator();						
			while (selectedFiltersIter.hasNext()){		
				FilterItem selectedFilter = (FilterItem)selectedFiltersIter.next();
				
				AuxiliaryQueryParameter auxQueryParam = new  AuxiliaryQueryParameter("EDITOR_QUERY_FILTER", selectedFilter.getID(), (selectedFilter.isHidden() ? "false" : "true"));
				auxQueryParam.setKeyDisplayLabel(selectedFilter.getLabel());
				auxRoleParams.add(auxQueryParam);
				boolean isTimeDimensionFilter = false;
				// Only visible eligible filters are applied; hidden ones keep their editor entry
				// but do not touch the query.
				if(!selectedFilter.isHidden()){	
					//Ensure we only apply one time dimension filter
					//to query. The user can select more than
					//one filter for the same time dimension
					//item.
					if(isOLAP){
						List items = selectedFilter.getDataItems(0);
						for(int f = 0; f < items.size(); f++){
							DataItem item = (DataItem) items.get(f);
							Object obj = item.getExpression();
							if(obj instanceof OlapItem){
								OlapItem olapItem = (OlapItem) obj;
								Dimension olapDim = olapItem.getOwningDimension();
								//time dimension
								if(olapDim.getDimensionType() == 0){
									isTimeDimensionFilter = true;
								}
							}
						}
					}
					
					// A time-dimension filter is skipped once one has already been accepted, and
					// other filters are always applied; e.g. visible filters T1, X, T2 apply T1
					// and X. The time check runs only for OLAP maps.
					if((isTimeDimensionFilter && (containsTimeDimensionFilter || !isTimeDimensionFilter))){
						Logger.warn(this, "Duplicate time dimension filters detected. Filter '" + selectedFilter.getLabel() + "' not applied.");
					}else{
						filtersToApply.add(selectedFilter);
						if(isTimeDimensionFilter){
							containsTimeDimensionFilter = true;
						}
					}
				}
			
			}
			if(filtersToApply.size() != 0){					
				Logger.debug(this, "Apply " + filtersToApply.size() + " filter objects to query.");
				if(!isOLAP){
					List tmpFilters = new ArrayList();
					// Relational filters are chained into one AND compound filter that becomes the
					// selection's only filter; OLAP selections get the filter list as it is.
					CompoundFilter compoundFilter = convertFilterListToCompoundFilter(dataselection,filtersToApply,ConditionalRelationType.AND); 
					dataselection.addBusinessItem(compoundFilter);
					tmpFilters.add(compoundFilter);
					
					dataselection.setFilters(tmpFilters);
				}else{
					dataselection.setFilters(filtersToApply);
				}
			}
		}
		
		// Logs the final parameter list, which is what getSourceData stores on the result.
		if(auxRoleParams != null){
			Iterator selectedFiltersIter = auxRoleParams.iterator();
			while (selectedFiltersIter.hasNext()){
				AuxiliaryQueryParameter auxQueryParam = (AuxiliaryQueryParameter)selectedFiltersIter.next(); 
				Logger.debug(this, "AuxiliaryQueryParameter " + auxQueryParam.getKey() + "=" + auxQueryParam.getValue() + " (" + auxQueryParam.getGroup() + ")");
			}
		}
		
		return colNameToTypeMap;
	}
	
	
	//Reorder the dataitems to match the aux role params
	private List reorderDataItems(List dataItems, List auxRoleParams) throws Exception {
		// Picked items are nulled in the passed list so the second pass adds only the rest, in
		// their original order; e.g. items A, B, C with parameter keys C, X, A give C, A, B. The
		// passed list is changed as a side effect.
		if(auxRoleParams == null || dataItems == null) return dataItems;
		ArrayList newDataItems = new ArrayList();
		HashMap dataItemIdToIndxMap = new HashMap();
		for(int i = 0; i < dataItems.size(); i++){
			DataItem dataItem = (DataItem) dataItems.get(i);
			if(dataItem != null){
				String id = dataItem.getID();
				dataItemIdToIndxMap.put(id, new Integer(i));
			}
		}
		Iterator itor = auxRoleParams.iterator();
		while(itor.hasNext()){
			AuxiliaryQueryParameter param = (AuxiliaryQueryParameter) itor.next();
			if(param != null){
				String key = param.getKey();
				Integer dataItemIndx = (Integer) dataItemIdToIndxMap.get(key);
				if(dataItemIndx != null){
					DataItem dataItem = (DataItem) dataItems.get(dataItemIndx.intValue());
					newDataItems.add(dataItem);
					dataItems.set(dataItemIndx.intValue(), null);
				}
			}
		}
		
		for(int i = 0; i < dataItems.size(); i++){
			DataItem dataItem = (DataItem) dataItems.get(i);
			if(dataItem != null){
				newDataItems.add(dataItem);
			}
		}
		
		return newDataItems;
	}
	
	/**
	 * Places one selected item in the selection's result; relational maps, and maps with no
	 * structure, always put it in the column role.
	 */
	private void setRole(ModelQuery query, HashMap roleMap,List auxParams,InformationMap map,DataSelection dataselection,DataItemReference itemRef,DataItem item) throws MetadataException {
		if(item == null) return;
	

		StructureOfData structureOfData = map.getStructure();
		
		if(structureOfData != null){
			if(structureOfData.isOLAP()){
				String id = item.getID();
				AuxiliaryQueryParameter roleParam =(AuxiliaryQueryParameter) roleMap.get(id); 
				if(roleParam != null){
					roleParam.setKeyDisplayLabel(item.getLabel());
					// A NO_ROLE entry keeps the item out of the result, though it stays a business
					// item; its display label is refreshed first.
					if(NO_ROLE.equals(roleParam.getValue())){
						//suppressed
						return; 
					}
				}
				String role = (roleParam != null) ? roleParam.getValue() : null;
				if(COLUMN_ROLE.equalsIgnoreCase(role)){
					dataselection.addResultItem(itemRef, Role.COLUMN);
				}else if(ROW_ROLE.equalsIgnoreCase(role)){
					dataselection.addResultItem(itemRef, Role.ROW);
				}else if(BACKGROUND_ROLE.equalsIgnoreCase(role)){
					dataselection.addResultItem(itemRef, Role.BACKGROUND);
				}else{
					//let the data provider dialog decide how to handle this one!!
					AuxiliaryQueryParameter auxParam = new AuxiliaryQueryParameter("ROLES",id,NO_ROLE);
					auxParam.setKeyDisplayLabel(item.getLabel());
					auxParams.add(auxParam);
				}
			}else{
				dataselection.addResultItem(itemRef, Role.COLUMN);
			}
		}else{
			dataselection.addResultItem(itemRef, Role.COLUMN);
		}
					
	}
	
	/**
	 * Matches the item label against the query's visible columns; a null list accepts every item,
	 * and a failure reading the label rejects it.
	 */
	private boolean isValidItemForDataSelection(ModelQuery query,DataItem item){
		List visibleCols = query.getVisibleColumns();
		if(visibleCols == null) return true;
		try{
			String label = item.getLabel();
			return visibleCols.contains(label);
		}catch(Exception e){
			Logger.debug(this,"Exception getting id: "+e.getMessage());
		}
		return false;		
	}
	
	private static void setupFilterExpression(DataItem filterItem, DataSelection dataselection) 
			throws MetadataException{
		if(filterItem != null){
			
			FilterItem filter = dataselection.newFilterItem();
			dataselection.addBusinessItem(filter);

			List filters = new ArrayList();
			filters.add(filter);
			// Sets the selection's filter list to just this new filter, which tests filterItem
			// between the two constant bounds built below.
			dataselection.setFilters(filters);
			
			SimpleConditionalExpression_Between btwn = new SimpleConditionalExpression_Between();
			ConstantExpression lexp = new ConstantExpression();
			lexp.setExpressionType(2);
			lexp.setValue("0");

			ConstantExpression rexp = new ConstantExpression();
			rexp.setExpressionType(2);
			rexp.setValue("99999999999999999999");
			
			btwn.setLeftExpression(lexp);
			btwn.setRightExpression(rexp);
			btwn.setWhatToCompare(filterItem);
			filter.setExpression(btwn);
		}
	}

	/**
	 * Null until init has stored a definition.
	 */
	public String getId() {
		return (myDataSourceDef != null) ? myDataSourceDef.getId() : null;
	}
	
	/**
	* <p>Returns a boolean indicating whether or not property mapping is supported
	* by the data provider.</p>
	*/
	public boolean isPropertyMappingSupported(){
		return true;
	}

	/**
	 * E.g. propId "Sales" gives "Name For Sales"; the label and link variants below follow the
	 * same pattern.
	 */
	public String makeDefaultNameMapping(String propId){
		return "Name For "+propId;
	}
	
	public String makeDefaultLabelMapping(String propId){
		return "Label For "+propId;
	}
	
	public String makeDefaultLinkMapping(String propId){
		return "Link For "+propId;
	}
	
	@Override
	public String getUniversalDefaultNameMapping() {
		// Matches the literal "Name" that getSourceData looks for when choosing the fallback name
		// column.
		return "Name";
	}
	
	private InformationMap getInformationMap(String key,ModelQuery query,DashboardContext ctx) throws Exception{		
		DashboardServices svcs = DashboardServices.getInstance();
		
		SessionContextInterface session = null;
		
		// Only a cacheable flag equal to Boolean.TRUE uses the session from getTrustedSession;
		// false or null use the caller's session, so the map is loaded under that user.
		if(query.getIsCacheable() != Boolean.TRUE) {		
			session = ctx.getSessionContext();
		}else{
			session = svcs.getTrustedSession();
		}
				
		// Only metadata of type BriefInformationMap yields a map; an unknown key or another type
		// returns null.
		MetadataInterface mI = svcs.getMetadataObjectByKey(session.getUserContext(),key);
		if(mI != null && mI instanceof BriefInformationMap){
			BriefInformationMap iMapMeta = (BriefInformationMap) mI;
			InformationMapFactory iMapFactory = InformationMapFactory.getInstance();
			IntelligentQueryMetadataServiceInterface iqService = IntelligentQueryMetadataServiceFactory.newService();
			InformationMap infoMap = iMapFactory.newInformationMap(session,iqService, iMapMeta);
			return infoMap;
		} 		
		return null;
	}
	
	/**
	 * Builds a right-leaning chain from the list: filters f1, f2, f3 give C1(f1 AND C2(f2 AND
	 * C3(f3))). The last compound holds one filter and no relation type, and each compound is
	 * added to the model. The method works on a copy, so the caller's list is not changed.
	 */
	private CompoundFilter convertFilterListToCompoundFilter(BusinessModel model,List filters,ConditionalRelationType type) throws MetadataException{
		CompoundFilter compoundFilter = model.newCompoundFilter();
		model.addBusinessItem(compoundFilter);
		List listCopy = new ArrayList(filters);
		if(listCopy.size() >= 1){
			compoundFilter.setLeftFilter((FilterItem) listCopy.get(0));
			listCopy.remove(0);
		}
		
		if(listCopy.size() > 0){
			compoundFilter.setRelationType(type);
			compoundFilter.setRightFilter(convertFilterListToCompoundFilter(model,listCopy,type));
		}
		return compoundFilter;
	}
	
	private String getExceptionMessage(Exception e){
		int eCounter = 0;
		Throwable exc = e;
		
		// Follows the cause chain at most ten levels down and returns that exception's localized
		// message, e.g. an exception wrapping a cause reports the cause's text. The result can be
		// null when that exception has no message.
		while(eCounter < 10){
			if(exc.getCause() == null) break;
			eCounter++;
			exc = exc.getCause();			
		}		
        return exc.getLocalizedMessage();
	}
}
