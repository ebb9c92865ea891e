/*
 * Stand-in for the outside platform: the query metadata service, which holds the information maps behind the repository's map entries.
 */
package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.InformationMap;

public interface IntelligentQueryMetadataServiceInterface
{
    /** The information map held for the repository entry; null when none is held. */
    InformationMap getInformationMap(BriefInformationMap briefMap);

    /** Holds map as the information map of the repository entry. */
    void putInformationMap(BriefInformationMap briefMap, InformationMap map);
}
