/*
 * Stand-in for the outside platform: reads an information map's definition for its repository entry from the query metadata service.
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.services.session.SessionContextInterface;

public final class InformationMapFactory
{
    private static final InformationMapFactory INSTANCE = new InformationMapFactory();

    private InformationMapFactory()
    {
    }

    public static InformationMapFactory getInstance()
    {
        return INSTANCE;
    }

    /** The map the service holds for the entry, or null when it holds none. */
    public InformationMap newInformationMap(SessionContextInterface sessionContext,
            IntelligentQueryMetadataServiceInterface service, BriefInformationMap briefMap)
    {
        return service.getInformationMap(briefMap);
    }
}
