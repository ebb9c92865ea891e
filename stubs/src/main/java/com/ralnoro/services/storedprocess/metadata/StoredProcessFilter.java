/*
 * Stand-in for the outside platform: a repository search filter that selects stored process definitions.
 */
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.information.FilterInterface;

public class StoredProcessFilter implements FilterInterface
{
}
