package com.ralnoro.bi.dashboard.model;

/**
 * An implementation of the DataValue interface, where the object whan can be returned is 
 * interesting (although it really only is used with comparisons, via comparison of longs.
 *
 */
public class DateDataValueImpl extends AbstractDataValueImpl implements
        TypedValue {

    private String valueStr = null;
    private Long dateValueLong = null;
    


    public DateDataValueImpl(String id, Object valueObj, String idLabel,
            String valueLabel, String metaName, String linkUrl)
            throws TypeNotSupportedException {

        super(id, valueObj, idLabel, valueLabel, metaName, linkUrl);
    }

    /**
     * Returns -2 for null input and when only this date is unset, not -1. When only the other date
     * is unset, it also returns -2. Any other type throws
     * CompareNotPossibleException.
     */
    @Override
    public int compareTo(Object o) throws CompareNotPossibleException {
        if (o == null)
        {
            return -2; //nothing to compare against
        }
        
        if (o instanceof DateDataValueImpl)
        {
            DateDataValueImpl otherDate = (DateDataValueImpl)o;
           
            Long myLongVal = getDateValueLong();
            Long otherLongVal = otherDate.getDateValueLong();
            
            if (myLongVal == null)
            {
                if (otherLongVal == null)
                {
                    return 0;
                }
                else
                {
                    return -2;
                }
            }
            else
            {
                return otherLongVal == null ? -2 : myLongVal.compareTo(otherLongVal);
            }
        }
        
        throw new CompareNotPossibleException("The input object: " + o.toString() + " not of type DateDatajValImpl, but of type: " + o.getClass().getName());

    }


    /**
     * Implementation of superclass method
     */
    public String getType() {
        return "DATE";

    }

    public void setValueString(String str)
    {
        this.valueStr = str;
    }
    
    public void setDateValueLong (long l)
    {
        // Until this is called the long stays null, and compareTo treats the date as unset.
        this.dateValueLong = new Long(l);
    }
    
    public Long getDateValueLong()
    {
        return dateValueLong;
    }

    @Override
    public String toString() {
        // Returns null when no value string has been set.
        return valueStr;
    }
    
    @Override
    public long getDataValueSize()
    {       
        long size = super.getDataValueSize();
        
        size += (valueStr != null ? valueStr.length(): 0);
        // Adds 4 for the boxed long and counts string length in characters.
        size += 4; // long object
     
        return size;
    }

}
