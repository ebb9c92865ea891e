package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * This class represents a Numeric value. It can also be compared to another value is this class or
 * an object that is numeric
 *
 */
public class NumericDataValueImpl extends AbstractDataValueImpl implements TypedValue {

	public NumericDataValueImpl(String id, Object obj, String nameLabel, String valueLabel, 
	                   String metaName, String linkUrl) throws TypeNotSupportedException  {
	
		super(id, obj, nameLabel, valueLabel, metaName, linkUrl);	
	}

	public void setValueObject(String id, Object obj) throws TypeNotSupportedException {

		Logger.debug(this, "Setting value object for id=" + id);

		Double castedVal = castVal(obj);

		// A null result from a non-null input means the type is not numeric; a null input is
		// stored as null.
		if (castedVal == null && obj != null) {

			throw new TypeNotSupportedException("Object: " + obj + " of type: " + obj.getClass().getName() + " not numeric");
		}

		super.setValueObject(id, castedVal);
	}
	
	public String getType() {		
		return "NUMERIC";
	}


	/**
	 * Override getValueObjectAsString to limit decimal places to 12 decimal places.
	 */
	public String getValueObjectAsString() {

		Double myValObj = (Double)getValueObject();

		if (myValObj == null) {

			return null;
		}

		double myDouble = myValObj.doubleValue();

		//Use English Locale always
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);

		// Limit to 12 decimal places.
		DecimalFormat decimalFormat = new DecimalFormat("#.############", symbols);

		String doubleStr = decimalFormat.format(myDouble);

		if (doubleStr == null)
		{
			return null;
		}
		
		//Strip off any .0's from the end of the string to return a cleaner representation for integer-valued
		//doubles.
		if (doubleStr.endsWith(".0"))
		{
			doubleStr = doubleStr.substring(0, doubleStr.length()-2);
		}

		return doubleStr;
	}


	/**
	 * compare this numerical value with another numerical value
	 * The types must be the same, although either one could be null
	 * Two null values are equal; if only one side is null, -2 is returned
	 * @param o The input object
	 */
	public int compareTo(Object o) throws CompareNotPossibleException {

		Logger.debug(this, "Numeric Comparing: " + this + " to: " + o);

		Double otherVal = null;
		Double myValObj = null;

		try {
			otherVal = castVal(o);
			myValObj = (Double)getValueObject();
		}
		catch (ClassCastException e) {

			throw new CompareNotPossibleException("This value object: " + myValObj + 
					" not of type Double, but of type: " + myValObj.getClass().getName(), e);
		}
		catch (TypeNotSupportedException e) {

			// The input may be null here, so its type name is looked up only when present.
			String oType = o == null ? null : o.getClass().getName();

			throw new CompareNotPossibleException("Couldn't compare to input: " + o + 
					" because object type is:" + oType +
					" is invalid: " + e.getMessage());
		}

		// A null on only one side returns -2 instead of throwing, so callers must treat -2 as "not
		// comparable" as well as "less than".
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

			int ret = myValObj.compareTo(otherVal);
			
			Logger.debug(this, "myValObj compareTo: " + ret);
			
			return ret;
		}
		catch (ClassCastException e) {

			throw new CompareNotPossibleException("The input object: " + myValObj.toString() + 
					" not of type Double, but of type: " + myValObj.getClass().getName(), e);
		}
	}
	


	/**
	 * Uses the same 12-digit English-locale format as getValueObjectAsString, so both give
	 * identical text.
	 */
	public String toString() {

		Double myValObj = (Double)getValueObject();

		if (myValObj == null) {

			return null;
		}
		
		double myDouble = myValObj.doubleValue();
		
		//Use English Locale always
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
	
		DecimalFormat decimalFormat = new DecimalFormat("#.############", symbols);
		
		String doubleStr = decimalFormat.format(myDouble);
		
		return doubleStr;		
	}
	
	Double castVal(Object obj) throws TypeNotSupportedException {

		Double castedVal = null;

		//Do the casting of the numeric types
		if (obj instanceof NumericDataValueImpl) {

			castedVal = (Double)((NumericDataValueImpl)obj).getValueObject();
		}
		else if (obj instanceof Double) {

			castedVal = (Double)obj;
		}
		else if (obj instanceof Number) {

			Number num = (Number)obj;

			double d = num.doubleValue();

			castedVal = new Double(d);
		}
		else if (obj instanceof String) {

			try {
				String sobj = (String)obj;
				
				//Parse String according to the default Locale.
				NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
				
				DecimalFormatSymbols formatSymbols = ((DecimalFormat)formatter).getDecimalFormatSymbols();
				
				String decStr = String.valueOf(formatSymbols.getDecimalSeparator());
				
				sobj = sobj.trim();
				
				//If we're able to find a decimal separator in the string, we should properly
				//parse with that locale.
				if (sobj.indexOf(decStr) < 0)
				{
					//If we didn't find the decimal separator, replace any character that is not
					//a digit, sign or exponent separator with the decimal separator.
					sobj = sobj.replaceAll("[^\\d\\-\\+"
							+ Pattern.quote(formatSymbols.getExponentSeparator()) + "]", decStr);
				}
				
				// NumberFormat.parse reads the longest valid prefix, so trailing text is ignored
				// rather than rejected.
				castedVal = new Double(formatter.parse(sobj).doubleValue());
			}
			catch (Exception e) {

				// Any parse failure, including an empty string, surfaces as
				// TypeNotSupportedException.
				throw new TypeNotSupportedException("Value: " + obj.toString() + " not a number", e);
			}
		}

		// Returns null for null input and for any unrecognised type; callers tell these apart by
		// checking the input for null.
		return castedVal;
	}


	public long getDataValueSize() {

		long size = super.getDataValueSize();

		// Adds eight bytes for the stored double on top of the base size.
		size += 8; //size of a double

		return size;
	}
}
