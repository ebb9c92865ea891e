/*
 * Stand-in for the outside platform: the factory of report repositories for a session; hands out the OMRRepository
 * of the in-memory metadata store's repository.
 */
package com.ralnoro.report.repository;

import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.services.session.SessionContextInterface;

public class RepositoryFactory
{
    /** Every session reaches the one repository of the in-memory metadata store. */
    public RepositoryFactory(SessionContextInterface sessionContext)
    {
    }

    /** The report repository of that name; a RepositoryException for a repository the server does not hold. */
    public Repository getReportRepository(String name) throws RepositoryException
    {
        if (!MdStore.repositoryObject().getName().equals(name)) {
            throw new RepositoryException("no repository " + name);
        }
        return new OMRRepository(name);
    }
}
