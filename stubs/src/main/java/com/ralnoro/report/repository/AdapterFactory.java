/*
 * Stand-in for the outside platform: turns a service object into a repository entry; the stand-in's service objects
 * are entries already.
 */
package com.ralnoro.report.repository;

public class AdapterFactory
{
    public static EntryInterface adaptEntry(Object serviceObject)
    {
        if (serviceObject instanceof EntryInterface) {
            return (EntryInterface) serviceObject;
        }
        throw new IllegalArgumentException("not a repository entry: " + serviceObject);
    }
}
