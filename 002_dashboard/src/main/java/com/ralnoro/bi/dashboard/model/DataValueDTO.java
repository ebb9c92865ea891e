package com.ralnoro.bi.dashboard.model;

/**
 * This object is a thin, incomplete version of the data value object.  Once 
 * gutted of it's features, sometimes the object is more convenient than the
 * harder to tunnel object.
 * 
 *
 */
public class DataValueDTO {
	/**
	 * Holds the same object reference as the source value; the raw value is not copied.
	 */
	private Object valObj = null;

	/**
	 * provided default constructor
	 */
	public DataValueDTO() {}
	
	/**
	 * this will transfer all the attributes from the full
	 * featured DataValue to it's lighter-weight version
	 * 
	 * @param dv is the full featured DataValue object
	 */
	public DataValueDTO(DataValue dv) {
		// All fields are read once here, so later changes to the source DataValue are not seen.
		valObj = dv.getValueObject();
		id = dv.getId();
		typeRef = dv.getType();
		// Labels are trimmed of surrounding white space; a null label stays null.
		nameLabel = trim(dv.getNameLabel());
		valueLabel = trim(dv.getValueLabel());
		metaNameForVal = dv.getMetaNameForValue();
		metaNameForName = dv.getMetaNameForName();
		metaNameForValLabel = dv.getMetaNameForLabel();
		metaNameForLink = dv.getMetaNameForLink();
		// typeRef and type both take getType, so they start equal but can be set apart afterwards.
		type = dv.getType();
		// The hyperlink is never copied from the source and stays null until setHyperlinkUrl is
		// called.
		valueAsString = dv.getValueObjectAsString();
	}
	
	private String id = null;
	private String typeRef = null;
	private String nameLabel = null;
	private String valueLabel = null;
	private String metaNameForVal = null;
	private String metaNameForName = null;
	private String metaNameForValLabel = null;
	private String metaNameForLink = null;
	private String hyperlinkUrl = null;
	private String type = null;
	private String valueAsString = null;

	public String getHyperlinkUrl() {
		return hyperlinkUrl;
	}
	public void setHyperlinkUrl(String hyperlinkUrl) {
		this.hyperlinkUrl = hyperlinkUrl;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMetaNameForLink() {
		return metaNameForLink;
	}
	public void setMetaNameForLink(String metaNameForLink) {
		this.metaNameForLink = metaNameForLink;
	}
	public String getMetaNameForName() {
		return metaNameForName;
	}
	public void setMetaNameForName(String metaNameForName) {
		this.metaNameForName = metaNameForName;
	}
	public String getMetaNameForVal() {
		return metaNameForVal;
	}
	public void setMetaNameForVal(String metaNameForVal) {
		this.metaNameForVal = metaNameForVal;
	}
	public String getMetaNameForValLabel() {
		return metaNameForValLabel;
	}
	public void setMetaNameForValLabel(String metaNameForValLabel) {
		this.metaNameForValLabel = metaNameForValLabel;
	}
	public String getNameLabel() {
		return nameLabel;
	}
	public void setNameLabel(String nameLabel) {
		this.nameLabel = nameLabel;
	}

	public String getTypeRef() {
		return typeRef;
	}
	public void setTypeRef(String typeRef) {
		this.typeRef = typeRef;
	}
	public String getValueLabel() {
		return valueLabel;
	}
	public void setValueLabel(String valueLabel) {
		this.valueLabel = valueLabel;
	}

	/**
	 * gets the type of the value
	 * 
	 * @return the type of the value, such as "STRING", "INTEGER", "FLOAT", "DOUBLE" or "DATE"
	 */
	public String getType() {
		return type;
	}
	/**
	 * sets the type of the value
	 * 
	 * @param type of the value, such as "STRING", "INTEGER", "FLOAT", "DOUBLE" or "DATE"
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Null-tolerant trim used only for the label fields.
	 */
	private String trim(String str) {
		if (str == null) {
			return null;
		}
		return str.trim();
	}
	/**
	 * gets the underlying value as a string
	 * 
	 * @return the string form of the underlying value
	 */
	public String getValueAsString() {
		return valueAsString;
	}

}
