/*
 * Stand-in for the outside platform: searches every repository the user can reach with a filter and gives
 * all the objects found.
 */
package com.ralnoro.common.util;

import com.ralnoro.services.ServiceException;

import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public final class MetadataUtil
{
    private MetadataUtil()
    {
    }

    public static List find(UserContextInterface user, Filter filter) throws ServiceException, RemoteException
    {
        List found = new ArrayList();
        List repositories = user.getRepositories();
        if (repositories != null) {
            for (Object repository : repositories) {
                List result = ((RepositoryInterface) repository).search(filter);
                if (result != null) {
                    found.addAll(result);
                }
            }
        }
        return found;
    }
}
