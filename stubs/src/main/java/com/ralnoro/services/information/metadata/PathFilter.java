/*
 * Stand-in for the outside platform: a search filter for the object at a path of the metadata server (the path's
 * server is the given one).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.MetadataServerInterface;

public class PathFilter implements FilterInterface
{
    private final PathUrl pathUrl;

    public PathFilter(PathUrl pathUrl, MetadataServerInterface server)
    {
        this.pathUrl = pathUrl;
    }

    public PathUrl getPathUrl()
    {
        return pathUrl;
    }
}
