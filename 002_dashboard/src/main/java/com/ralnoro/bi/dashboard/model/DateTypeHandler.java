package com.ralnoro.bi.dashboard.model;

import java.text.DateFormat;

/**
 * This is the concrete type handler that converts "null" type InlineValue objects
 * into DataValue objects specific to the data types.
 * 
 *
 */
public class DateTypeHandler implements TypeHandler {


	/**
	 * Test the Raw Object from the InlineValue to figure out what kind of data it
	 * represents.  If it is a complex type, like a date, it will encode the data
	 * into a formatted string, etc and create a value with that information maintained.
	 * When asked to resolve the type, this performs type specific conversions and such,
	 * producing a TypedValue, which is a more complete object.
	 * 
	 * @param dv is the inline value to resolve
	 * @throws TypeNotSupportedException if the object is not any supported type
	 */
	public TypedValue resolveDataValueType(UntypedValue dv, DataPoint dp) throws TypeNotSupportedException {
		// Values that are not Dates still become a DateDataValueImpl, with no date string and no
		// millisecond value.
		Object o = dv.getValueObject();
		String dateStr = null;
		long longVal = 0;
		if (o instanceof java.sql.Date) { //java.sql.Date derives from util.Date, so test first
			// use a date formatter to convert to a string
			java.util.Date date = (java.util.Date)o;
			// The string uses the default locale's medium date style, so the same date can show
			// differently on other servers.
			dateStr = DateFormat.getDateInstance().format(date);
			longVal = date.getTime();
		}
		else if (o instanceof java.util.Date) {
			// use a date formatter to convert to a string
			java.util.Date date = (java.util.Date)o;
			dateStr = DateFormat.getDateInstance().format(date);
			longVal = date.getTime();
		}
		// The cast holds because makeDateDataValue always builds a DateDataValueImpl.
		DateDataValueImpl dateVal = (DateDataValueImpl)this.makeDateDataValue(dv);
		// if dateStr is still null, the object wasn't resolved well, and the dateVal just has original object
		// and the null string
		if (dateStr != null) {
			// The string and the millisecond value are set together, so either both exist or
			// neither does.
			dateVal.setValueString(dateStr);
			dateVal.setDateValueLong(longVal);
		}
		return dateVal;
	}
	
	/**
	 * makes a data value from an unresolvedValue - it figures things out based on type of the
	 * value object.
	 * 
	 * @param dv is the unresolved value from the resultset
	 * @return the newly created data value
	 * @throws TypeNotSupportedException
	 */
	protected TypedValue makeDateDataValue(UntypedValue dv) throws TypeNotSupportedException {
		String id = dv.getId();
		Object obj =dv.getValueObject();
		String name =dv.getNameLabel(); 
		String value =dv.getValueLabel(); 
		String metaName =dv.getMetaNameForValue(); 
		String hyperlinkUrl =dv.getHyperlinkUrl(); 
		// The constructor accepts only one meta name, so the other three are copied across after
		// it.
		DateDataValueImpl newDV = 
			new DateDataValueImpl(id, obj, name, value, metaName, hyperlinkUrl);
		newDV.setMetaNameForName(dv.getMetaNameForName());
		newDV.setMetaNameForLabel(dv.getMetaNameForLabel());
		newDV.setMetaNameForLink(dv.getMetaNameForLink());
		return newDV;
	}

}
