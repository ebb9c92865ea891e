/*
 * Stand-in for the outside platform: the repository entry of an information map (its full definition is read through InformationMapFactory).
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.services.information.metadata.MetadataInterface;

public interface BriefInformationMap extends MetadataInterface
{
}
