/*
 * Stand-in for the outside platform: the metadata server's one repository, held in memory. Objects are stored,
 * found by id, by path (folder tree) and by type, and deleted. At first use it is seeded from the stand-in settings
 * file (stand-ins.properties, metadata.* keys): the repository, the application folders, the persons, logins, groups
 * and roles of the users and groups there, the logical servers with host and port, the software components with
 * their property sets, and content objects (metadata.content.<n>.*: folder path and name, public type, transform
 * role, and the content text itself, the name of the class-path resource file that holds it, or (.file) a file
 * named relative to the extra settings file; numbered in any order, with gaps; .property.<name>: its properties;
 * .id: the id it was saved with).
 */
package com.ralnoro.metadata.remote.impl;

import com.ralnoro.standins.StandInSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class MdStore
{
    private static final Map<String, MdObject> objects = new LinkedHashMap<String, MdObject>();
    private static MdObject repository;
    private static long nextId = 1;

    private MdStore()
    {
    }

    /** The repository object (type RepositoryBase); seeds the store on first use. */
    public static synchronized MdObject repositoryObject()
    {
        if (repository == null) {
            repository = new MdObject(StandInSettings.get("metadata.repository.id", "A5DASH01"), "RepositoryBase",
                StandInSettings.get("metadata.repository", "Foundation"));
            seed();
        }
        return repository;
    }

    public static synchronized MdObject create(String type, String name, MdObject parent)
    {
        return create(type, name, parent, null);
    }

    /** As create(type, name, parent), with the given id (null: a new one). */
    static synchronized MdObject create(String type, String name, MdObject parent, String givenId)
    {
        repositoryObject();
        String id = givenId != null ? givenId : String.format("%s.%s%06d", repository.getId(), "AA", nextId++);
        MdObject object = new MdObject(id, type, name);
        objects.put(id, object);
        if (parent != null) {
            object.setParent(parent);
            parent.associate(MdObject.MEMBERS, object);
        }
        return object;
    }

    /** The stored object with this id, or null. */
    public static synchronized MdObject get(String id)
    {
        repositoryObject();
        return id == null ? null : objects.get(id);
    }

    /** Every stored object, in the order stored. */
    public static synchronized List<MdObject> all()
    {
        repositoryObject();
        return new ArrayList<MdObject>(objects.values());
    }

    /** The stored objects of a metadata type (every object when type is null). */
    public static synchronized List<MdObject> ofType(String type)
    {
        List<MdObject> result = new ArrayList<MdObject>();
        for (MdObject object : all()) {
            if (type == null || type.equalsIgnoreCase(object.getType())) {
                result.add(object);
            }
        }
        return result;
    }

    /** Deletes the object and everything it contains. */
    public static synchronized void delete(MdObject object)
    {
        for (MdObject member : object.getAssociated(MdObject.MEMBERS)) {
            if (member.getParent() == object) {
                delete(member);
            }
        }
        objects.remove(object.getId());
        for (MdObject other : objects.values()) {
            other.dissociateEverywhere(object);
        }
        object.markDeleted();
    }

    /** True when the object's public type or metadata type is the given one ("Folder" also for a tree). */
    public static boolean isOfType(MdObject object, String type)
    {
        return type == null || type.length() == 0 || type.equalsIgnoreCase(object.getPublicType())
            || type.equalsIgnoreCase(object.getType())
            || ("Tree".equals(object.getType()) && ("Folder".equalsIgnoreCase(type) || "Directory".equalsIgnoreCase(type)));
    }

    /** The member of parent (a root folder when parent is null) with this name and type, or null. */
    public static synchronized MdObject child(MdObject parent, String name, String type)
    {
        List<MdObject> candidates = parent == null ? ofType("Tree") : parent.getAssociated(MdObject.MEMBERS);
        for (MdObject object : candidates) {
            if ((parent != null || object.getParent() == null) && object.getName().equals(name) && isOfType(object, type)) {
                return object;
            }
        }
        return null;
    }

    /** The object at the folder path "/a/b/name" with the given type (any type when null), or null. */
    public static synchronized MdObject byPath(String path, String type)
    {
        MdObject current = null;
        String[] names = trimSlashes(path).split("/");
        for (int i = 0; i < names.length; i++) {
            current = child(current, names[i], i == names.length - 1 ? type : "Folder");
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /** The folders of the path "/a/b/c", made where missing. */
    public static synchronized MdObject folders(String path)
    {
        MdObject current = null;
        for (String name : trimSlashes(path).split("/")) {
            MdObject next = child(current, name, "Folder");
            if (next == null) {
                next = create("Tree", name, current);
                next.setPublicType("Folder");
            }
            current = next;
        }
        return current;
    }

    /** Moves the object into the folder. */
    public static synchronized void move(MdObject object, MdObject folder)
    {
        if (object.getParent() != null) {
            object.getParent().dissociate(MdObject.MEMBERS, object);
        }
        object.setParent(folder);
        folder.associate(MdObject.MEMBERS, object);
    }

    /** The folder path of the object: "/a/b/name". */
    public static String pathOf(MdObject object)
    {
        String path = "/" + object.getName();
        for (MdObject p = object.getParent(); p != null; p = p.getParent()) {
            path = "/" + p.getName() + path;
        }
        return path;
    }

    /** The id in an entity key or URL ("...;id=ID", "...id=ID" or "ID/Type"), or the text itself. */
    public static String idOf(String key)
    {
        int pos = key.lastIndexOf("id=");
        if (pos >= 0) {
            return key.substring(pos + 3);
        }
        pos = key.indexOf('/');
        return pos > 0 ? key.substring(0, pos) : key;
    }

    private static String trimSlashes(String path)
    {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static void seed()
    {
        List<String> subfolders = StandInSettings.list("metadata.subfolders");
        for (String path : StandInSettings.list("metadata.folders")) {
            MdObject folder = folders(path);
            for (String sub : subfolders) {
                folders(pathOf(folder) + "/" + sub);
            }
        }
        String domain = StandInSettings.get("metadata.authdomain", "DefaultAuth");
        Map<String, MdObject> groups = new LinkedHashMap<String, MdObject>();
        for (Map.Entry<String, String> e : StandInSettings.withPrefix("user.").entrySet()) {
            if (!e.getKey().endsWith(".password")) {
                continue;
            }
            String userId = e.getKey().substring(0, e.getKey().length() - ".password".length());
            MdObject person = create("Person", userId, null);
            person.setAttribute("DisplayName", StandInSettings.get("user." + userId + ".name", userId));
            MdObject login = create("Login", userId, null);
            login.setAttribute("UserID", userId);
            login.setAttribute("Domain", domain);
            person.associate("Logins", login);
            for (String groupName : StandInSettings.list("user." + userId + ".groups")) {
                group(groups, groupName, "UserGroup").associate(MdObject.MEMBERS, person);
            }
        }
        for (Map.Entry<String, String> e : StandInSettings.withPrefix("group.").entrySet()) {
            if (e.getKey().endsWith(".roles")) {
                MdObject group = group(groups, e.getKey().substring(0, e.getKey().length() - ".roles".length()), "UserGroup");
                for (String role : StandInSettings.list("group." + e.getKey())) {
                    group(groups, role, "Role").associate(MdObject.MEMBERS, group);
                }
            }
        }
        for (int n = 1; StandInSettings.get("metadata.logicalserver." + n + ".name") != null; n++) {
            String prefix = "metadata.logicalserver." + n + ".";
            MdObject logical = create("LogicalServer", StandInSettings.get(prefix + "name"), null);
            MdObject server = create("ServerComponent", StandInSettings.get(prefix + "name"), null);
            server.setAttribute("Host", StandInSettings.get(prefix + "host", "localhost"));
            server.setAttribute("Port", StandInSettings.get(prefix + "port", "0"));
            logical.associate(MdObject.MEMBERS, server);
        }
        for (int n = 1; StandInSettings.get("metadata.component." + n + ".name") != null; n++) {
            String prefix = "metadata.component." + n + ".";
            MdObject component = create("SoftwareComponent", StandInSettings.get(prefix + "name"), null);
            component.setAttribute("SoftwareVersion", StandInSettings.get(prefix + "version"));
            MdObject set = create("PropertySet", StandInSettings.get(prefix + "propertyset", "Application Configuration"), null);
            component.associate("PropertySets", set);
            for (Map.Entry<String, String> p : StandInSettings.withPrefix(prefix + "property.").entrySet()) {
                MdObject property = create("Property", p.getKey(), null);
                property.setAttribute("PropertyName", p.getKey());
                property.setDefaultValue(p.getValue());
                set.associate(MdObject.MEMBERS, property);
            }
        }
        seedContent();
    }

    private static void seedContent()
    {
        SortedSet<Integer> numbers = new TreeSet<Integer>();
        for (String key : StandInSettings.withPrefix("metadata.content.").keySet()) {
            if (key.endsWith(".path")) {
                numbers.add(Integer.valueOf(key.substring(0, key.length() - ".path".length())));
            }
        }
        for (int n : numbers) {
            String prefix = "metadata.content." + n + ".";
            String path = StandInSettings.get(prefix + "path");
            int slash = path.lastIndexOf('/');
            MdObject object = create("Transformation", path.substring(slash + 1), folders(path.substring(0, slash)),
                StandInSettings.get(prefix + "id"));
            object.setPublicType(StandInSettings.get(prefix + "publictype"));
            object.setTransformRole(StandInSettings.get(prefix + "transformrole"));
            String resource = StandInSettings.get(prefix + "resource");
            String file = StandInSettings.get(prefix + "file");
            object.setContent(resource != null ? resourceBytes(resource) : file != null ? fileBytes(file)
                : StandInSettings.get(prefix + "content", "").getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> p : StandInSettings.withPrefix(prefix + "property.").entrySet()) {
                MdObject property = create("Property", p.getKey(), null);
                property.setAttribute("PropertyName", p.getKey());
                property.setDefaultValue(p.getValue());
                object.associate("Properties", property);
            }
        }
    }

    private static byte[] resourceBytes(String name)
    {
        InputStream in = MdStore.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("no class-path resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static byte[] fileBytes(String name)
    {
        try {
            return Files.readAllBytes(StandInSettings.file(name).toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static MdObject group(Map<String, MdObject> groups, String name, String publicType)
    {
        MdObject group = groups.get(name);
        if (group == null) {
            group = create("IdentityGroup", name, null);
            group.setPublicType(publicType);
            groups.put(name, group);
        }
        return group;
    }
}
