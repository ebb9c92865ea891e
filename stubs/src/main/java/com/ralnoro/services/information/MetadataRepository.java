/*
 * Stand-in for the outside platform: a repository of the metadata server as one user sees it, over the in-memory
 * metadata store (com.ralnoro.metadata.remote.impl.MdStore): objects fetched by entity key or id, found by path,
 * searched with filters and browsed. new MetadataRepository(userContext) is what a user context hands out.
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.services.information.browse.BrowseMetadata;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathFilter;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.List;
import java.rmi.RemoteException;

public class MetadataRepository implements RepositoryInterface
{
    private final UserContextInterface userContext;

    public MetadataRepository(UserContextInterface userContext)
    {
        this.userContext = userContext;
    }

    public String getISName() throws RemoteException
    {
        return MdStore.repositoryObject().getName();
    }

    public String getUniqueId() throws RemoteException
    {
        return MdStore.repositoryObject().getId();
    }

    public UserContextInterface getUserContext() throws RemoteException
    {
        return userContext;
    }

    public MetadataInterface fetch(String key) throws RemoteException
    {
        return Metadata.of(MdStore.get(MdStore.idOf(key)), this);
    }

    public MetadataInterface getObjectByPath(PathUrl pathUrl) throws RemoteException
    {
        return Metadata.of(MdStore.byPath(pathUrl.getAbsolutePath(), pathUrl.getType()), this);
    }

    public FolderInterface getRootFolder(String name) throws RemoteException
    {
        return (FolderInterface) Metadata.of(MdStore.child(null, name, "Folder"), this);
    }

    public List getRootFolders() throws RemoteException
    {
        List<MdObject> roots = new ArrayList<MdObject>();
        for (MdObject tree : MdStore.ofType("Tree")) {
            if (tree.getParent() == null) {
                roots.add(tree);
            }
        }
        return views(roots);
    }

    /**
     * The objects a Filter matches, or the object a PathFilter names; a filter of another service selects
     * objects of that service, which this store does not hold.
     */
    public List search(FilterInterface filter) throws RemoteException
    {
        List<MdObject> found = new ArrayList<MdObject>();
        if (filter instanceof PathFilter) {
            PathUrl pathUrl = ((PathFilter) filter).getPathUrl();
            MdObject object = MdStore.byPath(pathUrl.getAbsolutePath(), pathUrl.getType());
            if (object != null) {
                found.add(object);
            }
        }
        else if (filter instanceof Filter) {
            found = matching((Filter) filter);
        }
        return views(found);
    }

    /** The objects of the type (any type when null) in the folder at basePath and its subfolders (every folder when null). */
    public List searchTreeFromBase(String basePath, String type) throws RemoteException
    {
        List<MdObject> folders = new ArrayList<MdObject>();
        if (basePath == null) {
            for (MdObject tree : MdStore.ofType("Tree")) {
                if (tree.getParent() == null) {
                    folders.add(tree);
                }
            }
        }
        else if (MdStore.byPath(basePath, "Folder") != null) {
            folders.add(MdStore.byPath(basePath, "Folder"));
        }
        List<MdObject> found = new ArrayList<MdObject>();
        for (int i = 0; i < folders.size(); i++) {
            for (MdObject member : folders.get(i).getAssociated(MdObject.MEMBERS)) {
                if ("Tree".equals(member.getType())) {
                    folders.add(member);
                }
                if (type == null || MdStore.isOfType(member, type)) {
                    found.add(member);
                }
            }
        }
        return views(found);
    }

    public BrowseMetadataInterface browseFetch(String key, FilterInterface filter) throws RemoteException
    {
        MdObject object = MdStore.get(MdStore.idOf(key));
        return object == null ? null : new BrowseMetadata(object);
    }

    public List browseSearch(Filter filter) throws RemoteException
    {
        List<BrowseMetadataInterface> found = new ArrayList<BrowseMetadataInterface>();
        for (MdObject object : matching(filter)) {
            found.add(new BrowseMetadata(object));
        }
        return found;
    }

    /** A new property made like the model (attributes and value) with the given name. */
    public MetadataInterface newMetadataByModel(PropertyInterface model, String name) throws RemoteException
    {
        MdObject from = ((Metadata) model).getObject();
        MdObject property = MdStore.create(from.getType(), name, null);
        for (java.util.Map.Entry<String, String> attribute : from.getAttributes().entrySet()) {
            property.setAttribute(attribute.getKey(), attribute.getValue());
        }
        property.setAttribute("PropertyName", name);
        property.setDefaultValue(from.getDefaultValue());
        return Metadata.of(property, this);
    }

    /** Objects are stored when they are made, so the entity is already in the repository. */
    public void addEntity(PropertyInterface entity) throws RemoteException
    {
        if (MdStore.get(((Metadata) entity).getObject().getId()) == null) {
            throw new IllegalArgumentException("not an object of this repository: " + entity);
        }
    }

    private List<MdObject> matching(Filter filter)
    {
        List<MdObject> found = new ArrayList<MdObject>();
        for (MdObject object : MdStore.all()) {
            if (filter.matches(object)) {
                found.add(object);
            }
        }
        return found;
    }

    private List views(List<MdObject> objects)
    {
        List result = new ArrayList();
        for (MdObject object : objects) {
            result.add(Metadata.of(object, this));
        }
        return result;
    }
}
