package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This class represents a default implementation 
 * for the base interface <code>DataValue</code>
 */
public abstract class AbstractDataValueImpl
    implements DataValue, Serializable
{
	private static final long serialVersionUID = 1L;

    // reference to the actual value in the domain language used
    private Object valObj = null;

    // id for this data value. This enables grouping of data values by category.
    private String id = null;

    // reference to the type
    // uses the type reference name defined for
    // this data value
    private String typeRef = null;

    // label for the name
    private String nameLabel = null;

    // label for th evalue
    private String valueLabel = null;

    // reference to the meta name that is associated with the value
    // that contains the display format
    private String metaNameForVal = null;
    
    // used to specify if the label should be formatted
    private String metaNameForName = null;
    /**
     * These meta names are left out of getDataValueSize.
     */
    private String metaNameForValLabel = null;
    private String metaNameForLink = null;

    private String hyperlinkUrl = null;

    /**
     * Constructs a <code>AbstractDataValueImpl</code>
     * default constructor
     */
    public AbstractDataValueImpl()
    {
        super();
    }

    /**
     * Constructs a <code>AbstractDataValueImpl</code>
     * based on a name value pair.
     * After a general interpretation, a type 
     * reference will be determined for further implementations.
     */
    public AbstractDataValueImpl(String id, Object obj, String nameLabel, String valueLabel, String metaName, String hyperlinkUrl)
        throws TypeNotSupportedException
    {
        super();

        // The id and value go through the setters, so subclasses that override them to check types
        // can throw TypeNotSupportedException here.
        setValueObject(id, obj);
        this.nameLabel = nameLabel;
        this.valueLabel = valueLabel;
        this.hyperlinkUrl = hyperlinkUrl;

        // The metaName argument sets only the value's meta name; the name, label and link meta
        // names stay null.
        this.metaNameForVal = metaName;
    }
    
    /**
     * Returns the id for this data value, which can be used for 
     * grouping related data values together.
     * @return - the id for this data value
     */
    public String getId()
    {
        return this.id;
    }
    
    /**
     * Sets the id for this data value, which can be used for 
     * grouping related data values together. If this is
     * a composite data value, this setter can be used
     * to set a category id for the composite data value.
     * @param the id to set.
     */
    public void setId(String id)
        throws TypeNotSupportedException
    {
        this.id = id;
    }

    /**
     * Returns the value object associated with the data value.
     *
     * @return value object
     */
    public Object getValueObject()
    {
        return this.valObj;
    }

    /**
     * Returns the value object as string associated with the data value.
     *
     * @return value object as string
     */
    public String getValueObjectAsString()
    {
        if(this.valObj == null)
        {
            return null;
        }

        return this.valObj.toString();
    }

    /**
     * Sets the value object associated with the data value.
     *
     * @param obj - value object
     */
    public void setValueObject(Object obj)
        throws TypeNotSupportedException
    {
        this.valObj = obj;
    }

    /**
     * Sets the value object with an id associated with the data value.
     * @param id - the id
     * @param obj - value object
     */
    public void setValueObject(String id, Object obj)
        throws TypeNotSupportedException
    {
        setId(id);
        setValueObject(obj);
    }
    
    /**
     * Returns the value as string associated with the data value.
     *
     * @return value as string
     */
    public String getValueAsString()
    {
        // Unlike getValueObjectAsString, this throws NullPointerException when no value is set.
        return this.valObj.toString();
    }
    
    /**
     * Abstract compare method
     * @param val - value to be compared
     * @return off + positive , equal 0, off - negative value
     */
    public abstract int compareTo(Object val)
        throws CompareNotPossibleException;


    /**
     * Cast the data value that is being passed in to a doubLe
     * @param valObj - value to be casted to double
     * @return casted value
     */
    public static Double castDoubleVal(Object valObj)
        throws TypeNotSupportedException
    {
        Double castedVal = null;
        
        // Assumes the value held by a NumericDataValueImpl is a Double; any other Number type
        // fails the cast.
        if(valObj instanceof NumericDataValueImpl)
        {
            castedVal = (Double)((NumericDataValueImpl)valObj).getValueObject();
        }
        else if(valObj instanceof Double)
        {
            castedVal = (Double)valObj;
        }
        else if(valObj instanceof Number)
        {
            Number num = (Number)valObj;
            double d = num.doubleValue();
            castedVal = new Double(d);
        }
        else if(valObj instanceof String)
        {
            // Any parse failure is rethrown as TypeNotSupportedException with the cause attached.
            try
            {
                String sobj = ((String)valObj).trim();
                // Try to be locale sensitive in the parse
                NumberFormat formatter =
                    NumberFormat.getInstance(DashboardUtil.DEFAULT_LOCALE);
                // If no decimal separators were found for this locale, assume this string
                //  will follow the notation to designate the decimal separator.
                String decStr
                    = String.valueOf(((DecimalFormat)formatter).getDecimalFormatSymbols().getDecimalSeparator());
                // When the string lacks the locale decimal separator, every character other than a
                // digit, '-', '+' or 'E' becomes that separator. With '.' as separator, "3,5" becomes
                // "3.5"; "1 000" becomes "1.000" and parses as 1.0.
                if(sobj.indexOf(decStr) < 0)
                {
                    sobj = sobj.replaceAll("[^\\d\\-\\+E]",decStr);
                }
                
                // NumberFormat.parse reads the longest leading number and ignores any trailing
                // text.
                castedVal = new Double(formatter.parse(sobj).doubleValue());
                   
            }
            catch(Exception e)
            {
                throw new TypeNotSupportedException(
                    "Value: "+valObj.toString()+" not a number", e);
            }
        }
        else if(valObj instanceof DateDataValueImpl)
        {
            // A DateDataValueImpl is turned into its SAS date number.
            castedVal = ((DateDataValueImpl)valObj).getSasDate();
        }
        
        // null for any other input type, including null, and never an exception for them.
        return castedVal;
    }

    /**
     * Returns the data type reference
     * @return the data type reference
     */
    public String getTypeReference()
    {
        return this.typeRef;
    }

	/**
	 * Sets the data type reference for this datavalue
	 * @param type
	 */
	public void setTypeReference(String type)
	{
	    this.typeRef = type;
	}

    /**
     * Returns the name label
     * @return the name label
     */
    public String getNameLabel()
    {
        return this.nameLabel;
    }


    /**
     * Returns the display label if set or else
     * @return the value as string
     */
    public String getValueLabel()
    {
        if(this.valueLabel != null)
        {
            return this.valueLabel;
        }
        
        return getValueObjectAsString();
    }

    /**
     * Returns the meta name for the corresponding value.
     * The value contains information about how to display the
     * value.
     * @return meta name <code>String</code> for corresponding value
     */
    public String getMetaNameForValue()
    {
        return this.metaNameForVal;
    }

    /**
     * Sets the meta name for the corresponding value.
     * The value contains information about how to display the
     * value.
     * @param metaNameForVal - the  metaName to set
     */
    public void setMetaNameForValue(String metaNameForVal)
    {
        this.metaNameForVal = metaNameForVal;
    }

    /**
     * Sets the meta name for the corresponding name.
     * The value can be used to determine if the name
     * is suppose to be formatted.
     * @param metaNameForName - the  metaNameForName to set
     */
    public void setMetaNameForName(String metaNameForName)
    {
        this.metaNameForName = metaNameForName;
    }

    /**
     * Returns the meta name for the corresponding name.
     * @return meta name <code>String</code> for corresponding name
     */
    public String getMetaNameForName()
    {
        return this.metaNameForName;
    }

    /**
     * Sets the meta name for the corresponding value label.
     * The value can be used to determine if the value label
     * is suppose to be formatted.
     * @param metaNameForValLabel - the  metaNameForValLabel to set
     */
    public void setMetaNameForLabel(String metaNameForValLabel)
    {
        this.metaNameForValLabel = metaNameForValLabel;
    }

    /**
     * Returns the meta name for the corresponding value label.
     * The value contains information about how to display the
     * value label.
     * @return meta name <code>String</code> for corresponding value
     */
    public String getMetaNameForLabel()
    {
        return this.metaNameForValLabel;
    }

    /**
     * Sets the meta name for the corresponding link.
     * @param metaNameForLink - the  metaNameForLink to set
     */
    public void setMetaNameForLink(String metaNameForLink)
    {
        this.metaNameForLink = metaNameForLink;
    }

    /**
     * Returns the meta name for the corresponding link.
     * @return meta name <code>String</code> for corresponding link
     */
    public String getMetaNameForLink()
    {
        return this.metaNameForLink;
    }

    /**
     * Returns the hyperlink Url
     * @return hyperlink url
     */
    public String getHyperlinkUrl()
    {
        return this.hyperlinkUrl;
    }

    /**
     * Sets the hyperlink Url
     * @param url - hyperlink url
     */
    public void setHyperlinkUrl(String url)
    {
        this.hyperlinkUrl = url;
    }

    /**
     * Returns the data size
     * @return - size of the data value object uses approximation size of objects.
     */
    public long getDataValueSize()
    {
        // Rough size: each non-null string counts its length plus 2, and the total is times 4. An
        // id "ab" alone gives (2+2)*4 = 16.
        int size = 0;

        // For strings add the length of the string + 2
        size += ((this.id!=null)?(this.id.length()+2):0);
        size += ((this.typeRef!=null)?(this.typeRef.length()+2):0);
        size += ((this.nameLabel!=null)?(this.nameLabel.length()+2):0);
        size += ((this.valueLabel!=null)?(this.valueLabel.length()+2):0);
        size += ((this.metaNameForVal!=null)?(this.metaNameForVal.length()+2):0);
        size += ((this.hyperlinkUrl!=null)?(this.hyperlinkUrl.length()+2):0);
        
        // scale the approximation by 4 bytes per unit
        size *= 4;

        return size;
    }

    /**
     * Compare method defined by the parent <code>Object</code>
     * @param - val value to be compared
     */
    @Override
    public boolean equals(Object o)
    {
        // Equality is defined by compareTo; hashCode is a constant to match it.
        int cmp = -1;

        try
        {
            cmp = compareTo(o);

            return ((cmp==0)?(true):(false));
        }
        catch(CompareNotPossibleException e)
        {
            // Values that cannot be compared are treated as unequal instead of throwing.
            return false;
        }
    }

    /**
     * Returns a constant, the only hash code that agrees with an equality resting on compareTo.
     */
    @Override
    public int hashCode()
    {
        return 0;
    }

}
