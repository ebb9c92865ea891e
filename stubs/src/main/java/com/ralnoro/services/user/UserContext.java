/*
 * Stand-in for the outside platform: a user context, in memory, for a user of the settings file
 * (stand-ins.properties: user.<id>.groups, group.<name>.roles). A user who signed on with a password holds it as
 * a credential; a user made by trust holds none. The metadata servers, repositories and the person object come
 * from the metadata stand-in: the service deployed in this process (discovery service) that is a MetadataSource.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.login.PFSCredential;
import com.ralnoro.services.security.login.PFSGroupPrincipal;
import com.ralnoro.services.security.login.PFSRolePrincipal;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.standins.StandInSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class UserContext implements UserContextInterface
{
    /** What a user context asks the metadata stand-in for; the metadata stand-in deployed in this process is one. */
    public interface MetadataSource
    {
        List getServers(UserContextInterface user);

        ServerInterface getServer(UserContextInterface user, String name);

        List getRepositories(UserContextInterface user);

        RepositoryInterface getRepository(UserContextInterface user, String name);

        IdentityInterface getPerson(UserContextInterface user);
    }

    private final String userId;
    private final String password;
    private final String domain;
    private final boolean groupLogin;
    private final List<String> groups;
    private final Set<String> roles = new LinkedHashSet<String>();
    private String localAdminDomain;
    private Locale locale;
    private SessionContextInterface session;
    private boolean destroyed;

    private UserContext(String userId, String password, String domain, boolean groupLogin)
    {
        this.userId = userId;
        this.password = password;
        this.domain = domain;
        this.groupLogin = groupLogin;
        this.groups = groupLogin ? Collections.singletonList(userId) : StandInSettings.list("user." + userId + ".groups");
        for (String group : groups) {
            roles.addAll(StandInSettings.list("group." + group + ".roles"));
        }
    }

    private static MetadataSource metadataSource()
    {
        try {
            return (MetadataSource) DiscoveryService.defaultInstance()
                .findService(new ServiceTemplate(new Class[] { MetadataSource.class }));
        } catch (ServiceException e) {
            return null;
        }
    }

    /** Sign-on: a user of the settings file with that user's password; null for anything else. */
    public static UserContext logon(String userId, String password, String domain)
    {
        String expected = userId == null ? null : StandInSettings.get("user." + userId + ".password");
        if (expected == null || !expected.equals(password)) {
            return null;
        }
        return new UserContext(userId, password, domain, false);
    }

    /**
     * A context made by trust (no password) for a user of the settings file, or, where group logins are enabled,
     * for a group of the settings file (group.<name>.roles); null for anything else.
     */
    public static UserContext trusted(String userId, String domain, boolean groupLoginEnabled)
    {
        if (userId != null && StandInSettings.get("user." + userId + ".password") != null) {
            return new UserContext(userId, null, domain, false);
        }
        if (userId != null && groupLoginEnabled && StandInSettings.get("group." + userId + ".roles") != null) {
            return new UserContext(userId, null, domain, true);
        }
        return null;
    }

    static UserContext fromBytes(byte[] bytes) throws RemoteException
    {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            String id = in.readUTF();
            String dom = in.readUTF();
            dom = dom.length() == 0 ? null : dom;
            boolean group = in.readBoolean();
            boolean hasPassword = in.readBoolean();
            return hasPassword ? logon(id, in.readUTF(), dom) : trusted(id, dom, group);
        } catch (IOException e) {
            throw new RemoteException("not a user context", e);
        }
    }

    public byte[] toByteArray() throws RemoteException
    {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(userId);
            out.writeUTF(domain == null ? "" : domain);
            out.writeBoolean(groupLogin);
            out.writeBoolean(password != null);
            if (password != null) {
                out.writeUTF(password);
            }
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RemoteException("cannot write user context", e);
        }
    }

    public String getName()
    {
        return userId;
    }

    public List getIdentities()
    {
        List<UserIdentityInterface> identities = new ArrayList<UserIdentityInterface>();
        identities.add(new UserIdentity(domain, userId, password));
        return identities;
    }

    public UserIdentityInterface getIdentityByDomain(String domainName)
    {
        return domainName != null && domainName.equals(domain) ? new UserIdentity(domain, userId, password) : null;
    }

    public Set getPrincipals()
    {
        Set<Object> principals = new LinkedHashSet<Object>();
        for (String group : groups) {
            principals.add(new PFSGroupPrincipal(group));
        }
        for (String role : roles) {
            principals.add(new PFSRolePrincipal(role));
        }
        return principals;
    }

    public Set getPrivateCredentials()
    {
        if (password == null) {
            return Collections.EMPTY_SET;
        }
        return Collections.singleton(new PFSCredential(userId, password, domain));
    }

    public boolean isInGroup(String group)
    {
        return groups.contains(group);
    }

    public boolean isInRole(String role)
    {
        return roles.contains(role);
    }

    public void enableLocalAdminMode(String adminDomain)
    {
        localAdminDomain = adminDomain;
    }

    public synchronized SessionContextInterface getSessionContext() throws RemoteException
    {
        if (session == null || session.isDestroyPending()) {
            session = new SessionService().newSessionContext(this);
        }
        return session;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public boolean isDestroyed()
    {
        return destroyed;
    }

    public synchronized void destroy() throws RemoteException
    {
        destroyed = true;
        if (session != null) {
            session.destroy();
            session = null;
        }
    }

    public IdentityInterface getPerson()
    {
        MetadataSource source = metadataSource();
        return source == null ? null : source.getPerson(this);
    }

    public List getServers()
    {
        MetadataSource source = metadataSource();
        return source == null ? new ArrayList() : source.getServers(this);
    }

    public ServerInterface getServer(String name)
    {
        MetadataSource source = metadataSource();
        return source == null ? null : source.getServer(this, name);
    }

    public ServerInterface getAuthServer()
    {
        List servers = getServers();
        return servers.isEmpty() ? null : (ServerInterface) servers.get(0);
    }

    public List getRepositories()
    {
        MetadataSource source = metadataSource();
        return source == null ? new ArrayList() : source.getRepositories(this);
    }

    public RepositoryInterface getRepository(String name)
    {
        MetadataSource source = metadataSource();
        return source == null ? null : source.getRepository(this, name);
    }

    public RepositoryInterface getAuthRepository()
    {
        return getRepository(getAuthRepositoryName());
    }

    public String getAuthRepositoryName()
    {
        return StandInSettings.get("services.authRepository");
    }
}
