package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.provider.ModelProvider;
import com.ralnoro.bi.dashboard.range.GaugeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/* IMPLEMENTATION NOTES
 *  - The primaryValue is the default value
 *  and represents the main point of a dataPoint. 
 */
public class BasicDataPointImpl implements MutableDataPoint, Serializable {

	/** Serialization UID */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds named properties. After activate, the primary value is the first property resolved to
	 * a TypedValue, and mapped properties are listed first.
	 */
	private String id = null;
	private String group = null;
	
	private TypedValue primaryVal = null;
	private String hyperlinkTarget = "_blank";
	private String hyperlinkType = "External";
	private String imageUrl = null;
	private Map<String, DataValue> propsMap = new HashMap<String, DataValue>();
	
	private List<String> orderedPropIds = new ArrayList<String>();
	
	private List<String> orderedMappedPropIds = new ArrayList<String>();
	
	private TypeManager typeManager = null;
	
	private boolean ready = false;
	
	/** Contains ordered field names. */
	private List<String> fieldNames = null;
	
	/**
	 * Gets the indicatorModelManager.
	 * @return
	 */
	protected IndicatorModelManager getIndicatorModelManager() {
		return (IndicatorModelManager) SpringApplicationContext.getBean("modelManager");
	}
	
	public BasicDataPointImpl(){

	}
	
	/**
	 * The order matters. Meta names are copied while the entries are still the raw values, types
	 * are then resolved, and only afterwards are the property ids reordered by the query's
	 * mappings.
	 */
	public void activate(ModelQuery query) throws ActivateDataException {
		setMetaNames(query);
		this.resolveTypes();
		sortProperties(query);
		for (String propId : orderedPropIds){
			DataValue dV = propsMap.get(propId);
			if (dV instanceof TypedValue){
				primaryVal = (TypedValue) dV;
				break;
			}
		}
		this.ready = true;
	}
	
	/**
	 * For each property, copies the meta name of its mapped name property and label property onto
	 * it. When the mapped property has no meta name, the mapped property id is used instead. This
	 * requires every value in propsMap to be an AbstractDataValueImpl.
	 */
	private void setMetaNames(ModelQuery query) {
		String modelProviderId = query.getModelProvider();
		IndicatorModelManager mgr = getIndicatorModelManager();
		ModelProvider provider = mgr.getModelProvider(modelProviderId);
		
		Iterator<String> itor = propsMap.keySet().iterator();
		while (itor.hasNext()){
			String key = itor.next();
			DataValue dV = propsMap.get(key);
			// set meta names for Name
			String namePropId = provider.getPropertyNameMapping(query, key);
			DataValue nameDV = propsMap.get(namePropId);
			if (nameDV != null){
				String metaNameForName = nameDV.getMetaNameForValue();
				if (metaNameForName == null){
					metaNameForName = namePropId;
				}
				((AbstractDataValueImpl) dV).setMetaNameForName(metaNameForName);

			}
			
			// set meta names for Label
			String labelPropId = query.getLabelMappingForProperty(key);
			DataValue labelDV = propsMap.get(labelPropId);
			if (labelDV != null){
				String metaNameForLabel = labelDV.getMetaNameForValue();
				if (metaNameForLabel == null){
					metaNameForLabel = labelPropId;
				}
				((AbstractDataValueImpl) dV).setMetaNameForLabel(metaNameForLabel);

			}
			
		}
	}
	
	
	/**
	 * Moves each mapped id to the front in mapping order. A mapped id never set on this point is
	 * still added. Calling this twice appends the mapped ids again, because orderedMappedPropIds
	 * keeps its earlier entries.
	 */
	private void sortProperties(ModelQuery query){
		List<PropertyMapping>propMappings = query.getPropertyMappings();
		for (int i =0; propMappings != null && i < propMappings.size();i++){
			PropertyMapping propMapping = propMappings.get(i);
			String propId = propMapping.getPropertyId();
			if (propId != null){
				orderedPropIds.remove(propId);
				orderedMappedPropIds.add(propId);
			}
		}
		//This puts the mappedProperties at the beginning of the list
		orderedPropIds.addAll(0,orderedMappedPropIds);
	}

	public boolean isReady()	{
		return ready;		
	}
	
	/**
	 * returns if the DataPoint is Empty.
	 */
	public boolean isEmpty() {
	
		//check if the dataPoint has no properties set.
		if (orderedPropIds == null || orderedPropIds.size() == 0){
			return true;
		}
		// A point whose properties all hold null values counts as empty, even though it has ids.
		Iterator<String> itor = orderedPropIds.iterator();
		//check each properties as it's a dataPoint could have a property and it's value is null. 
		while (itor.hasNext()){
			String id = itor.next();		
			DataValue dV = propsMap.get(id);				
			if (dV != null){
				if (dV.getValueObject() != null){
					return false;
				}
			}		
		}
		return true;
	}
	
	
	/**
	 * Replaces every entry with its resolved typed value. primaryVal is set only once, so a later
	 * call keeps the earlier primary. Because HashMap order is unspecified, which property becomes
	 * primary is not fixed.
	 */
	public void resolveTypes() throws ActivateDataException{
    	
    	// find the primary Value and set the appropriate Type.
    	// If there is no primary, then set the first one as primary.
    	Set<String> keys = propsMap.keySet();
    	if(keys == null) return;
    	Iterator<String> itor = keys.iterator();
    	
    	while(itor.hasNext()){
    		String key = itor.next();
    		Object val = propsMap.get(key);
    		
    		DataValue someVal = resolveDataValue(key, val, null);
    		// Replacing the value of an existing key while iterating over keySet does not change
    		// the map's structure, so the iterator stays valid.
    		propsMap.put(key, someVal); 
    		if (primaryVal == null){
    			if (someVal instanceof TypedValue){
    				primaryVal = (TypedValue)someVal;
    			}
    		}
    	}
    }
	
	private TypedValue resolveDataValue(String id, Object val, String explicitType) throws ActivateDataException {
		try {
			// Requires setTypeManager before activate. Otherwise activation fails here on the
			// first property.
			if (typeManager == null){
				throw new ActivateDataException("typeManager is null");
			}
			return typeManager.resolveDataValueType(id, val, explicitType,this);
		} catch (TypeNotSupportedException e) {
			throw new ActivateDataException("unsupported type for: " + id + ": "+ e.getMessage(),e);
		}
	}

	/**
	 * Set the type manager for this DataPoint. This typeManager provides access
	 * to factory resolution service to create the appropriate DataValue (i.e.
	 * String, Date, Numeric) from a java object when properties get set. 
	 */
	public void setTypeManager(TypeManager typeManager){
		this.typeManager = typeManager;
	}
	
	
	/**
	 * returns a displayable name of the DataPoint. The value provided by this method
	 * is to provide a user friendly context for the value of this DataPoint.
	 * 
	 * @return A display label-String name of the value.
	 */
	public String getNameLabel(){
		return primaryVal != null ? primaryVal.getNameLabel() : null;
	}
	
	/**
	 * Returns a displayable String value for the value of this DataPoint.
	 * 
	 * @return A display label-String value of this DataPoint.
	 */
	public String getValueLabel(){
		if (primaryVal == null){
			return null;
		}
		return primaryVal.getValueLabel();
	}
	
	public String getHyperlinkUrl(String prop){
		DataValue dv = propsMap.get(prop);
		if (dv == null){
			return null;
		}
		return dv.getHyperlinkUrl();
	}

    /**
     * Set the value of imageUrl field
     *
     * @param imageUrl Image URL to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
	
	/**
	 * Set the target attribute for hyperlinks.
	 *
	 *@param ht Target frame for hypertext links
	 */	 
	public void setHyperlinkTarget(String ht){
		hyperlinkTarget = ht;
	}
	
    public String getHyperlinkTarget(){
    	return hyperlinkTarget;
	}
    
    public void setHyperlinkType(String type){
    	hyperlinkType = type;
    }
    
    public String getHyperlinkType(){
    	return hyperlinkType;
	}
    
	public void setId(String id){
		this.id = id;	
	}
	
	public String getId(){
		return this.id;
	}
	
	public void setGroup( String group){
		this.group = group;
	}
	
	public String getGroup(){
		return group;
	}
	
	public TypedValue getValue() {
		if (primaryVal == null){
			return null;
		}
		return primaryVal;	
	}
	
	public String getValueAsString() {
		if (primaryVal == null){
			return null;
		}
		return primaryVal.getValueObjectAsString();
	}
	
	/**
	 * compares this DataPoint with the passed value.
	 * @param o Object
	 * 
	 * @return An int value indicating  how this compares with passed value:
	 * <ol>
	 * <li>returns<code>1</code> if this is greater than the passed value. </li>
	 * <li>returns<code>0</code> if this is equal the passed value. </li>
	 * <li>returns<code>-1</code> if this is less than the passed value. </li> 
	 * </ol> 
	 * @throws CompareNotPossibleException
	 */
	public int compareTo(Object o) throws CompareNotPossibleException {
		if(primaryVal == null){
			throw new CompareNotPossibleException("The primary value for this DataPoint is null");
		}
		return primaryVal.compareTo(o);
	}
	
	public String getImageUrl(){
		return imageUrl;
	}
	
	/**
	 * Get the property requested.
	 * 
	 * @param id String
	 * @return TypedValue
	 */
	public TypedValue getProperty(String id){
		if (id == null){
			return null;
		}
		// Only this lookup trims the id. getHyperlinkUrl, getPropertyValueLabel and
		// comparePropertyTo use the id exactly as given.
		id = id.trim();
		Object o = propsMap.get(id);
		return(TypedValue) o;
	}
	
	public String getPropertyValueLabel(String id){
		Object obj = propsMap.get(id);
		
		return obj != null? obj.toString(): null;
	}
	
	public String toString(){
		return "DataPoint name: " + getNameLabel() + ", value: "+ getValueLabel();
	}
	
	
	public void setPropertyObject(String id, 
								  Object val,
								  String displayName, 
								  String valueLabel, 
								  String metaName, 
								  String typeRef,
								  String hyperlinkUrl) {
		// The id is recorded before construction, so if the constructor throws, the id stays in
		// orderedPropIds without a matching map entry.
		orderedPropIds.add(id);
		try {
			UntypedValue untypedVal = new UntypedDataValueImpl(id,val,
					displayName,valueLabel,metaName,typeRef,hyperlinkUrl);
			propsMap.put(id, untypedVal);
		} catch(TypeNotSupportedException e) {
			Logger.getLogger(BasicDataPointImpl.class).debug("UntypedValue through a TypeNotSupportedException");	
		}
	}
	
	public List<String> getPropertyIds(){
		return orderedPropIds;
	}
	
	/**
	 * Set the list of ids that were mapped to the Gauge.
	 */
	public void setMappedPropertyIds(List<String> propertyIds){
		// Stores the caller's list itself, and sortProperties later appends to it.
		this.orderedMappedPropIds = propertyIds;
	}
	
	public List<String> getMappedPropertyIds(){
		return orderedMappedPropIds;
	}
	
	public int comparePropertyTo(String name, Object o) throws CompareNotPossibleException {
		TypedValue someVal = (TypedValue) propsMap.get(name);
		if(someVal == null){
			throw new CompareNotPossibleException("The property:" + name + " for this DataPoint is null");
		}
		return someVal.compareTo(o);
	}
	
	/**
	 * GaugeInfo is an object with information that is need rendering the DataPoint as a Gauge. This method
	 * updates the GaugeInfo with the propert value info that it provides and returns that Gauge Info.
	 * 
	 * @param gI
	 * @return
	 */
	public GaugeInfo modifyGaugeInfo(GaugeInfo gI){
		// Only fills in the URL template when the GaugeInfo has none, so an existing template
		// takes precedence over this point's URL.
		String propId = gI.getPropId();
		String url = getHyperlinkUrl(propId);
		if (url != null){
			HyperlinkTemplate hT = gI.getHyperlinkTemplate();
			if (hT == null){
				hT = new HyperlinkTemplate();
				gI.setHyperlinkTemplate(hT, false);
			}
			if (hT.getUrlTemplate() == null){
				hT.setUrlTemplate(url); 
			}
		}
		return gI;	
	}
	
    
	/**
	 * Return estimated size of this DataPoint in bytes assuming utf8.
	 * Property Ids are not included.
	 */
	public long getDataPointSize(){
		// The base of 72 plus each property's estimate. Every map value must be a TypedValue and
		// non-null, otherwise the cast or the size call fails.
		long size = 0L;
		// fixed base size of the data point itself
		size += 72L;
		
		Set<String> keys = propsMap.keySet();
    	if(keys == null) return size;
    	Iterator<String> itor = keys.iterator();
		
    	long someSize = 0;
    	while(itor.hasNext()){
    		String key = itor.next();
    		TypedValue val = this.getProperty(key);
    		someSize = val.getDataValueSize();
    		size = size + someSize;
    	}
		return size;
	}

	public void setFieldNames(List<String> fieldNames){
		this.fieldNames = fieldNames;
	}
	
	public List<String> getFieldNames() {
		return fieldNames;
	}
	
	public void setPropertiesMap(Map<String, DataValue> propertiesMap){
		this.propsMap = propertiesMap;
	}

	
	public Map<String, DataValue> getPropertiesMap(){
		return this.propsMap;
	}
	
	/** {@inheritDoc} */
	public boolean equals(Object o){
		// Compares properties in this point's id order, using compareTo, labels, meta names, type
		// and URL. Group, id, image and hyperlink target are ignored. A property missing on the
		// other side gives false; an untyped one on either side throws IllegalArgumentException.
		if (!(o instanceof DataPoint)){
			return false;
		}
		DataPoint otherPoint = (DataPoint) o;
		
		List<String> properties = getPropertyIds();
		List<String> otherProperties = otherPoint.getPropertyIds();
		
		// Equal counts are required, and the ids are looked up from this side only.
		if(properties.size() != otherProperties.size()){
			return false;
		}
		Iterator<String> i1 = properties.iterator();
		while(i1.hasNext()){
			String id = i1.next();			
			
			Object valO = getProperty(id);			
			if (!(valO instanceof TypedValue)){
				throw new IllegalArgumentException("An untyped value found in this DataPoint. Only TypedValues are comparable.");
			}			
			TypedValue value = (TypedValue) valO;
			
			Object otherValO = otherPoint.getProperty(id);
			if (otherValO == null) return false;
			if (!(otherValO instanceof TypedValue)){
				throw new IllegalArgumentException("An untyped value found in the argument DataPoint. Only TypedValues are comparable.");
			}
			TypedValue otherValue = (TypedValue) otherValO;
			
			//compare two DataPoints based on values and all attributes
			try {
				if (value.compareTo(otherValue) != 0){
					return false;
				}
			} catch (CompareNotPossibleException e) {
				return false;
			}
			
			if (!isEqual(value.getNameLabel(),otherValue.getNameLabel())){
				return false;
			}
			
			if (!isEqual(value.getValueLabel(),otherValue.getValueLabel())){
				return false;
			}
			
			if (!isEqual(value.getMetaNameForLabel(), otherValue.getMetaNameForLabel())){
				return false;
			}
			
			if (!isEqual(value.getMetaNameForLink(), otherValue.getMetaNameForLink())){
				return false;
			}
			
			if (!isEqual(value.getMetaNameForName(), otherValue.getMetaNameForName())){
				return false;
			}
			
			if (!isEqual(value.getMetaNameForValue(), otherValue.getMetaNameForValue())){
				return false;
			}
			
			if (!isEqual(value.getType(), otherValue.getType())){
				return false;
			}
			
			if (!isEqual(value.getHyperlinkUrl(), otherValue.getHyperlinkUrl())){
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * Treats two nulls as equal and a single null as unequal.
	 */
	private boolean isEqual(String a, String b){
			if (a != null){
				if (b != null){
					return a.equals(b);
				}
				return false;
			}else{ 
				if (b == null){
					return true;
				}
				return false;
			}
	}
}
