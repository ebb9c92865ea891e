/*
 * Stand-in for the outside platform: one object of the in-memory metadata store (see MdStore) - its id, metadata
 * type, name, description, public type, transform role, usage version, value, attributes, associations to other
 * objects, content bytes and modification time. The metadata views (services.information.metadata) and the remote
 * entity interfaces read and change it.
 */
package com.ralnoro.metadata.remote.impl;

import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.Tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MdObject implements Transformation, Tree, Property, Root
{
    /** Association holding the objects a folder, group, logical server or property set contains. */
    public static final String MEMBERS = "Members";

    private final String id;
    private final String type;
    private String name;
    private String description;
    private String publicType;
    private String transformRole;
    private double usageVersion;
    private String value;
    private MdObject parent;
    private byte[] content = new byte[0];
    private long modified = System.currentTimeMillis();
    private boolean deleted;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, List<MdObject>> associations = new LinkedHashMap<String, List<MdObject>>();

    MdObject(String id, String type, String name)
    {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getFQID()
    {
        return "A0000001." + id;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public synchronized void setName(String name)
    {
        this.name = name;
        touch();
    }

    public String getDescription()
    {
        return description;
    }

    public synchronized void setDescription(String description)
    {
        this.description = description;
        touch();
    }

    public String getPublicType()
    {
        return publicType;
    }

    public synchronized void setPublicType(String publicType)
    {
        this.publicType = publicType;
        touch();
    }

    public String getTransformRole()
    {
        return transformRole;
    }

    public synchronized void setTransformRole(String transformRole)
    {
        this.transformRole = transformRole;
        touch();
    }

    public double getUsageVersion()
    {
        return usageVersion;
    }

    public synchronized void setUsageVersion(double usageVersion)
    {
        this.usageVersion = usageVersion;
        touch();
    }

    public String getDefaultValue()
    {
        return value;
    }

    public synchronized void setDefaultValue(String value)
    {
        this.value = value;
        touch();
    }

    public void updateMetadataAll()
    {
        touch();
    }

    public MdObject getParent()
    {
        return parent;
    }

    synchronized void setParent(MdObject parent)
    {
        this.parent = parent;
    }

    public synchronized String getAttribute(String key)
    {
        return attributes.get(key);
    }

    public synchronized Map<String, String> getAttributes()
    {
        return new LinkedHashMap<String, String>(attributes);
    }

    public synchronized void setAttribute(String key, String attributeValue)
    {
        attributes.put(key, attributeValue);
        touch();
    }

    /** The objects associated under the given name, in the order they were added (a copy). */
    public synchronized List<MdObject> getAssociated(String association)
    {
        List<MdObject> list = associations.get(association);
        return list == null ? new ArrayList<MdObject>() : new ArrayList<MdObject>(list);
    }

    public synchronized void associate(String association, MdObject object)
    {
        List<MdObject> list = associations.get(association);
        if (list == null) {
            list = new ArrayList<MdObject>();
            associations.put(association, list);
        }
        if (!list.contains(object)) {
            list.add(object);
            touch();
        }
    }

    public synchronized void dissociate(String association, MdObject object)
    {
        List<MdObject> list = associations.get(association);
        if (list != null && list.remove(object)) {
            touch();
        }
    }

    synchronized void dissociateEverywhere(MdObject object)
    {
        for (List<MdObject> list : associations.values()) {
            list.remove(object);
        }
    }

    public synchronized byte[] getContent()
    {
        return content.clone();
    }

    public synchronized void setContent(byte[] content)
    {
        this.content = content.clone();
        touch();
    }

    public synchronized long getModified()
    {
        return modified;
    }

    public synchronized void touch()
    {
        modified = Math.max(System.currentTimeMillis(), modified + 1);
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    synchronized void markDeleted()
    {
        deleted = true;
    }

    public String toString()
    {
        return type + "[" + id + "] " + name;
    }
}
