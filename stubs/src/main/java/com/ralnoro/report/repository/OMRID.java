/*
 * Stand-in for the outside platform: the id of a report repository (its name) and the platform-wide information
 * service and secured user the report repository works with.
 */
package com.ralnoro.report.repository;

import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.user.UserContextInterface;

public class OMRID
{
    private static InformationServiceInterface informationService;
    private static UserContextInterface securedUser;

    private final String repositoryName;

    OMRID(String repositoryName)
    {
        this.repositoryName = repositoryName;
    }

    public static synchronized void setInformationService(InformationServiceInterface service)
    {
        informationService = service;
    }

    public static synchronized void setSecuredUser(UserContextInterface user)
    {
        securedUser = user;
    }

    public String toString()
    {
        return repositoryName;
    }
}
