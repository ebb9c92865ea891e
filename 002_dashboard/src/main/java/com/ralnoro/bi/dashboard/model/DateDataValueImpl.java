package com.ralnoro.bi.dashboard.model;

import com.ralnoro.text.SASDateTimeFormat;

/**
 * This is an implementation of a data value.  A data value is a unit cell of information
 * in a model data set.  This class represents an instance of a Date value and implements 
 * TypedValue.
 * 
 * @see {@link TypedValue}
 *
 */
public class DateDataValueImpl extends AbstractDataValueImpl implements TypedValue {

	/**
	 * Constructor.
	 * 
	 * @param id is the name associated with the value
	 * @param obj is the value or object of the value
	 * @param nameLabel is the actual string label of the name
	 * @param valueLabel is the actual string label of the value
	 * @param metaName of the data value
	 * @param linkUrl of the data value
	 * @throws TypeNotSupportedException if the object doesn't match the data type
	 */
	public DateDataValueImpl(String id, Object obj, String nameLabel, String valueLabel, String metaName, String linkUrl) throws TypeNotSupportedException {
		super(id, obj, nameLabel, valueLabel, metaName, linkUrl);
	}
	
	private String valueStr = null;
	private Long dateValueLong = null;
	
	/**
	 * Returns -2 for a null argument or when exactly one side has no date; two missing dates
	 * compare as equal (0).
	 */
	public int compareTo(Object o) throws CompareNotPossibleException {
		if (o == null) return -2;
		if (o instanceof DateDataValueImpl) {
			DateDataValueImpl otherDate = (DateDataValueImpl) o;
			// Two date values are compared by their millisecond time, not by the formatted string.
			Long myLongVal = getDateValueLong();
			Long otherLongVal = otherDate.getDateValueLong();
			if (myLongVal == null) {
				if (otherLongVal == null) return 0;
				return -2;
			}
			return (otherLongVal == null) ? -2 : myLongVal.compareTo(otherLongVal);
		}
		// Any other object is compared in SAS date units, after converting it to a Double.
		Double myVal = null;
		Double otherVal = null;
		try {
			myVal = this.getSasDate();
			otherVal = this.castDoubleVal(o);
		}
		catch (ClassCastException e) {
			throw new CompareNotPossibleException("The input object: "
				+ o.toString() + " can not be converted to a Double - it is type" + o.getClass().getName(), e);
		} catch (TypeNotSupportedException e) {
			String oType = (o ==null) ? null : o.getClass().getName();
			// o cannot be null here, since null returned -2 at the top.
			throw new CompareNotPossibleException("Couldn't compare to date input: " + o + " because object type is:" + oType + " is invalid: " + e.getMessage());
		}
		if (myVal == null) {
			if (otherVal == null) return 0; 
			return -2;
		}
		return (otherVal == null) ? -2 : myVal.compareTo(otherVal);
	}

	public String getType() {
		return "DATE";
	}
	
	public void setValueString(String str) {
		this.valueStr = str;
	}
	
	public void setDateValueLong(long l) {
		// Set only when the handler recognised a java.util.Date; otherwise this stays null and
		// comparisons give -2.
		this.dateValueLong = new Long(l);
	}

	public Long getDateValueLong() {
		return dateValueLong;
	}
	
	public Double getSasDate() {
		if (getDateValueLong() == null) return null;
		// Converts the Java millisecond time to a SAS date number, so it lines up with SAS numeric
		// date values.
		double sasDate = SASDateTimeFormat.javaDateToSASDate(getDateValueLong());
		return new Double(sasDate);
	}
	
	public String getValueObjectAsString() {
		// Null when there is no raw object or the date was not resolved, even if the raw object
		// exists.
		if (getValueObject() == null) return null;
		Double num = getSasDate();
		if (num == null) return null;
		return num.toString();
	}

	public String toString() {
		// Null when the raw value was not a Date, since only the handler sets the string.
		return this.valueStr;
	}

	/**
	 * gets the size in bytes in memory of this data value.  This includes the overhead of the
	 * super objects like the actual value, names, labels, etc, but also it's own overhead.
	 * 
	 * @return the memory size in bytes of this data value
	 */
	public long getDataValueSize() {
		long size = super.getDataValueSize();
		String s = this.valueStr;
		size += (s != null) ? s.length() : 0;
		// Adds a flat 4 bytes for the date long; e.g. a 12-character date string with a base size
		// of 100 gives 116.
		size += 4;  // for the date long object
		return size;
	}
	

}
