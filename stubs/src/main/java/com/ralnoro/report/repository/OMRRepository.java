/*
 * Stand-in for the outside platform: the report repository of one metadata repository, named by its OMRID; its
 * content lives in the in-memory metadata store.
 */
package com.ralnoro.report.repository;

public class OMRRepository implements Repository
{
    private final OMRID omrid;

    OMRRepository(String name)
    {
        omrid = new OMRID(name);
    }

    public OMRID getOMRID()
    {
        return omrid;
    }
}
