package com.ralnoro.bi.dashboard.model;

/**
 * A base implementation of the DataValue interface. These
 * are the raw values which represent <code>value</code>s within a
 * <code>DataPoint</code>.
 */
public abstract class AbstractDataValueImpl implements DataValue {

        private Object valObj = null;
        private String id = null;
        private String typeRef = null;
        private String nameLabel = null;
        private String valueLabel = null;
        private String metaNameForVal = null;
        private String metaNameForName = null;
        private String metaNameForValLabel = null;
        private String metaNameForLink =null;
        private String hyperlinkUrl = null;

	public AbstractDataValueImpl() { }

        public AbstractDataValueImpl(String id, Object valObj, String nameLabel, String valueLabel, String metaNameForTypedVal, String hyperlinkUrl) throws TypeNotSupportedException {
                // The id is set through the overridable setValueObject(String, Object), so a
                // subclass that checks the id or value type sees it here and can reject it with
                // TypeNotSupportedException.
                setValueObject(id, valObj);
                this.nameLabel = nameLabel;
                this.valueLabel = valueLabel;
                this.hyperlinkUrl = hyperlinkUrl;
                // The metaName given here becomes the value metaName. The name, label and link
                // metaNames stay null until their setters are called.
                metaNameForVal = metaNameForTypedVal;
        }

        /**
         * Returns the id of this DataValue.
         *
         * @return The id of this DataValue.
         */
        public String getId() {
                return id;
        }

        /**
         * Sets the id of this value. The id can be generated from
         * any other ids. 
         *
         * @param id The id of this DataValue.
         */
        public void setId(String id) throws TypeNotSupportedException {
                this.id = id;
        }

        /**
         * Returns the value of this <code>TypedValue</code> as an
         * <code>Object</code>.
         *
         * @return The value represented by this <code>TypedValue</code>.
         */
        public Object getValueObject() {
                return valObj;
        }

        /**
         * Returns the value of this <code>TypedValue</code> as a
         * <code>String</code> object. If the value is <code>null</code>,
         * <code>null</code> is returned.
         *
         * @return The String representing this value.
         */
        public String getValueObjectAsString() {
                // A null value yields null rather than a "null" string. Use this instead of
                // getValueAsString when the value may be unset.
                if(valObj == null) return null;

                return valObj.toString();
        }

        /**
         * Sets the <code>Object</code> representing the value of this
         * <code>TypedValue</code> object. The id is not set.
         *
         * @param valObj The <code>Object</code> which represents this value.
         * @throws TypeNotSupportedException When the valObj is not of
         * the supported type for this value.
         * @see #setValueObject(String, Object)
         */
        public void setValueObject(Object valObj) throws TypeNotSupportedException {
                this.valObj = valObj;
        }

        /**
         * Sets the <code>Object</code> representing the value of this
         * <code>TypedValue</code> object. The id is also set.
         *
         * @param id The id of this value.
         * @param valObj The <code>Object</code> which represents this value.
         * @throws TypeNotSupportedException When the valObj is not of
         * the supported type for this value.
         */
        public void setValueObject(String id, Object valObj) throws TypeNotSupportedException {
                setId(id);
                setValueObject(valObj);
        }
	
	public String getValueAsString() {
		// Unlike getValueObjectAsString, this has no null check and throws NullPointerException
		// when no value object is set.
		return valObj.toString();
	}

        /**
         * Compares the value of this object to the passed object.
         * If this object has no value, a CompareNotPossibleException
         * is thrown.
         *
         * @param o The object which is represented by this class' value.
         * @return 0, 1, -1 e.g. standard compare.
         * @throws CompareNotPossibleException If the value is null
         * or the object represents a non-comparable object.
         */
        public abstract int compareTo(Object o) throws CompareNotPossibleException;

	/**
         * Returns the type of this value. This type give an indication
         * what type this value is.
         *
         * @return A string indicating the type.
         */
	public String getTypeReference() { return typeRef; }

        /**
         * Sets the type of this values. This type give an indication
         * what type this value is.
         *
         * @param type A string indicating the type.
         */
	public void setTypeReference(String type) { this.typeRef = type; }

        /**
         * Returns the display name of this value.
         *
         * @return The display name of this distinct value.
         */
        public String getNameLabel() {
		return nameLabel;
	}

        /**
         * @return The display value of this distinct value.
         */
        public String getValueLabel() { 
		// get the set value label
		if(valueLabel != null) return valueLabel;

		// generate one from the object
		Object o = getValueObject();
		if(o != null) return o.toString();

		// this can occur when there is a null object (for the property)
		return null;
	}
        /**
         * Returns the metaName for this value. This is the hint
         * for LabeledValue objects when formatting is required. Since
         * some values can be of the same "type" (e.g. temperature)
         * this metaName is the hint for the particular value.
         *
         * @return The metaName for this value.
         */
	public String getMetaNameForValue() { return metaNameForVal; }
        /**
         * Sets the metaName for this Value. The metaName is later used
         * for formatting purposes for LabeledValues objects. Since
         * some values can be of the same "type" (e.g. temperature)
         * this metaName is the hint for the particular value.
         *
         * @param metaNameForVal The metaName for this value.
         */
	public void setMetaNameForValue(String metaNameForVal) { this.metaNameForVal = metaNameForVal; }

	/**
         * Sets the metaName for the name of this value.
	 *
	 */ 
	public void setMetaNameForName(String metaNameForName){ this.metaNameForName = metaNameForName; }

	/**
	 * Returns the metaName for this value's name. It can be <code>null</code>.
	 *
	 */
	public String getMetaNameForName(){ return metaNameForName; }	
	/**
         * Sets the metaName for this value's label.
	 *
	 */ 
	public void setMetaNameForLabel(String metaNameForLabel){ metaNameForValLabel = metaNameForLabel; }

	/**
	 * Returns the metaName for this value's label. It can be <code>null</code>.
	 *
	 */
	public String getMetaNameForLabel(){ return metaNameForValLabel; }	
    /**
         * Sets the metaName for the Hyperlink of this value.
         *
         */
        public void setMetaNameForLink(String metaNameForLink){this.metaNameForLink = metaNameForLink;}

        /**
         * Returns the metaName for this value's hyperlink. It can be <code>null</code>.
         *
         */
        public String getMetaNameForLink(){return metaNameForLink;}


        /**
         * Returns the url of the hyperlink (if any) for this DataValue.
         *
         * @return The url of the hyperlink for this DataValue.
         */
        public String getHyperlinkUrl() {
                return hyperlinkUrl;
        }

        /**
         * Sets the url of the hyperlink of this DataValue.
         *
         * @param hyperlinkUrl The url of the hyperlink for this DataValue.
         */
        public void setHyperlinkUrl(String hyperlinkUrl) {
                this.hyperlinkUrl = hyperlinkUrl;
        }

        /**
         * Returns an approximate count of the total number of bytes in this
         * DataValue. Uses a factor of 4 on the lengths of the contained Strings.
         *
         * @return An approximate count of the total number of bytes in this DataValue.
         */
        public long getDataValueSize() {
                // Each non-null String counts its length plus 2, and the sum is then multiplied by
                // 4. For example, an id of 3 characters and a label of 5 give (5 + 7) * 4 = 48.
                // The value object and the name, label and link metaNames are not counted.
                int size = 0;

                size += id !=null ? id.length() + 2 : 0;
                size += typeRef !=null ? typeRef.length() + 2 : 0;
                size += nameLabel !=null ? nameLabel.length() + 2 : 0;
                size += valueLabel !=null ? valueLabel.length() + 2 : 0;
                size += metaNameForVal !=null ? metaNameForVal.length() + 2 : 0;
                size += hyperlinkUrl !=null ? hyperlinkUrl.length() + 2 : 0;

                size *= 4;

                return size;
	}

        /**
         * Indicates whether some other object is "equal to" this one.
         * The equality is done via the regular compare function.
         *
         * @param obj The object to be tested.
         * @return True if the object is equal to this. False otherwise.
         */
	public boolean equals(Object obj) {
		// Equality rests entirely on compareTo. Any value that cannot be compared, including a
		// null one, is never equal, even to itself.
		int cmp = -1;
		try {
			cmp = this.compareTo(obj);
			return cmp == 0;
		} catch (CompareNotPossibleException cnpe) {
			return false;
		}
	}

	/**
	 * Returns a hash code consistent with {@link #equals(Object)}. Since equality rests on
	 * the subclass compareTo, a constant is the only value guaranteed to agree with it.
	 *
	 * @return The hash code of this DataValue.
	 */
	public int hashCode() {
		return 0;
	}
}
