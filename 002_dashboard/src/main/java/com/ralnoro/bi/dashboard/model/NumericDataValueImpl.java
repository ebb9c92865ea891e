/*
 * Numeric data value that stores its value as a Double and renders it as plain decimal text with a
 * '.' separator. Assigned values go through castDoubleVal, and any non-null value it cannot turn
 * into a Double is rejected. Comparison accepts anything castDoubleVal accepts and handles null
 * values before comparing numbers.
 */
package com.ralnoro.bi.dashboard.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumericDataValueImpl extends AbstractDataValueImpl implements TypedValue
{
    public NumericDataValueImpl(String id, Object obj, String nameLabel, String valueLabel, 
            String metaName, String linkUrl) 
                throws TypeNotSupportedException
    {
        super(id, obj, nameLabel, valueLabel, metaName, linkUrl);
    }

    public void setValueObject(String id, Object obj) 
        throws TypeNotSupportedException
    {
        Double castedVal = castDoubleVal(obj);
        
        // A null input is allowed and stored as null; only a non-null input that fails the cast
        // raises TypeNotSupportedException.
        if(castedVal == null && obj != null)
        {
            throw new TypeNotSupportedException("Object: " + obj + " of type: " + obj.getClass().getName() + " not numeric");
        }
        else
        {
            super.setValueObject(id, castedVal);
        }
    }
    
    public String getType()
    {
        return "NUMERIC";
    }

    /* (non-Javadoc)
     * @see com.ralnoro.bi.dashboard.model.AbstractDataValueImpl#getValueObjectAsString()
     */
    public String getValueObjectAsString()
    {
        Double myValObj = (Double) getValueObject();

        if(myValObj == null)
        {
            return null;
        }
        double myDouble = myValObj.doubleValue();
        
        // English symbols fix the decimal separator as '.', and the pattern has no grouping and at
        // most twelve fraction digits, so 0.1 + 0.2 (0.30000000000000004) prints as 0.3 and 1234.5
        // prints as 1234.5.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        
        DecimalFormat decimalFormat = new DecimalFormat("#.############", symbols);
        String doubleStr = decimalFormat.format(myDouble);
        
        if(doubleStr == null)
        {
            return null;
        }
        
        /* 
         * Remove trailing zero if any.
         */
        if(doubleStr.endsWith(".0"))
        {
            doubleStr = doubleStr.substring(0, doubleStr.length()-2);
        }
        
        return doubleStr;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.bi.dashboard.model.AbstractDataValueImpl#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) throws CompareNotPossibleException
    {
       
        Double otherVal = null;
        Double myValObj = null;
        try
        {
            // Both casts sit in one try block: a stored value that is not a Double raises
            // ClassCastException, an input castDoubleVal rejects raises TypeNotSupportedException,
            // and each is rewrapped as CompareNotPossibleException.
            otherVal = castDoubleVal(o);
            myValObj = (Double) getValueObject();
        }
        catch (ClassCastException e)
        {
            throw new CompareNotPossibleException("This value object: " + 
                    getValueObject() + " not of type Double, but of type: " + getValueObject().getClass().getName(), e);
        } 
        catch (TypeNotSupportedException e)
        {
            String oType = o == null ? null : o.getClass().getName();
            throw new CompareNotPossibleException("Couldn't compare to input: " + o 
                    + " because object type is:" + oType + " is invalid: " + e.getMessage());
        }
        
        /*
         *  Do null-safe compare. Otherwise null values will cause a 
         *  NullPointerException.  
         */
        if(otherVal == null)
        {
            // Two nulls are equal; if exactly one side is null the result is -2 either way, which
            // lies outside the -1, 0 and 1 that Double.compareTo gives.
            if(myValObj == null)
            {
                return 0;
            }
            else
            {
                return -2;
            }
        }
        else if (myValObj == null)
        {
            return -2;
        }
            
        try
        {
            return myValObj.compareTo(otherVal);
        }
        catch (ClassCastException e)
        {
            throw new CompareNotPossibleException("The input object: " + myValObj.toString() + 
                    " not of type Double, but of type: " + myValObj.getClass().getName(), e);
        }
    }
    
    public String toString()
    {
        // Uses the same format as getValueObjectAsString but without the trailing '.0' step, and
        // returns null for a null value.
        Double myValObj = (Double) getValueObject();
        if(myValObj == null)
        {
            return null;
        }
        double myDouble = myValObj.doubleValue();
        
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        
        DecimalFormat decimalFormat = new DecimalFormat("#.############", symbols);
        return decimalFormat.format(myDouble);
    }
    
    public long getDataValueSize() 
    {
        // Adds eight bytes for the stored double to the size counted by the base class.
        long size = super.getDataValueSize();
        size += 8; /* space of double */
        
        return size;
    }
}
