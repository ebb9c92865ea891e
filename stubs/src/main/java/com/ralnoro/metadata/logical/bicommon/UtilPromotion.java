/*
 * Stand-in for the outside platform: helpers of the promotion framework.
 */
package com.ralnoro.metadata.logical.bicommon;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.SimpleLogicalObject;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;

public final class UtilPromotion
{
    private UtilPromotion()
    {
    }

    public static SimpleLogicalObjectInterface createSimpleLogicalObject(String name, String id, String publicType)
    {
        return new SimpleLogicalObject(name, id, Factory.getInstance().getTypeInterface(publicType));
    }
}
