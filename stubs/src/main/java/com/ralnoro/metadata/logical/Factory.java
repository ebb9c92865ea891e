/*
 * Stand-in for the outside platform: the factory of logical object types: one type object per type name.
 */
package com.ralnoro.metadata.logical;

import java.util.HashMap;
import java.util.Map;

public class Factory
{
    private static final Factory instance = new Factory();

    private final Map<String, TypeInterface> types = new HashMap<String, TypeInterface>();

    public static Factory getInstance()
    {
        return instance;
    }

    public synchronized TypeInterface getTypeInterface(final String typeName)
    {
        TypeInterface type = types.get(typeName);
        if (type == null) {
            type = new TypeInterface() {
                public String toString()
                {
                    return typeName;
                }
            };
            types.put(typeName, type);
        }
        return type;
    }
}
