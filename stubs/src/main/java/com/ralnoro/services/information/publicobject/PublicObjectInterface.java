/*
 * Stand-in for the outside platform: a public object (an object named by its path URL).
 */
package com.ralnoro.services.information.publicobject;

import com.ralnoro.services.information.metadata.PathUrl;

public interface PublicObjectInterface
{
    PathUrl getPathUrl();
}
