/*
 * Stand-in for the outside platform: an out-parameter holder for a sequence of strings.
 */
package com.ralnoro.iom.SASIOMDefs;

public final class StringSeqHolder
{
    public String[] value;

    public StringSeqHolder()
    {
    }
}
