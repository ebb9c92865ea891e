/*
 * Stand-in for the outside platform: the metadata server and its information service, in memory (see
 * com.ralnoro.metadata.remote.impl.MdStore). Name, host and port come from the stand-in settings file
 * (metadata.server, metadata.host, metadata.port); it holds one repository (metadata.repository) and makes
 * users' home folders under metadata.homefolder. getInstance() is the entry point the other stand-ins hand out.
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.standins.StandInSettings;
import java.rmi.RemoteException;

public class MetadataServer implements InformationServiceInterface, MetadataServerInterface, ServerInterface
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
