/*
 * Stand-in for the outside platform: an entry of a published result package (a stored process result).
 */
package com.ralnoro.services.publish;

import com.ralnoro.services.util.AttributeMapInterface;

public interface EntryInterface
{
    String getURL();

    String getDescription();

    AttributeMapInterface getNameValuePairs();
}
