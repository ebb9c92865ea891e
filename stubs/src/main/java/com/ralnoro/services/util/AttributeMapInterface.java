/*
 * Stand-in for the outside platform: named attributes of a published entry.
 */
package com.ralnoro.services.util;

public interface AttributeMapInterface
{
    String[] listAttributeNames();

    Object getAttribute(String name);
}
