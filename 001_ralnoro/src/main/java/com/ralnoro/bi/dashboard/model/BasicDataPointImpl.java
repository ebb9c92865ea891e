package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.provider.ModelProvider;
import com.ralnoro.bi.dashboard.range.GaugeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A basic data point
 *
 */
public class BasicDataPointImpl implements MutableDataPoint {
	/**
	 * A data point keyed by property id. Properties are stored as untyped values by
	 * setPropertyObject and replaced with typed values during activate().
	 */
	private String id = null;
	private String group = null;
	/**
	 * The "primary" value. As a convenience for some
	 * interfaces, certain methods such as compareTo are delegated
	 * to this value. It is set to the first valid TypedValue.
	 */
	private TypedValue primaryVal = null;
	private String explicitType = null;
	private String hyperlinkUrl = null;
	private String hyperlinkTarget = "_blank";
	private String hyperlinkType = "External";
	private String imageUrl = null;
	/**
	 * Maps property id to its DataValue. orderedPropIds holds the same ids in insertion order, and
	 * later in mapped-first order.
	 */
	private HashMap propsMap = new HashMap();
	private ArrayList orderedPropIds = new ArrayList();  //all propertiesIds in the propsMap
	private ArrayList orderedMappedPropIds = new ArrayList();  //propertyIds that were mapped using propertyMapping in the query
	private TypeManager typeManager = null;
	private boolean ready = false;
	private List fieldNames = null;

	/**
	 * Activate the datapoint. This can be used
	 * to initialize some internal state. This method
	 * looks at all contained properties and resolves
	 * their types.
	 *
	 * @throws ActivateDataException When something goes wrong during activation.
	 */
	public void activate(ModelQuery query) throws ActivateDataException {
	    // The order matters. Meta names are copied while the map still holds the untyped values
	    // from setPropertyObject. resolveTypes then replaces every entry, and the sort runs last
	    // so the mapped ids go to the front.
	    setMetaNames(query);
		resolveTypes();
		sortProperties(query);
		for (int i=0; i<orderedPropIds.size(); i++) {
			Object dV = propsMap.get(orderedPropIds.get(i));
			if (dV instanceof TypedValue) {
				primaryVal = (TypedValue)dV;
				break;
			}
		}
		ready = true;
	}

	private void setMetaNames(ModelQuery query) {
	    String modelProviderId = query.getModelProvider();
	    IndicatorModelManager mgr = IndicatorModelManager.getInstance();
	    ModelProvider provider = mgr.getModelProvider(modelProviderId);
	    
	    Iterator itor = propsMap.keySet().iterator();
	    while (itor.hasNext()){
	        String key = (String) itor.next();
	        AbstractDataValueImpl dV = (AbstractDataValueImpl) propsMap.get(key);
	        // The provider gives the id of the property that holds this property's name. That
	        // property's value metaName, or else its id, becomes this property's name metaName. If
	        // no such property exists, nothing is set.
	        String namePropId = provider.getPropertyNameMapping(query, key);
	        AbstractDataValueImpl nameDV = (AbstractDataValueImpl) propsMap.get(namePropId);
	        if (nameDV != null) {
	            String metaNameForName = nameDV.getMetaNameForValue();
	            if (metaNameForName == null) metaNameForName = namePropId;
	            dV.setMetaNameForName(metaNameForName);
	        }
	    }
	}
	
	
	/**
	 * Orders orderedProperties list so that the mapped properties will be first
	 * in the list. The order of mapped properties will be the same as in the query's
	 * property mappings.
	 */
	private void sortProperties(ModelQuery query) {
	
	    ArrayList propMappings = query.getPropertyMappings();

        // A null mapping list leaves the order unchanged. Each mapped id is taken out of its
        // current position, and duplicate ids in the mappings are added to the mapped list once
        // per mapping.
        for (int i=0; propMappings != null && i<propMappings.size(); i++) {
			PropertyMapping propMapping = (PropertyMapping)propMappings.get(i);
			String propId = propMapping.getPropertyId();
	        if (propId != null) {
				orderedPropIds.remove(propId);
				orderedMappedPropIds.add(propId);
	        }
	    }
	    // The mapped ids are put back in mapping order at the head of the list. For example, [a,
	    // b, c] mapped as [c, a] becomes [c, a, b]. The ids are appended to orderedMappedPropIds,
	    // so calling activate twice grows that list again.
	    orderedPropIds.addAll(0, orderedMappedPropIds);
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isEmpty() {
		// A point counts as empty when it has no properties, or when every property has a null
		// value object.
		if (orderedPropIds == null || orderedPropIds.size() == 0) {
			return true;
		}
		
		Iterator itor = orderedPropIds.iterator();
		while (itor.hasNext()) {
			String id = (String) itor.next();
			DataValue dV = (DataValue) propsMap.get(id);			
			
			if (dV != null && dV.getValueObject() != null) {
				return false;
			} 
		}
		return true;
	}
	/**
	 * Resolve the types for the contained properties.
	 *
	 * @throws ActivateDataException When something goes wrong while resolving the propery types.
	 */
	private void resolveTypes() throws ActivateDataException {
		Set keys = propsMap.keySet();
		
		if (keys == null) return;
		
		Iterator itor = keys.iterator();
		while (itor.hasNext()) {
			String key = (String) itor.next();
			Object val = propsMap.get(key);
			DataValue someVal = resolveDataValue(key, val, null);
			// Replacing the value of an existing key while iterating keySet is allowed, because it
			// is not a structural change to the HashMap.
			propsMap.put(key, someVal);
			// set the primary value: the first value that
			// belongs to the TypedValue interface.
			if (primaryVal == null && someVal instanceof TypedValue) {
				primaryVal = (TypedValue)someVal;
			}
		}
	}
	
	/**
	 * Resolves the type of a value.
	 *
	 * @return The typed value of the given object.
	 */
	private TypedValue resolveDataValue(String id, Object val, String explicitType) throws ActivateDataException {
		// get the type of the value
		try {
			// setTypeManager must be called before activate. Otherwise activation fails on the
			// first property.
			if (typeManager == null) {
				throw new ActivateDataException("typeManager is null");
			}
			return typeManager.resolveDataValueType(id, val, explicitType, this);
		} catch (TypeNotSupportedException tnse) {
			throw new ActivateDataException("unsupported type for: " + id + ": " + tnse.getMessage(), tnse);
		}
	}

	/**
	 * Sets the type manager of this DataPoint.
	 * The type manager is used by this DataPoint to instantiate
	 * the proper type of TypedValue for each Value.
	 *
	 * @param typeManager The type manager for this DataPoint.
	 */
	public void setTypeManager(TypeManager typeManager) {
		this.typeManager = typeManager;
	}

	/**
	 * Returns the name label of this DataPoint (if this
	 * DataPoint has at least one TypedValue property).
	 * This DataPoint delegates to this String to the primary
	 * TypedValue contained. If this DataPoint has no
	 * type properties this method returns null.
	 *
	 * @return The name label of this DataPoint or null
	 * if no TypedValue properties are contained.
	 */
	public String getNameLabel() { 
		return primaryVal != null ? primaryVal.getNameLabel() : null;
	}

	/**
	 * Returns the value label of this DataPoint (if this
	 * DataPoint has at least one TypedValue property).
	 * This DataPoint delegates to this String to the primary
	 * TypedValue contained.
	 *
	 * @return The value label of this DataPoint or null
	 * if no TypedValue properties are contained.
	 */
	public String getValueLabel() { 
		if (primaryVal == null) return null; 

		return primaryVal.getValueLabel();
	}

	/**
	 * Returns the hyperlink Url of this DataPoint property. 
	 *
	 * @param The Id of the property of this DataPoint
	 * @return The hyperlink url of this DataPoint property.
	 */
	public String getHyperlinkUrl(String propId) { 
		DataValue dv = (DataValue) propsMap.get(propId);
		if (dv == null) return null;
		
		return dv.getHyperlinkUrl();
	}


	/**
	 * Sets the image Url of this DataPoint.
	 *
	 * @param The image Url of this DataPoint.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Sets the target of the hyperlink Url of this DataPoint.
	 *
	 * @param The target of the hyperlink Url of this DataPoint.
	 */
	public void setHyperlinkTarget(String hyperlinkTarget) {
		this.hyperlinkTarget = hyperlinkTarget;
	}

	/**
	 * Gets the target of the hyperlink Url of this DataPoint.
	 *
	 * @return The target of the hyperlink Url of this DataPoint.
	 */
	public String getHyperlinkTarget() {
		return hyperlinkTarget;
	}

    /**
     * @param The  type of the hyperlink Url of this DataPoint.
     */
    public void setHyperlinkType(String hyperlinkType) {
        this.hyperlinkType = hyperlinkType;
    }

    /**
     * @return The type of the hyperlink Url of this DataPoint.
     */
    public String getHyperlinkType() {
        return hyperlinkType;
    }

	/**
	 * Sets the identifier of this DataPoint.
	 *
	 * @param The identifier of this DataPoint.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the identifier of this DataPoint.
	 *
	 * @return The identifier of this DataPoint.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the group name for this DataPoint.
	 *
	 * @param The group name for this DataPoint.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Returns the group name of this DataPoint.
	 *
	 * @return The group name of this DataPoint.
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Returns the value of this DataPoint (if this
	 * DataPoint has at least one TypedValue property).
	 * This DataPoint delegates to the primary
	 * TypedValue contained. If this DataPoint has no
	 * type properties this method returns null.
	 *
	 * @return The value of this DataPoint or null
	 * if no TypedValue properties are contained.
	 */
	public TypedValue getValue() {
		if (primaryVal == null) return null;

		return primaryVal;
	}

        /**
         * Pass on the request for a valueAsString to the
         * primary value. The String value is returned.
         *
         * @return The primary value as a String.
         */
	public String getValueAsString() {
		if (primaryVal == null) return null;

		return primaryVal.getValueObjectAsString();
	}	

	/**
	 * Compares the value of this object to the passed object.
	 * If this object has no value, a CompareNotPossibleException
	 * is thrown.
	 *
	 * @param obj The object which is to be compared to this object's value.
	 * @return 0, 1, -1 e.g. standard compare.
	 * @throws CompareNotPossibleException If the value is null
	 * or the object represents a non-comparable object.
	 */
	public int compareTo(Object o) throws CompareNotPossibleException {
		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "*** Comparing to: " + o);
		// Delegates to the primary value, so before activate() a comparison always throws.
		if (primaryVal == null) {
			throw new CompareNotPossibleException(
				"The primary value for this DataPoint is null");
		}

		return primaryVal.compareTo(o);
	}

	/**
	 * Returns the image Url of this DataPoint.
	 *
	 * @return The image Url of this DataPoint.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the TypedValue property of this DataPoint with the
	 * given id. Searching is based on the identifiers of the properties.
	 *
	 * @param id The identifier of the TypedValue property.
	 * @return The TypedValue for the given id or null if no
	 * such property exists.
	 */
	public TypedValue getProperty(String id) {
		if(id == null ) return null;

		// Ids are trimmed for lookup here, but not in getHyperlinkUrl, getPropertyValueLabel or
		// comparePropertyTo.
		id = id.trim();

		// get the property
		Logger.debug(this, "getting property for: " + id);

		Object o = propsMap.get(id);
		Logger.debug(this, "property: " + o);
		// The cast throws ClassCastException if the entry is not a TypedValue, for example an
		// untyped value before activation.
		return (TypedValue) o;
	}

	/**
	 * Returns the label of a property of this DataPoint with the
	 * given id. Searching is based on the identifiers of the properties.
	 *
	 * @param id The identifier of the property.
	 * @return The string form of the property for the given id or null if no
	 * such property exists.
	 */
	public String getPropertyValueLabel(String id) {
		Object obj = propsMap.get(id);
	
		// Returns the DataValue's toString, not necessarily its value label.
		return obj != null ? obj.toString() : null;
	}

	/**
	 * Returns the string representation of this Data Point.
	 *
	 * @return The string representation of this Data Point.
	 */
	public String toString() {
		return "DataPoint name: " + getNameLabel() + 
			", value: " + getValueLabel();
	}
	
	/**
	 * @see com.ralnoro.bi.dashboard.model.MutableDataPoint#setPropertyObject(String propertyId, Object value, String displayName, String valueLabel, String metaName, String typeRef, String hyperlinkUrl)
	 */
	public void setPropertyObject(String id, Object val, String displayName, String valueLabel, String metaName, String typeRef, String hyperlinkUrl){
		// The id is recorded even if creating the value fails below. A repeated id is listed
		// twice, while the map keeps only the last value.
		orderedPropIds.add(id);

		try {
			UntypedValue untypedVal = new UntypedDataValueImpl(id, val, displayName, valueLabel, metaName, typeRef, hyperlinkUrl);
			propsMap.put(id, untypedVal);
		} catch (TypeNotSupportedException tnse) {
			Logger.log(this, Logger.LOG_LEVEL_ERROR, "UntypedValue through a TypeNotSupportedException");
		}
	}
	
	/**
	 * Returns property Ids of this DataPoint.
	 *
	 * @return The List of property IDs  of this DataPoint.
	 */
	public List getPropertyIds(){
		// The live internal list is returned, so callers' changes alter this point's order.
		return orderedPropIds;
	}
	
	/**
	 * Returns the property Ids that were mapped in query.
	 * 
	 *
	 * @return The List of mapped property IDs  of this DataPoint.
	 */
	public List getMappedPropertyIds(){
		return orderedMappedPropIds;
	}
	
	
	/**
	 * Compares the value of a property of this object to the passed object.
	 * If object has no value, a CompareNotPossibleException
	 * is thrown.
	 *
	 * @param name the name of property to compare to
	 * @param o The object which is to be compared to object's value.
	 * @return 0, 1, -1 e.g. standard compare.
	 * @throws CompareNotPossibleException If the value is null
	 * or the object represents a non-comparable object.
	 */
	public int comparePropertyTo(String name, Object o) throws CompareNotPossibleException {
		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "*** Comparing property: " +name+ " to: " + o);
		TypedValue someVal = (TypedValue)propsMap.get(name);
		
		if (someVal == null) {
			throw new CompareNotPossibleException(
				"The property:" + name + " for this DataPoint is null");
		}
		return someVal.compareTo(o);
	}
	
	/**
	 * Modifies gaugeInfo based on info from the dataPoint: sets the
	 * hyperlink url of the gauge's property when the template has none.
	 */ 
	public GaugeInfo modifyGaugeInfo(GaugeInfo gI){
		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "dp modifying code declarative: " + gI);
		HyperlinkTemplate hT = null;
		// The null check covers only this line. A null gI still throws at the next statement.
		if (gI != null)
			hT = gI.getHyperlinkTemplate();
		
		String propId = gI.getPropId(); 
		String url = getHyperlinkUrl(propId);
		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "hyperlink url: " + url);
		if (url != null) {
			hT = gI.getHyperlinkTemplate();
			if (hT == null){
				hT = new HyperlinkTemplate();
				gI.setHyperlinkTemplate(hT, false); //set with isMapKeyed = false
			}
			// A URL already set on the template is kept. The property's hyperlink only fills an
			// empty template.
			if (hT.getUrlTemplate() == null)
				hT.setUrlTemplate(url);
		}		
		return gI;
	}



	public long getDataPointSize() {
		// A fixed estimate for the point itself, plus each property's getDataValueSize.
		long size = 72;  // DataPoint header including references

		Set keys = propsMap.keySet();
		
		if (keys == null) return size;
		
		Iterator itor = keys.iterator();
		while (itor.hasNext()) {
			String key = (String) itor.next();
			TypedValue val = getProperty(key);
			// Throws NullPointerException if a stored value is not typed, since getProperty would
			// fail its cast first.
			long someSize = val.getDataValueSize();
			size += someSize;
		}
		
		return size;
	}
	
	/**
	 * @see com.ralnoro.bi.dashboard.model.MutableDataPoint#setFieldNames(List names)
	 */
	public void setFieldNames(List names) {
	    this.fieldNames = names;
	}


	/**
     * @see com.ralnoro.bi.dashboard.model.MutableDataPoint#getFieldNames()
     */
    public List getFieldNames() {
        return fieldNames;
    }
	
	/**
	 * Indicates whether some other object is "equal to" this one.
	 *
	 * @param obj The object to be tested.
	 * @return True if the object is equal to this. False otherwise.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof DataPoint)) return false;
		
		DataPoint other = (DataPoint) obj;

		// Properties are compared pairwise in order, and sizes must match first.
		List properties = getPropertyIds();
		List otherProperties = other.getPropertyIds();

		if (properties.size() != otherProperties.size()) {
			return false;
		}

		Iterator i1 = properties.iterator();
		Iterator i2 = otherProperties.iterator();
		while (i1.hasNext()) {
			String id = (String) i1.next();
			String otherId = (String) i2.next();

			//compare values
			Object valO = getProperty(id);
			if (!(valO instanceof TypedValue)) {
				throw new IllegalArgumentException(
					"An untyped value found in this DataPoint. Only TypedValues are comparable.");
			}
			TypedValue value = (TypedValue) valO;
			
			// The other point is looked up by this point's id, not otherId. The position of ids in
			// the other list is therefore ignored.
			Object otherValO = other.getProperty(id);
			if (otherValO == null) return false;
			if (!(otherValO instanceof TypedValue)) {
				throw new IllegalArgumentException(
					"An untyped value found in the argument DataPoint. Only TypedValues are comparable.");
			}
			TypedValue otherValue = (TypedValue) otherValO;

			try {
				// A comparison that is impossible counts as not equal, but untyped values throw
				// IllegalArgumentException instead.
				if (value.compareTo(otherValue) != 0) {
					return false;
				}
			} catch (CompareNotPossibleException cnpe) {
				return false;
			}

			//check each property value for equality
			if (!isEqual(value.getNameLabel(), otherValue.getNameLabel())) return false;
			if (!isEqual(value.getValueLabel(), otherValue.getValueLabel())) return false;
			if (!isEqual(value.getMetaNameForLabel(), otherValue.getMetaNameForLabel())) return false;
			if (!isEqual(value.getMetaNameForLink(), otherValue.getMetaNameForLink())) return false;
			if (!isEqual(value.getMetaNameForName(), otherValue.getMetaNameForName())) return false;
			if (!isEqual(value.getMetaNameForValue(), otherValue.getMetaNameForValue())) return false;
			if (!isEqual(value.getType(), otherValue.getType())) return false;
			if (!isEqual(value.getHyperlinkUrl(), otherValue.getHyperlinkUrl())) return false;
		}

		//ignore: datapoint id, datapoint group, hyperlink stuff
		return true;
	}

	/**
	 * A private method to help with the usual null tests if using String equals
	 *
	 */
	private boolean isEqual(String a, String b) {
		// Two nulls are equal. A null and a non-null are not.
		if (a != null) {
			if (b == null) return false;
			return a.equals(b);
		} else return b == null;
	}
	
}
