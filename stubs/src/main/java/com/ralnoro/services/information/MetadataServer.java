/*
 * Stand-in for the outside platform: the metadata server and its information service, in memory (see
 * com.ralnoro.metadata.remote.impl.MdStore). Name, host and port come from the stand-in settings file
 * (metadata.server, metadata.host, metadata.port); it holds one repository (metadata.repository) and makes users'
 * home folders under metadata.homefolder. It is the metadata source of the user contexts: deployed in the discovery
 * service (any instance; the store is shared), or getInstance().
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.standins.StandInSettings;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class MetadataServer implements InformationServiceInterface, MetadataServerInterface, ServerInterface,
    UserContext.MetadataSource
{
    private static final MetadataServer instance = new MetadataServer();

    public static MetadataServer getInstance()
    {
        return instance;
    }

    public String getName()
    {
        return StandInSettings.get("metadata.server", "METASERVER");
    }

    public String getHost() throws RemoteException
    {
        return StandInSettings.get("metadata.host", "localhost");
    }

    public int getPort() throws RemoteException
    {
        return Integer.parseInt(StandInSettings.get("metadata.port", "8561"));
    }

    /** This server, the one a user reaches. */
    public List getServers(UserContextInterface user)
    {
        List servers = new ArrayList();
        servers.add(this);
        return servers;
    }

    public ServerInterface getServer(UserContextInterface user, String name)
    {
        return getName().equals(name) ? this : null;
    }

    public List getRepositories(UserContextInterface user)
    {
        List repositories = new ArrayList();
        repositories.add(new MetadataRepository(user));
        return repositories;
    }

    public RepositoryInterface getRepository(UserContextInterface user, String name)
    {
        return MdStore.repositoryObject().getName().equals(name) ? new MetadataRepository(user) : null;
    }

    /** The person with a login of the user's id, or null. */
    public IdentityInterface getPerson(UserContextInterface user)
    {
        try {
            String userId = user.getName();
            for (MdObject person : MdStore.ofType("Person")) {
                for (MdObject login : person.getAssociated("Logins")) {
                    if (login.getAttribute("UserID").equals(userId)) {
                        return (IdentityInterface) Metadata.of(person, new MetadataRepository(user));
                    }
                }
            }
            return null;
        }
        catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The repository of that name, for no particular user; null for another name. */
    public RepositoryInterface getRepository(String name) throws RemoteException
    {
        return MdStore.repositoryObject().getName().equals(name) ? new MetadataRepository(null) : null;
    }

    /** The user's home folder, made when missing and create is true (else null when missing). */
    public FolderInterface getHomeFolder(String user, UserFolderType type, String locale, boolean create) throws RemoteException
    {
        String path = StandInSettings.get("metadata.homefolder", "/Users/{user}/My Folder").replace("{user}", user);
        MdObject folder = create ? MdStore.folders(path) : MdStore.byPath(path, "Folder");
        return (FolderInterface) Metadata.of(folder, new MetadataRepository(null));
    }

    /** The object of that entity key or id, as the user sees it. */
    public MetadataInterface fetchEntityByKey(UserContextInterface userContext, String key) throws RemoteException
    {
        return new MetadataRepository(userContext).fetch(key);
    }

    /** The stand-in always runs inside this program, isolated or not. */
    public void setIsolated()
    {
    }
}
