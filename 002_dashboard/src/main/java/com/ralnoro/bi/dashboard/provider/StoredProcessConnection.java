package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.storedprocess.StoredProcessServiceInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessFilter;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

/**
 * This class abstracts the connection process and implements the details needed
 * to manage the connection and look up the appropriate services.
 */
public class StoredProcessConnection
{
    private static Logger logger = Logger.getLogger(StoredProcessConnection.class);

    // server information
    private String hostName = null;
    private String port = null;
    private String repositoryName = null;

    // server connections
    private SessionContextInterface sessionContext = null;
    private UserContextInterface userContext = null;
    private StoredProcessServiceInterface storedProcessService = null;

    /**
     * Create a stored process connection using a pre-existing user context,
     * session context, and service.
     * 
     * @param userContext
     *            The user context.
     * @param sessionContext
     *            The session context.
     * @param storedProcessService
     *            The stored process service.
     */
    public StoredProcessConnection(UserContextInterface userContext,
            SessionContextInterface sessionContext,
            StoredProcessServiceInterface storedProcessService)
    {
        this.userContext = userContext;
        this.sessionContext = sessionContext;
        this.storedProcessService = storedProcessService;
    }

    /**
     * Resolve the connection properties from the user context's
     * authentication server.
     * 
     * @exception ServiceException
     * @exception RemoteException
     */
    public void connect() throws ServiceException, RemoteException
    {
        // Values already set are kept; only null fields are filled from the server.
        setConnectionProperties();
        
        logger.debug("connect: " + hostName + ':'
                + port + ",repository=" + repositoryName);
    }

    // sets basic connection properties
    private void setConnectionProperties() throws ServiceException,
            RemoteException
    {
        // get auth server information from the user context
        ServerInterface authServer = userContext.getAuthServer();

        if (hostName == null)
        {
            hostName = authServer.getHost();
        }

        if (port == null)
        {
            // The port is stored as text and is used only in the debug message below.
            port = Integer.toString(authServer.getPort());
        }

        if (repositoryName == null)
        {
            repositoryName = userContext.getAuthRepositoryName();
        }
    }

    /**
     * Release the stored process service.
     * @exception IllegalArgumentException
     * @exception IllegalStateException
     * @exception RemoteException
     * @exception ServiceException
     */
    public void disconnect() throws IllegalArgumentException,
            IllegalStateException, RemoteException, ServiceException
    {
        // Only the reference is dropped; this method ends no session on the service.
        storedProcessService = null;
    }

    /**
     * Get the user context.
     * 
     * @return The user context.
     */
    public UserContextInterface getUserContext()
    {
        return userContext;
    }

    /**
     * Get the session context.
     * 
     * @return The session context.
     */
    public SessionContextInterface getSessionContext()
    {
        return sessionContext;
    }

    /**
     * Get the stored process service.
     * 
     * @return The stored process service.
     */
    public StoredProcessServiceInterface getStoredProcessService()
    {
        return storedProcessService;
    }

    /**
     * Create a list of stored processes found in the repository.
     * 
     * @return A list of StoredProcessInterfaces objects found in the default
     *         repository.
     */
    public List<StoredProcessInterface> getStoredProcessList() throws ServiceException,
            RemoteException
    {
        StoredProcessFilter filter = new StoredProcessFilter();
        return getStoredProcessList(filter);
    }

    /**
     * Create a list of stored processes found in the repository.
     * 
     * @return A list of StoredProcessInterfaces objects found in the default
     *         repository.
     */
    public List<StoredProcessInterface> getStoredProcessList(FilterInterface filter) throws ServiceException,
            RemoteException
    {
        // A null auth server makes getRepository return null, and the search call below then
        // throws NullPointerException.
        RepositoryInterface repository = getRepository();
        return repository.search(filter);
    }
    
    /**
     * Return the repository.
     * 
     * @return The repository.
     */
    public RepositoryInterface getRepository() throws ServiceException,
            RemoteException
    {
        // get server from the user context
        ServerInterface authServer = userContext.getAuthServer();

        // create a repository object to search with
        RepositoryInterface repository = null;
        if (authServer != null)
        {
            repository = authServer.getRepository(repositoryName);
        }
        
        return repository;
    }
}
