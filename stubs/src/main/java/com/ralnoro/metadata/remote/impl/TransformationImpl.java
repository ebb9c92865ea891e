/*
 * Stand-in for the outside platform: the server-side handle of a stored transformation; here it refers to an object
 * of the in-memory metadata store and reads it.
 */
package com.ralnoro.metadata.remote.impl;

import com.ralnoro.metadata.remote.Transformation;

public class TransformationImpl implements Transformation
{
    private final MdObject object;

    public TransformationImpl(MdObject object)
    {
        this.object = object;
    }

    public MdObject getObject()
    {
        return object;
    }

    public String getName()
    {
        return object.getName();
    }

    public String getPublicType()
    {
        return object.getPublicType();
    }

    public void setPublicType(String publicType)
    {
        object.setPublicType(publicType);
    }

    public double getUsageVersion()
    {
        return object.getUsageVersion();
    }

    public void setUsageVersion(double usageVersion)
    {
        object.setUsageVersion(usageVersion);
    }

    public String getTransformRole()
    {
        return object.getTransformRole();
    }
}
