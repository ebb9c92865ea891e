/*
 * Holds the fields of a DataValue as plain properties. It can be filled all at once from a
 * DataValue by the copying constructor, or field by field through the setters after the
 * no-argument constructor.
 */
package com.ralnoro.bi.dashboard.model;

public class DataValueDTO {
    
    private Object valObj = null;
    private String id = null;
    private String typeRef = null;
    private String nameLabel = null;
    private String valueLabel = null;
    private String metaNameForVal = null;
    private String metaNameForName = null;
    private String metaNameForValLabel = null;
    private String metaNameForLink = null;
    /**
     * Only setHyperlinkUrl fills this field. The copying constructor leaves it null.
     */
    private String hyperlinkUrl = null;

    /**
     * The copying constructor fills both this field and typeRef from the same getType() call, so
     * the two start out equal. After that, each setter changes only its own field.
     */
    private String type = null;
    
    
    /**
     * Every field stays null until a setter is called.
     */
    public DataValueDTO()
    {
        
    }
    
    /**
     * Reads each getter of dataValue once, at construction. A null dataValue throws
     * NullPointerException on the first call. valObj holds the same object reference that
     * getValueObject() returned.
     */
    public DataValueDTO (DataValue dataValue)
    {
        this.valObj = dataValue.getValueObject();
        this.id = dataValue.getId();
        this.typeRef = dataValue.getType();
        this.nameLabel = dataValue.getNameLabel();
        this.valueLabel = dataValue.getValueLabel();
        this.metaNameForVal = dataValue.getMetaNameForValue();
        this.metaNameForName = dataValue.getMetaNameForName();
        // The source getter is getMetaNameForLabel, not a getter named after this field.
        this.metaNameForValLabel = dataValue.getMetaNameForLabel();
        this.metaNameForLink = dataValue.getMetaNameForLink();
        this.type = dataValue.getType();
    }
    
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
    public Object getValObj() {
        return valObj;
    }
    public void setValObj(Object valObj) {
        this.valObj = valObj;
    }
    public String getValueLabel() {
        return valueLabel;
    }
    public void setValueLabel(String valueLabel) {
        this.valueLabel = valueLabel;
    }

    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }
    
}
