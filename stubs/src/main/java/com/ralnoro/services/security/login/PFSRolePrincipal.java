/*
 * Stand-in for the outside platform: a role the user belongs to, as a principal.
 */
package com.ralnoro.services.security.login;

import java.security.Principal;

public class PFSRolePrincipal implements Principal
{
    private final String name;

    public PFSRolePrincipal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean equals(Object o)
    {
        return o instanceof PFSRolePrincipal && name.equals(((PFSRolePrincipal) o).name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
