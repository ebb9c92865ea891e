package com.ralnoro.bi.dashboard.param;

/**
 * Represents a name:value pair.
 * 
 */
public class ParamNameValue
{
    /**
     * Both fields stay null under the no-argument constructor, and null on both sides counts as
     * equal.
     */
    private String name = null;
    private Object val  = null;

// **************************************
// *** Constructors
// **************************************

    public ParamNameValue(String name, Object val)
    {
        this.name = name;
        this.val  = val;
    }

    public ParamNameValue()
    {
    }

// **************************************
// *** Standard info object methods
// **************************************

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(Object value)
    {
        val = value;
    }

    public String getValue()
    {
        // The stored value is returned as its toString form.
        return (val == null) ? null : val.toString();
    }

// **************************************
// *** Top-level overrides
// **************************************

    public boolean equals(Object o)
    {
        // Sanity check
        // ------------
        if (o == null)
        {
            return false;
        }

        // Check for object type
        // ---------------------
        if (!(o instanceof ParamNameValue))
        {
            return false;
        }

        // Check for matching names and values
        // -----------------------------------
        ParamNameValue otherNameValue   = (ParamNameValue)o;
        String        otherName         = otherNameValue.getName();
        // otherVal is the raw object, like val, so a non-string val such as Integer 5 compares
        // with its own equals.
        Object        otherVal          = otherNameValue.val;

        // Exactly one null name means the pair cannot match; both null passes on to the value
        // checks.
        if (   (name == null && otherName != null)
            || (name != null && otherName == null))
        {
            return false;
        }

        if (   (val == null && otherVal != null)
            || (val != null && otherVal == null))
        {
            return false;
        }

        if (name != null && !name.equals(otherName))
        {
            return false;
        }

        // Comparing both ways keeps the result symmetric even when the name check above was
        // skipped because name was null.
        if (otherName != null && !otherName.equals(name))
        {
            return false;
        }

        if (val != null && !val.equals(otherVal))
        {
            return false;
        }

        if (otherVal != null && !otherVal.equals(val))
        {
            return false;
        }

        return true;
    }
}
