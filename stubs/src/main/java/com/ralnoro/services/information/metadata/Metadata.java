/*
 * Stand-in for the outside platform: the information services' view of one object of the in-memory metadata store
 * (com.ralnoro.metadata.remote.impl.MdStore). Reads and changes go straight to the stored object, so every view of
 * it sees them. of(...) hands out the view class for the object's type; content objects whose public type the
 * stand-in settings name (metadata.publictype.<type>) come as that class.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRReportDirectory;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.standins.StandInSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.rmi.RemoteException;

public class Metadata implements MetadataInterface
{
    private MdObject md;
    private RepositoryInterface repository;

    protected Metadata()
    {
    }

    protected Metadata(MdObject md)
    {
        this.md = md;
    }

    /** The view of a stored object for the given repository, by the object's type; null for null. */
    public static MetadataInterface of(MdObject md, RepositoryInterface repository)
    {
        if (md == null) {
            return null;
        }
        Metadata view;
        String type = md.getType();
        String viewClass = md.getPublicType() == null ? null : StandInSettings.get("metadata.publictype." + md.getPublicType());
        if (viewClass != null && "Transformation".equals(type)) {
            try {
                view = (Metadata) Class.forName(viewClass).getConstructor(Transformation.class).newInstance(new TransformationImpl(md));
            }
            catch (Exception e) {
                throw new IllegalStateException("cannot make " + viewClass + " for " + md, e);
            }
        }
        else if ("Tree".equals(type)) {
            view = new OMRReportDirectory(md);
        }
        else if ("Person".equals(type)) {
            view = new OMRPerson(md);
        }
        else if ("IdentityGroup".equals(type)) {
            view = new OMRIdentityGroup(md);
        }
        else if ("Property".equals(type)) {
            view = new OMRProperty(md);
        }
        else if ("PhysicalTable".equals(type)) {
            view = new OMRPhysicalTable(md);
        }
        else if ("SASLibrary".equals(type)) {
            view = new OMRSASLibrary(md);
        }
        else {
            view = new OMRObject(md);
        }
        view.repository = repository;
        return view;
    }

    /** The views of stored objects, for the same repository as this view. */
    protected List views(List<MdObject> objects)
    {
        List result = new ArrayList();
        for (MdObject object : objects) {
            result.add(of(object, repository));
        }
        return result;
    }

    /** The stored object this view reads. */
    public MdObject getObject()
    {
        return md;
    }

    /** Binds this view to a stored object (for views made by a content class's own constructors). */
    protected void bind(MdObject object)
    {
        md = object;
    }

    public String getName() throws RemoteException
    {
        return md.getName();
    }

    public void setName(String name) throws RemoteException
    {
        md.setName(name);
    }

    public String getDescription() throws RemoteException
    {
        return md.getDescription();
    }

    public void setDescription(String description) throws RemoteException
    {
        md.setDescription(description);
    }

    public String getType() throws RemoteException
    {
        return md.getPublicType() != null ? md.getPublicType() : md.getType();
    }

    public String getIdentifier() throws RemoteException
    {
        return md.getId();
    }

    public String getReposId() throws RemoteException
    {
        return md.getId();
    }

    public String getEntityURL() throws RemoteException
    {
        String repos = getRepositoryName();
        return "omi://" + repos + "/reposname=" + repos + "/" + md.getType() + ";id=" + md.getId();
    }

    public String getEntityKey() throws RemoteException
    {
        return (md.getPublicType() != null ? md.getPublicType() : md.getType()) + "+" + getEntityURL();
    }

    public PathUrl getPathUrl() throws RemoteException
    {
        String type = "Tree".equals(md.getType()) ? "Folder" : (md.getPublicType() != null ? md.getPublicType() : md.getType());
        return new PathUrl("SBIP://" + MetadataServer.getInstance().getName() + MdStore.pathOf(md) + "(" + type + ")");
    }

    public String getParentPath(String rootFolderName) throws RemoteException
    {
        if (md.getParent() == null) {
            return null;
        }
        String path = MdStore.pathOf(md.getParent());
        int pos = path.indexOf("/" + rootFolderName + "/");
        if (pos < 0 && path.endsWith("/" + rootFolderName)) {
            pos = path.length() - rootFolderName.length() - 1;
        }
        return pos < 0 ? null : path.substring(pos);
    }

    public FolderInterface getParent() throws RemoteException
    {
        return (FolderInterface) of(md.getParent(), repository);
    }

    public Date getModifyDate() throws RemoteException
    {
        return new Date(md.getModified());
    }

    public RepositoryInterface getRepository() throws RemoteException
    {
        return repository;
    }

    public String getRepositoryName() throws RemoteException
    {
        return MdStore.repositoryObject().getName();
    }

    public PrimaryType getRepositoryEntity() throws RemoteException
    {
        return md;
    }

    public List<PropertyInterface> getObjectProperties() throws RemoteException
    {
        return views(md.getAssociated("Properties"));
    }

    public void addObjectProperty(String name, String propertyName, String value, String sqlType) throws RemoteException
    {
        MdObject property = MdStore.create("Property", name, null);
        property.setAttribute("PropertyName", propertyName);
        property.setAttribute("SQLType", sqlType);
        property.setDefaultValue(value);
        md.associate("Properties", property);
    }

    public List getAccessControls() throws RemoteException
    {
        return views(md.getAssociated("AccessControls"));
    }

    public void addPermissions(List identities, List permissions) throws RemoteException
    {
        MdObject ace = MdStore.create("AccessControlEntry", md.getName(), null);
        for (Object identity : identities) {
            if (identity instanceof Metadata) {
                ace.associate("Identities", ((Metadata) identity).md);
            }
        }
        List<String> names = new ArrayList<String>();
        for (Object permission : permissions) {
            names.add(String.valueOf(permission));
        }
        ace.setAttribute("Permissions", names.toString().substring(1, names.toString().length() - 1));
        md.associate("AccessControls", ace);
    }

    /** The permission names of an access control entry. */
    protected List<String> permissionNames()
    {
        String names = md.getAttribute("Permissions");
        return names == null || names.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names.split(", ")));
    }

    /** The stand-in keeps no per-object access rules: every signed-in user holds every permission. */
    public boolean isAuthorized(String permission) throws RemoteException
    {
        return !md.isDeleted();
    }

    public boolean isDeleted() throws RemoteException
    {
        return md.isDeleted();
    }

    /** The stored object's content as a repository entry. */
    public Object newServiceObject() throws RemoteException
    {
        return OMRGeneralEntry.bind(new OMRGeneralEntry(null), this);
    }

    public void refresh() throws RemoteException
    {
    }

    public void update() throws RemoteException
    {
        md.touch();
    }

    public void delete() throws RemoteException
    {
        MdStore.delete(md);
    }

    public boolean equals(Object other)
    {
        return other instanceof Metadata && ((Metadata) other).md == md;
    }

    public int hashCode()
    {
        return md == null ? 0 : md.hashCode();
    }

    public String toString()
    {
        return String.valueOf(md);
    }
}
