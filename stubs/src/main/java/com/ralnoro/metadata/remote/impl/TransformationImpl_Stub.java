/*
 * Stand-in for the outside platform: the client-side (stub) handle of a stored transformation; here it refers to an
 * object of the in-memory metadata store and reads it.
 */
package com.ralnoro.metadata.remote.impl;

public class TransformationImpl_Stub extends TransformationImpl
{
    public TransformationImpl_Stub(MdObject object)
    {
        super(object);
    }
}
