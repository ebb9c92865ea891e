/*
 * Stand-in for the outside platform: a group the user belongs to, as a principal.
 */
package com.ralnoro.services.security.login;

import java.security.Principal;

public class PFSGroupPrincipal implements Principal
{
    private final String name;

    public PFSGroupPrincipal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean equals(Object o)
    {
        return o instanceof PFSGroupPrincipal && name.equals(((PFSGroupPrincipal) o).name);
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
