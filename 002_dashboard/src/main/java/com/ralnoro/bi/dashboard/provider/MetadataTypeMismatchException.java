package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception signalling a metadata type mismatch for a property value, i.e.
 * the JAVA type in the runtime context is not compatible with the expected
 * type of the property as defined in the cubetype.
 */
public class MetadataTypeMismatchException extends DashboardException
{
    /**
     * Raised when the runtime Java type of a value does not fit the type that the cubetype defines
     * for the property.
     */
    public MetadataTypeMismatchException(String s)
    {
        super(s);
    }

    public MetadataTypeMismatchException(String s, Throwable t)
    {
        super(s, t);
    }

    public MetadataTypeMismatchException(Throwable t)
    {
        super(t);
    }
}
