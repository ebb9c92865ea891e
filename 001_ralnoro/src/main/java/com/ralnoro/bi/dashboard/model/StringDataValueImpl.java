package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.Logger;

/**
 * This class represents a String value. It can also be compared to another value is this class or
 * a String
 *
 */
public class StringDataValueImpl extends AbstractDataValueImpl implements TypedValue {

	
	public StringDataValueImpl(String id, Object obj, String nameLabel, String valueLabel, 
	                   String metaName, String linkUrl) throws TypeNotSupportedException  {

		super(id, obj, nameLabel, valueLabel, metaName, linkUrl);	
	}

	public String getType() {		
		return "STRING";
	}
	
	/**
	*
	* Set the specified value object as a string value. If the object is not a string
	* value, its toString() result is used
	*/
	public void setValueObject(String id, Object obj) throws TypeNotSupportedException {

		String castedVal = castVal(obj);

		// Any non-null non-string input is stored through its toString(), so this setter never
		// rejects a type.
		if (castedVal == null && obj != null) {

			//This allows the casting to allow any input
			setId(id);
			setValueObject(obj.toString());
		}
		else {
			
			setId(id);
			setValueObject(castedVal);
		}
	}
	

	String castVal(Object obj) {

		String castedVal = null;

		//Do the casting of the string types
		if (obj instanceof StringDataValueImpl) {

			castedVal = (String)((StringDataValueImpl)obj).getValueObject();
		}

		// This check is not an else branch, but a wrapped value is never also a String, so the two
		// branches cannot both apply.
		if (obj instanceof String) {

			castedVal = (String)obj;
		}
		
		return castedVal;
	}

	/**
	 * This does a compare to other String. Two null values are equal; if only
	 * one side is null, -2 is returned
	 */	
	public int compareTo(Object o) throws CompareNotPossibleException {
	
		Logger.debug(this, "String compareTo: " + o);

		String otherVal = castVal(o);

		String myValObj = null;

		try {			
			myValObj = (String)getValueObject();
		}
		catch (ClassCastException e) {
			
			throw new CompareNotPossibleException("This value object: " + myValObj.toString() + 
					" not of type Double, but of type: " + myValObj.getClass().getName(), e);
		}
		
		// A null on only one side returns -2, matching the numeric comparison.
		if (otherVal == null) {

			if (myValObj == null) {

				return 0;
			}
			else {

				return -2;
			}
		}

		if (myValObj == null) {

			return -2;
		}		
		
		try {
			
			// Ordering is String.compareTo, so it is case-sensitive and follows character codes.
			return myValObj.compareTo(otherVal);
		}
		catch (ClassCastException e) {
			
			throw new CompareNotPossibleException("The input object: " + myValObj.toString() + 
					" not of type Double, but of type: " + myValObj.getClass().getName(), e);		
		}
	}
	
	public String toString() {
		
		// Returns null when no value is set.
		return (String)getValueObject();
	}

	
	public long getDataValueSize() {

		long size = super.getDataValueSize();

		String s = toString();

		// The size grows by the character count, not by encoded bytes.
		size += s != null ? s.length() : 0;

		return size;
	}
}
