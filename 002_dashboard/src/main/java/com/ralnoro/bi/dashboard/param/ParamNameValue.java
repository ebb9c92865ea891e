/*
 * Mutable name and value pair where the value can be any object but is read back in its toString
 * form; equality compares the names and those string forms.
 */
package com.ralnoro.bi.dashboard.param;

public class ParamNameValue
{
    private String name = null;
    private Object val = null;
    
    public ParamNameValue(String name, Object val) 
    {
        this.name = name;
        this.val = val;
    }
    
    public ParamNameValue() 
    {
    }

    public void setName(String name) 
    {
        this.name = name;
    }
    
    public String getName() 
    {
        return this.name;
    }
    
    public void setValue(Object value) 
    {
        this.val = value;
    }
    
    /**
     * Returns null for a null value, else the value's toString, e.g. Integer 5 gives "5".
     */
    public String getValue()
    {
        return (this.val == null)? null : this.val.toString();
    }
    
    public boolean equals(Object o)
    {
       if (o == null || !(o instanceof ParamNameValue))
       {
           return false;
       }
       
       ParamNameValue otherNameValue = (ParamNameValue)o;
       String otherName = otherNameValue.getName();
       Object otherVal = otherNameValue.getValue();
       
       // allow for null values
       if ((this.name == null && otherName != null) || 
               (this.name != null && otherName == null))
       {
           return false;
       }
       if ((this.val == null && otherVal != null) || 
               (this.val != null && otherVal == null))
       {
           return false;
       }
       
       // now when we get here we know that if both are not null
       if (this.name != null && !this.name.equals(otherName))
       {
           return false;
       }
       
       // Compares string forms, so a pair holding Integer 5 equals one holding String "5" under
       // the same name; two null names or two null values also match.
       if (this.val != null && !this.getValue().equals(otherVal))
       {
           return false;
       }
       
       return true;
    }

}
