/*
 * Holds shared state and helpers for persistor subclasses: the injected configuration, target
 * class and cache, plus four permission lists that _init fills with GRANT entries for owners,
 * users and their folders. Subclasses supply getType, and parseFolders uses it to pick the
 * matching folder entry from a comma-separated location string. The permission lists stay null
 * until _init runs, so it must be called before any code reads them.
 */
package com.ralnoro.bi.dashboard.xmlbind.impl;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.config.AppConfigInterface;
import com.ralnoro.bi.dashboard.security.ShadowBuilder;
import com.ralnoro.bi.dashboard.xmlbind.Persistor;
import com.ralnoro.services.security.Permission;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPersistor implements Persistor {
	protected static String SHADOWKEY_PREFIX = "SKEY=";

    protected AppConfigInterface appConfig;
	protected Class<?> objectClass;
	protected Cache cache;

    protected ShadowBuilder shadowBuilder;

	protected String charEncoding = null;
	protected String objectFile = null;

    protected List<Permission> ownersPermissions = null;
    protected List<Permission> usersPermissions = null;
    protected List<Permission> adminsFolderPermissions = null;
    protected List<Permission> usersFolderPermissions = null;

	public AbstractPersistor() {
	}

    public void setAppConfig(AppConfigInterface appConfig) {
	    this.appConfig = appConfig;
    }
    public void setObjectClass(Class<?> objectClass) {
		this.objectClass = objectClass;
	}
    public void setCache(Cache cache) {
        this.cache = cache;
    }	

	/**
	 * Each call replaces all four lists with new instances, so references taken earlier keep the
	 * old lists. Owners get seven grants. The admins' folder list has those seven plus
	 * WriteMemberMetadata, eight in all. Users get only the two read rights, and users' folders
	 * add WriteMemberMetadata to them.
	 */
	protected void _init() throws Exception {
        // Permission
        ownersPermissions = new ArrayList<Permission>();
        ownersPermissions.add(new Permission("GRANT", "ReadMetadata", null));
        ownersPermissions.add(new Permission("GRANT", "WriteMetadata", null));
        ownersPermissions.add(new Permission("GRANT", "Read", null));
        ownersPermissions.add(new Permission("GRANT", "Write", null));
        ownersPermissions.add(new Permission("GRANT", "Delete", null));
        ownersPermissions.add(new Permission("GRANT", "Create", null));
        ownersPermissions.add(new Permission("GRANT", "Administer", null));

        adminsFolderPermissions = new ArrayList<Permission>();
        adminsFolderPermissions.add(new Permission("GRANT", "ReadMetadata", null));
        adminsFolderPermissions.add(new Permission("GRANT", "WriteMetadata", null));
        adminsFolderPermissions.add(new Permission("GRANT", "WriteMemberMetadata", null));
        adminsFolderPermissions.add(new Permission("GRANT", "Read", null));
        adminsFolderPermissions.add(new Permission("GRANT", "Write", null));
        adminsFolderPermissions.add(new Permission("GRANT", "Delete", null));
        adminsFolderPermissions.add(new Permission("GRANT", "Create", null));
        adminsFolderPermissions.add(new Permission("GRANT", "Administer", null));

        usersPermissions = new ArrayList<Permission>();
        usersPermissions.add(new Permission("GRANT", "ReadMetadata", null));
        usersPermissions.add(new Permission("GRANT", "Read", null));

        usersFolderPermissions = new ArrayList<Permission>();
        usersFolderPermissions.add(new Permission("GRANT", "ReadMetadata", null));
        usersFolderPermissions.add(new Permission("GRANT", "WriteMemberMetadata", null));
        usersFolderPermissions.add(new Permission("GRANT", "Read", null));
    }

    protected abstract String getType();

    /**
     * Returns a two-element array. Index 0 is the first comma-separated entry with its prefix
     * removed. Index 1 is the folder from the first later entry that starts with getType(), or
     * null when none matches. For example, with getType() returning "report", entries ["<9
     * chars>Base", "report:Sales"] give {"Base", "Sales"}. A first entry shorter than 9 characters
     * throws StringIndexOutOfBoundsException.
     */
    protected String[] parseFolders(String sbipUrl) {
        String[] result = new String[2];
        String[] u = sbipUrl.split(",");
        // first entry: skip the fixed 9-character prefix; later entries are "<type>:<folder>"
        result[0] = u[0].substring(9);
        if(u.length >= 2) {
            for(int i = 1; i < u.length; i++) {
                if(u[i].startsWith(getType())) {
                    // If the entry has no colon, indexOf gives -1, so the whole entry is taken as
                    // the folder.
                    result[1] = u[i].substring(u[i].indexOf(":") + 1);
                    // Stops at the first match, so later entries of the same type are ignored.
                    break;
                }                
            }
        }
        return result;
    }
}
