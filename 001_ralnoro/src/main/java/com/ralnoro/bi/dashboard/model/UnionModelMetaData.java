package com.ralnoro.bi.dashboard.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a union of model meta data 
 * collected from multiple data points.
 * 
 *
 */
public class UnionModelMetaData extends ModelMetaData {

	ArrayList propIds = new ArrayList();
	
	ArrayList mappedPropIds = new ArrayList();
	
	HashMap propToTypeMap = new HashMap();

	HashMap propToNameMap = new HashMap();
	
	HashMap propToFieldNameForName = new HashMap();
	

	/**
	 * Unions a data point's property ids and mapping to this one 
	 * @param dp The data point to do the union on
	 */
	protected void unionPropertyIds(DataPoint dp) {

		if (dp != null) {

			List newPropIds = dp.getPropertyIds();

			List newMappedPropIds = dp.getMappedPropertyIds();

			if (newPropIds == null) {

				return;
			}
			
			
			Iterator itor = newPropIds.iterator();

			while (itor.hasNext()) {

				String propId = (String)itor.next();

				// The mapped-id list is read without a null check, so data points with property
				// ids must also return non-null mapped ids.
				if (newMappedPropIds.contains(propId) && !mappedPropIds.contains(propId)) {

					mappedPropIds.add(propId);
				}

				// Type and names are recorded only from the first data point that has a given id;
				// later points cannot change them.
				if (!propIds.contains(propId)) {

					propIds.add(propId);

					TypedValue val = dp.getProperty(propId);

					// An id whose first value is null is listed but gets no type or name entries,
					// so the lookups below return null for it.
					if (val != null) {

						propToTypeMap.put(propId, val.getType());

						String metaName = val.getMetaNameForValue();
						
						String metaNameForName = val.getMetaNameForName();
						
						if (metaName != null) {

							propToNameMap.put(propId, metaName);
						}
						else {

							// The name falls back to the id itself when the value has no meta
							// name.
							propToNameMap.put(propId, propId);
						}
						
						if (metaNameForName != null) {

						    propToFieldNameForName.put(propId, metaNameForName);
						}
						else {

							// The name-field meta name falls back to whatever was just stored as
							// the value meta name.
							propToFieldNameForName.put(propId, propToNameMap.get(propId));
						}
					}
				}
			}
		}
	}


	/**
	 * Get a List of all of the property ids that are available from all data points. This list
	 * will contain no duplicates
	 * @return List  the List of property ids (Strings)
	 */
	public List getPropertyIds() {

		// The live list is returned, so callers that change it change this union.
		return propIds;
	}

	
	public List getMappedPropertyIds() {

		return mappedPropIds;
	}

	
	public String getPropertyMetaName(String id) {

		return (String)propToNameMap.get(id);
	}
	
	public String getPropertyMetaNameForNameField(String id) {

		return (String)propToFieldNameForName.get(id);
	}

	public String getPropertyType(String id) {

		return (String)propToTypeMap.get(id);
	}
}
