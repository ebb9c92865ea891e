/*
 * Stand-in for the outside platform: the password credential of a user who signed on with it.
 */
package com.ralnoro.services.security.login;

public class PFSCredential
{
    private final String userId;
    private final String password;
    private final String domain;

    public PFSCredential(String userId, String password, String domain)
    {
        this.userId = userId;
        this.password = password;
        this.domain = domain;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getPassword()
    {
        return password;
    }
}
