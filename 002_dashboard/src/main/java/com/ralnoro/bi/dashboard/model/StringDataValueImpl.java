/*
 * String data value: whatever is assigned is stored as a String, and comparisons use String order
 * after a null check.
 */
package com.ralnoro.bi.dashboard.model;

public class StringDataValueImpl extends AbstractDataValueImpl implements TypedValue
{

    public StringDataValueImpl(String id, Object obj, String nameLabel, 
            String valueLabel, String metaName, String linkUrl) 
                throws TypeNotSupportedException
    {
        super(id, obj, nameLabel, valueLabel, metaName, linkUrl);
    }
    public String getType()
    {
        return "STRING";
    }
    
    public void setValueObject(String id, Object obj) throws TypeNotSupportedException
    {
        // A String is stored as is and a StringDataValueImpl is unwrapped; any other non-null
        // object is stored as its toString text, so an Integer 42 becomes "42", and null stays
        // null.
        String castedVal = castVal(obj);
        
        if(castedVal == null && obj != null)
        {
            setId(id);
            setValueObject(obj.toString());
        }
        else
        {
            setId(id);
            setValueObject(castedVal);
        }
    }
    
    /**
     * Returns null for any input that is neither a String nor a StringDataValueImpl, including
     * null.
     */
    String castVal(Object obj)
    {
        String castedVal = null;
        if(obj instanceof StringDataValueImpl)
        {
            castedVal = (String) (((StringDataValueImpl)obj).getValueObject());
        }
        if(obj instanceof String)
        {
            castedVal = (String) obj;
        }
        
        return castedVal;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.bi.dashboard.model.AbstractDataValueImpl#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) throws CompareNotPossibleException
    {
        // Inputs castVal cannot read become null here, so comparing a non-null value with an
        // Integer gives -2, the same as comparing with null.
        String otherVal = castVal(o);
        
        String myValObj = null;
        try
        {
            myValObj = (String) getValueObject();
        }
        catch (ClassCastException e)
        {
            throw new CompareNotPossibleException("This value object: " + 
                    getValueObject() + " not of type String, but of type: " + getValueObject().getClass().getName(), e);
        } 
        
        /*
         *  Do null-safe compare. Otherwise null Strings will cause a 
         *  NullPointerException.  
         */
        if(otherVal == null)
        {
            // Two nulls compare as 0; exactly one null gives -2, whichever side it is on.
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
        return (String) getValueObject();
    }

    public long getDataValueSize() 
    {
        long size = super.getDataValueSize();
        String s = toString();
        // Adds one unit per character, so a value of "abc" adds 3 to the base size.
        size += (s!=null) ? s.length() : 0;
        
        return size;
    }
}
