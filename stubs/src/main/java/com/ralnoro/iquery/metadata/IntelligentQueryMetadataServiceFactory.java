/*
 * Stand-in for the outside platform: makes query metadata services; they share one in-memory store of information maps.
 */
package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.InformationMap;

import java.util.Map;
import java.util.WeakHashMap;

public final class IntelligentQueryMetadataServiceFactory
{
    private static final Map<BriefInformationMap, InformationMap> MAPS = new WeakHashMap<BriefInformationMap, InformationMap>();

    private IntelligentQueryMetadataServiceFactory()
    {
    }

    public static IntelligentQueryMetadataServiceInterface newService()
    {
        return new IntelligentQueryMetadataServiceInterface() {
            public InformationMap getInformationMap(BriefInformationMap briefMap)
            {
                synchronized (MAPS) {
                    return MAPS.get(briefMap);
                }
            }

            public void putInformationMap(BriefInformationMap briefMap, InformationMap map)
            {
                synchronized (MAPS) {
                    MAPS.put(briefMap, map);
                }
            }
        };
    }
}
