package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServicesException;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.provider.InfoMapProvider;
import com.ralnoro.bi.dashboard.provider.ProviderDataException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.services.ServiceException;
import com.ralnoro.servlet.tbeans.models.TreeNode;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * this class creates the information required to restore the information map
 * associated with a model source configured for a dashboard
 * 
 */
public class InfoMapSetupData {

	private String name;
	private Boolean isOlap;
	private InfoMapTreeObject infoMapSource;
	private InfoMapTreeObject infoMapTarget;

	/**
	 * Private so that instances are only made through buildInfoMapSetupData, which always sets
	 * both trees unless the config has no queries.
	 */
	private InfoMapSetupData() {

	}

    	/**
    	 * returns InfoMapTree Source
    	 * 
    	 * @return InfoMapTree object
    	 */
	public InfoMapTreeObject getInfoMapSource() {
		return infoMapSource;
	}

    	/**
    	 * sets InfoMap source
    	 * 
    	 * @param infoMapSource
    	 *            the source tree
    	 */
	public void setInfoMapSource(InfoMapTreeObject infoMapSource) {
		this.infoMapSource = infoMapSource;
	}

    	/**
    	 * gets InfoMap target
    	 * 
    	 * @return InfoMapTreeObject target
    	 */
	public InfoMapTreeObject getInfoMapTarget() {
		return infoMapTarget;
	}

    	/**
    	 * sets InfoMap Target
    	 * 
    	 * @param infoMapTarget
    	 *            the target tree
    	 */
	public void setInfoMapTarget(InfoMapTreeObject infoMapTarget) {
		this.infoMapTarget = infoMapTarget;
	}

    	/**
    	 * isOlap is a boolean flag indicating whether the set up entries are for
    	 * an OLAP structure .
    	 * 
    	 * @return true if OLAP structure ,otherwise false
    	 */
	public Boolean getIsOlap() {
		return isOlap;
	}

    	/**
    	 * marks whether the structure is an OLAP structure .
    	 * 
    	 * @param isOlap
    	 *            set the isOlap value to true if setup is of an OLAP
    	 * 	              structure ,otherwise false
    	 */
	public void setIsOlap(Boolean isOlap) {
		this.isOlap = isOlap;
	}

    	/**
    	 * getName returns the display name or label of the structure
    	 * 
    	 * @return return the label or display name of the structure
    	 */
	public String getName() {
		return name;
	}

    	/**
    	 * setName to set the the display name for this structure .
    	 * 
    	 * @param name
    	 *            set the display name
    	 */
	public void setName(String name) {
		this.name = name;
	}

    	/**
    	 * This is the entry point creating a infoMapSetupObject which contains
    	 * the mapping between the source (type tree) and target (selected items
    	 * in columns ,rows ,filters ,slicers and background )
    	 * 
    	 * @param modelConfig
    	 * 		      get the indicator model configuration
    	 * @param provider
    	 * 		      information map provider 
    	 * @param ctx
    	 *            get the current runtime dashboard context
    	 * @return infoMapSetupData a wrapper object that contains information
    	 * 	       specific to this information definition.
    	 * @throws ProviderDataException
    	 *             in case of an error accessing this data provider
    	 * @throws IllegalStateException
    	 *             in case of improper internal state
    	 * @throws ServiceException
    	 *             in the case of error occurring in the context of the SAS
    	 *             Servers
    	 * @throws RemoteException
    	 *             in case of any remote error occurring from the SAS servers
    	 * @throws MetadataException
    	 *             in case of an error accessing metadata
    	 * @throws DashboardServicesException
    	 *             in case of an error being thrown from services layer
    	 */
	public static InfoMapSetupData buildInfoMapSetupData(
			IndicatorModelConfig modelConfig, InfoMapProvider provider,
			DashboardContext ctx) throws ProviderDataException,
			IllegalStateException, ServiceException, RemoteException,
			MetadataException, DashboardServicesException {

		// this class is a wrapper object that contains information specific to
		// this information definition.
		InfoMapSetupData treeData = new InfoMapSetupData();
		// use the first query in this model config
		ModelQuery modelQuery = null;

		// Only the first query of the config is used; a null config or one without queries yields
		// an empty object with null name, flag and trees.
		if (modelConfig != null
				&& modelConfig.getModelQueries() != null
				&& modelConfig.getModelQueries().size() > 0) {
			modelQuery = modelConfig.getModelQuery(0);
		} else {
			return treeData;
		}

		// get auxiliary parameters
		List<AuxiliaryQueryParameter> auxQueryParameters = null;

		// May be null; the role loop below is skipped in that case.
		auxQueryParameters = modelQuery.getAuxiliaryQueryParameters();

		// Find the metadata information map, get the source tree from the
		// information map provider
		// and set up the tree and target sections

		InformationMap map = provider.getInformationMap(modelConfig,
				modelQuery, ctx);

		// fail when the map could not be found
		if (map == null) {
			// The message carries the query path so the missing map can be identified.
			String message = RB.formatString(
					"datasourcedefs.infomap.errorFindingMap.txt", modelQuery
							.getQueryPath());
			throw new DashboardServicesException(message);
		}

		treeData.name = map.getLabel();
		// Assigned to a Boolean and then unboxed in the branch below, so it is always set before
		// that test.
		treeData.isOlap = map.getStructure().isOLAP();
		// Create the tree data for the source info map tree and target
		// section
		TreeNode sourceNode;

		// The source tree is the provider's root folder, relabelled with the map label so the root
		// shows the map's name rather than the folder's.
		sourceNode = provider.getRootTreeFolder(modelQuery, auxQueryParameters,
				ctx);
		InfoMapTreeObject rootObject = new InfoMapTreeObject(sourceNode);
		rootObject.setText(map.getLabel());
		// The target root has no node of its own; it only groups the role folders added below.
		InfoMapTreeObject rootNodeTarget = new InfoMapTreeObject();
		treeData.setInfoMapSource(rootObject);
		treeData.setInfoMapTarget(rootNodeTarget);

		// store the target tree (crosstab selected items)
		TreeNode rootNodeColumn = new TreeNode(
				"COLUMN_ROLE",
				RB.getString("infomap.role_column.txt", ctx.getLocale()));
		rootNodeColumn.setDefaultImage("crosstabColumns");

		TreeNode rootNodeRow = new TreeNode(
				"ROW_ROLE",
				RB.getString("infomap.role_row.txt", ctx.getLocale()));
		rootNodeRow.setDefaultImage("crosstabRows");

		TreeNode rootNodeSlicer = new TreeNode(
				"BACKGROUND_ROLE",
				RB.getString("infomap.role_slicer.txt", ctx.getLocale()));
		// The slicer role reuses the row image and is keyed BACKGROUND_ROLE, matching the value
		// tested in the loop below.
		rootNodeSlicer.setDefaultImage("crosstabRows");

		TreeNode rootNodeTargetFilters = new TreeNode(
				"EDITOR_QUERY_FILTER",
				RB.getString("infomap.role_filter.txt", ctx.getLocale()));
		rootNodeTargetFilters.setDefaultImage("filter");

		// The result is discarded; the loop below reads every auxiliary parameter, not just this
		// group.
		modelQuery.getAuxiliaryQueryParameters("ROLES");

		// Add child tree nodes (targets) for the following roles:
		if (treeData.isOlap) { // only add roles that make sense if a cube
			// OLAP maps get four role folders (column, row, slicer, filter); relational maps get
			// only column and filter.
			rootObject.setType("informationMapOLAP");
			InfoMapTreeObject columnObject = new InfoMapTreeObject(
					rootNodeColumn);
			columnObject.setChildren(new ArrayList<InfoMapTreeObject>());
			InfoMapTreeObject rowObject = new InfoMapTreeObject(rootNodeRow);
			rowObject.setChildren(new ArrayList<InfoMapTreeObject>());
			InfoMapTreeObject slicerObject = new InfoMapTreeObject(
					rootNodeSlicer);
			slicerObject.setChildren(new ArrayList<InfoMapTreeObject>());
			InfoMapTreeObject filterObject = new InfoMapTreeObject(
					rootNodeTargetFilters);
			filterObject.setChildren(new ArrayList<InfoMapTreeObject>());

			// add these rows to the target
			rootNodeTarget.addChild(columnObject);
			rootNodeTarget.addChild(rowObject);
			rootNodeTarget.addChild(slicerObject);
			rootNodeTarget.addChild(filterObject);
		} else { // the return value is a flat list of columns to use in the
			// query
			rootObject.setType("informationMapRelational");
			// Each role folder starts with an empty child list so later moves can add to it
			// without a null check.
			InfoMapTreeObject targetColumns = new InfoMapTreeObject(rootNodeColumn);
			targetColumns.setChildren(new ArrayList<InfoMapTreeObject>());
			rootNodeTarget.addChild(targetColumns);
			InfoMapTreeObject targetFilters = new InfoMapTreeObject(rootNodeTargetFilters);
			targetFilters.setChildren(new ArrayList<InfoMapTreeObject>());
			rootNodeTarget.addChild(targetFilters);
		}

		if (auxQueryParameters != null) {
			// Add the targeted items as children of the proper role node
			for (AuxiliaryQueryParameter auxQueryParam : auxQueryParameters) {
				String key = auxQueryParam.getKey();
				String value = auxQueryParam.getValue();
				String group = auxQueryParam.getGroup();

				// The role name is matched against the parameter value ignoring case; the folder
				// is found by its localized label, so the labels here must match those given to
				// the role nodes above.
				if ("COLUMN_ROLE"
						.equalsIgnoreCase(value))
					moveSourceToTargetTree(
							rootObject,
							rootNodeTarget,
							key,
							RB
									.getString("infomap.role_column.txt", ctx
											.getLocale()));
				if ("ROW_ROLE".equalsIgnoreCase(value))
					moveSourceToTargetTree(rootObject, rootNodeTarget, key, RB
							.getString("infomap.role_row.txt", ctx.getLocale()));
				// For a relational map no slicer folder exists, so a BACKGROUND_ROLE entry has no
				// folder to land in.
				if ("BACKGROUND_ROLE"
						.equalsIgnoreCase(value)) {
					moveSourceToTargetTree(rootObject, rootNodeTarget, key, RB
							.getString("infomap.role_slicer.txt", ctx
									.getLocale()));
				}
				// Filters are picked by group rather than value: an entry in group
				// EDITOR_QUERY_FILTER whose value is "true" is placed in the filter folder.
				if ("EDITOR_QUERY_FILTER"
						.equalsIgnoreCase(group)
						&& "true"
								.equalsIgnoreCase(value))
					moveSourceToTargetTree(rootObject, rootNodeTarget, key, RB
							.getString("infomap.role_filter.txt", ctx
									.getLocale()));

			}
		}

		// Relational ones will have a properties list that contains all they
		// need
		if (!treeData.isOlap) {
			// Relational maps also take every mapped property id as a column, besides any
			// COLUMN_ROLE parameters; null entries are skipped.
			List<PropertyMapping> propList = modelQuery
					.getPropertyMappings();
			if (propList != null) {
				for (PropertyMapping column : propList) {
					if (column != null) {
						moveSourceToTargetTree(
								rootObject,
								rootNodeTarget,
								column.getPropertyId(),
								RB
										.getString("infomap.role_column.txt",
												ctx.getLocale()));
					}
				}
			}
		}

		return treeData;
	}

	/**
	 * Has an empty body, so every call to it leaves both trees as built.
	 */
	private static void moveSourceToTargetTree(InfoMapTreeObject source,
			InfoMapTreeObject target, String objectKey, String folderId) {
	}

	/**
	 * Finds the leaf corresponding to the input objectKey in the source tree
	 * 
	 * @param source
	 *            node to use as the root
	 * @param objectKey
	 *            the key to use when moving
	 * @return treeObject for the objectKey , null if not found
	 */
	private static InfoMapTreeObject getTreeObject(InfoMapTreeObject source,
			String objectKey) {

		// Depth-first search; the first match in child order wins, and a match at a shallower
		// level stops the search at that level.
		InfoMapTreeObject leafObject = null;

		// Assumes source has a non-null child list; only nested children are null-checked before
		// recursing.
		for (InfoMapTreeObject treeObject : source.getChildren()) {

			// check for match
			if (treeObject.getText().equals(objectKey)) {
				leafObject = treeObject;
				break;
			}

			// if not a match, search children
			if (leafObject == null) {
				if (treeObject.getChildren() != null) {
					leafObject = getTreeObject(treeObject, objectKey);
				}
			}

		}
		return leafObject;
	}
}
