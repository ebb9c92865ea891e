/*
 * Stand-in for the outside platform: where the deployment service reads which services to deploy.
 */
package com.ralnoro.services.deployment;

import java.util.List;

public interface MetadataSourceInterface
{
    /** The class names of the stand-in services to deploy, local or remote. */
    List<String> getServiceClassNames(boolean remote);
}
