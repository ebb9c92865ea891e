/*
 * Stand-in for the outside platform: a user's identity in one authentication domain.
 */
package com.ralnoro.services.user;

public class UserIdentity implements UserIdentityInterface
{
    private final String domain;
    private final String userId;
    private final String password;

    public UserIdentity(String domain, String userId, String password)
    {
        this.domain = domain;
        this.userId = userId;
        this.password = password;
    }

    public String getDomain()
    {
        return domain;
    }

    public Object getPrincipal()
    {
        return userId;
    }

    public Object getCredential()
    {
        return password;
    }

    public String getResolvedUserName()
    {
        return userId;
    }

    public String getUserIdentity()
    {
        return userId;
    }
}
